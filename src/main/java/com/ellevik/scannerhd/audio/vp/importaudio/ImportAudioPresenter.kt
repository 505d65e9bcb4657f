/*
 * Lists local audio and video files that can be picked for import and shows them in the attached
 * view. Each public load method first asks for storage permission through PermissionUtils. If
 * permission is granted, it hands a FileRecord to loadFolderFiles. If it is denied, the host
 * activity is finished. loadFolderFiles runs one coroutine at a time on a main-thread scope. It
 * shows any list cached on disk, then, the first time for each folder key, scans storage on the IO
 * dispatcher, saves the result and shows it. The scope, loadJob and loadedFolders are shared by
 * all loads, and detachView cancels the scope for good.
 */
package com.ellevik.scannerhd.audio.vp.importaudio

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Environment
import android.text.TextUtils
import app.audio.FileUtils2
import app.audio.MediaFormats
import app.file.PermissionUtils
import app.files.FileItem
import app.files.FileRecord
import network.NetworkUtils2
import com.blankj.utilcode.util.ToastUtils
import com.ellevik.scannerhd.core.base.BaseApplication
import com.ellevik.scannerhd.scanner.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import mvp.BasePresenter

class ImportAudioPresenter(view: ImportAudioView) :
    BasePresenter<ImportAudioView?>(
        view
    ),
    ImportAudioPresenter2 {
    /**
     * Bound to the main thread so view calls are made there; cancelled in detachView, after which
     * any later launch from this presenter starts already cancelled.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    private var loaded = false
    private var loadJob: Job? = null
    /**
     * Keyed by the folderPath chosen in loadFolderFiles (a record directory or the raw path text);
     * true once a scan for that key has finished.
     */
    private val loadedFolders = HashMap<String, Boolean>()

    override fun loadAudioFiles() {
        Logger.debug("ImportAudioPresenter", " getAudioList")
        // The record's name, path and position become the name, path and type arguments of
        // loadFolderFiles.
        requestStoragePermission(Runnable {
            val record = FileRecord(
                1,
                "",
                "",
                "android",
                "audio"
            )
            // The view may have been detached while the permission dialog was open, so it is
            // checked again here.
            if (isViewAttached()) {
                val activity = view?.getHostActivity()
                if (activity != null) {
                    loadFolderFiles(
                        activity,
                        record.name,
                        record.path,
                        record.position
                    )
                }
            }
        }, Runnable {
            // Refusing permission closes the screen instead of showing an empty list.
            view?.getHostActivity()?.finish()
        })
    }

    /**
     * Same flow as loadAudioFiles, built from a record for all media.
     */
    override fun loadFiles() {
        Logger.debug("ImportAudioPresenter", " getAllAvList")
        requestStoragePermission(Runnable {
            val record = FileRecord(
                3,
                "",
                "",
                "android",
                "all"
            )
            if (isViewAttached()) {
                val activity = view?.getHostActivity()
                if (activity != null) {
                    loadFolderFiles(
                        activity,
                        record.name,
                        record.path,
                        record.position
                    )
                }
            }
        }, Runnable {
            view?.getHostActivity()?.finish()
        })
    }

    /**
     * Same flow as loadAudioFiles, built from a record for video.
     */
    override fun loadVideoFiles() {
        Logger.debug("ImportAudioPresenter", " getVideoList")
        requestStoragePermission(Runnable {
            val record = FileRecord(
                2,
                "",
                "",
                "android",
                "video"
            )
            if (isViewAttached()) {
                val activity = view?.getHostActivity()
                if (activity != null) {
                    loadFolderFiles(
                        activity,
                        record.name,
                        record.path,
                        record.position
                    )
                }
            }
        }, Runnable {
            view?.getHostActivity()?.finish()
        })
    }

    /**
     * Needs an attached view with a host activity, since a null result fails the cast to Activity
     * and throws.
     */
    private fun requestStoragePermission(onGranted: Runnable, onDenied: Runnable) {
        val activity = view?.getHostActivity() as Activity
        val permissions = PermissionUtils.getPermissions()
        PermissionUtils.requestPermissions(
            activity,
            permissions,
            permissionTitle,
            permissionMessage,
            StoragePermissionCallback(onGranted, onDenied)
        )
    }

    /**
     * Stops quietly when the view is gone or the file fails validation, and with a toast when the
     * network type is "None". When every check passes, it only displays the importing string
     * through the view's message method.
     */
    @SuppressLint("MissingPermission")
    override fun selectFile(localFileInfo: FileItem) {
        if (!isViewAttached()) {
            return
        }
        val status: String? = NetworkUtils2.getNetworkType(view?.getHostActivity())
        if ("None" == status) {
            ToastUtils.showShort(R.string.network_err)
            return
        }
        if (!FileUtils2.isValidFileInfo(localFileInfo, true)) {
            return
        }
        view?.showErrorMessage(view?.getHostActivity()?.getString(R.string.str_importing))
    }

    /**
     * Files under recordDir are skipped. Type 1 keeps audio names, 2 keeps video names, and 0 or 3
     * keeps any media name. Any other type matches no branch, so every file is kept. A kept item
     * is added even if loadFile leaves its path empty; only a non-empty path gets selected cleared
     * and, if valid, its duration in seconds stored in addedTime.
     */
    private fun addMatchingFile(file: File?, list: ArrayList<FileItem>, type: Int, context: Context, name: String) {
        if (file != null && !TextUtils.isEmpty(file.path)) {
            val path = file.path
            if (!path.startsWith(recordDir)) {
                when (type) {
                    1 -> if (!MediaFormats.isAudioFile(file.name)) return
                    2 -> if (!MediaFormats.isVideoFile(file.name)) return
                    0, 3 -> if (!MediaFormats.isMediaFile(file.name)) return
                }
                val item = FileItem()
                item.loadFile(file, name)
                if (!TextUtils.isEmpty(item.path)) {
                    item.selected = false
                    if (FileUtils2.isValidFileInfo(item, true)) {
                        item.addedTime = FileUtils2.getAudioDurationSeconds(file)
                    }
                }
                list.add(item)
            }
        }
    }

    /**
     * Scans the primary external storage root and the removable storage path. An empty removable
     * path is skipped, and every item gets an empty name.
     */
    private fun queryAvFiles(type: Int, context: Context): ArrayList<FileItem> {
        val roots = arrayOf(Environment.getExternalStorageDirectory().absolutePath, FileUtils2.getRemovableStoragePath(context))
        val list = ArrayList<FileItem>()
        for (root in roots) {
            if (!TextUtils.isEmpty(root)) {
                scanFiles(list, File(root), type, context, "")
            }
        }
        Logger.debug("ImportAudioPresenter", "getAVFiles: " + list.size)
        return list
    }

    /**
     * The path is relative to the external storage root, so "Music" scans the Music folder there
     * with type 0, keeping any media file. An empty or missing folder gives an empty list.
     */
    private fun queryFolderFiles(path: String?, context: Context, name: String): ArrayList<FileItem> {
        val list = ArrayList<FileItem>()
        if (TextUtils.isEmpty(path)) {
            return list
        }
        val folder = File(Environment.getExternalStorageDirectory().absolutePath + File.separator + path)
        if (folder.exists()) {
            val folderPath = folder.absolutePath
            if (!TextUtils.isEmpty(folderPath)) {
                scanFiles(list, File(folderPath), 0, context, name)
            }
        }
        return list
    }

    /**
     * Recurses depth first into subdirectories. A directory whose name contains a dot, such as
     * ".thumbnails" or "a.b", is neither entered nor listed. The attached-view check runs on each
     * call, so detaching stops the walk at the next directory or file. listFiles returns null for
     * unreadable directories, which are then skipped.
     */
    private fun scanFiles(list: ArrayList<FileItem>, file: File, type: Int, context: Context, name: String) {
        if (!isViewAttached()) {
            return
        }
        if (file.isDirectory) {
            val files = file.listFiles()
            if (files != null) {
                for (child in files) {
                    if (child.isDirectory && !child.name.contains(".")) {
                        scanFiles(list, child, type, context, name)
                        continue
                    }
                    if (child.isFile) {
                        addMatchingFile(child, list, type, context, name)
                    }
                }
            }
        } else if (file.isFile) {
            addMatchingFile(file, list, type, context, name)
        }
    }

    private fun loadFolderFiles(context: Context, name: String?, path: String?, type: Int?) {
        if (!isViewAttached()) {
            return
        }
        // Only the newest job may update the view. A cancelled job's IO work can keep running, but
        // its withContext calls throw on return, so its results are never shown.
        if (loadJob != null) {
            loadJob!!.cancel()
        }
        // Shows the cached list first, then rescans a folder only on its first load.
        loadJob = scope.launch {
            // Clears any message left by an earlier load or import.
            view?.showErrorMessage("")
            var folderPath = ""
            // Types 1 to 3 map to fixed record directories, for example 2 to videoRecordDir; type
            // 0 or null uses the path text, so a null path becomes the key "null".
            if (type != null && type != 0) {
                when (type) {
                    1 -> folderPath = audioRecordDir
                    2 -> folderPath = videoRecordDir
                    3 -> folderPath = allRecordDir
                }
            } else {
                folderPath = path.toString()
            }

            // A non-empty disk cache is also put in the in-memory cache under "audio", "video" or
            // "all" for types 1 to 3, then sorted in FileItem's natural order.
            val cacheFiles = withContext(Dispatchers.IO) {
                val files = LocalFileCache.getInstance().loadFromDisk(folderPath)
                if (files != null && files.size > 0) {
                    when (type) {
                        1 -> LocalFileCache.getInstance()
                            .putFiles("audio", files)

                        2 -> LocalFileCache.getInstance()
                            .putFiles("video", files)

                        3 -> LocalFileCache.getInstance().putFiles(
                            "all", files
                        )
                    }

                    files.sort()
                }
                files
            }

            if (cacheFiles != null) {
                Logger.debug("ImportAudioPresenter", "refresh cache: " + type + " :size: " + cacheFiles.size)
                view?.showFiles(cacheFiles)
                view?.showLoading()
            }


            // A folder is rescanned only until one full scan has completed in this presenter;
            // after that only the disk cache is shown. The flag is set last, so a job cancelled
            // mid-scan leaves it unset and the next load scans again. An empty scan leaves no
            // disk cache, so that folder then shows an empty list.
            if (loadedFolders[folderPath] == true) {
                Logger.debug("ImportAudioPresenter", "not first load return " + type)
                if (cacheFiles == null) {
                    view?.showFiles(ArrayList<FileItem>())
                    view?.showLoading()
                }
                return@launch
            }

            // A non-zero type scans all storage roots, while a folder load needs a non-null name
            // because of the non-null assertion.
            val result = withContext(Dispatchers.IO) {
                val files: ArrayList<FileItem>? = if (type != null && type != 0) {
                    queryAvFiles(type, context)
                } else {
                    queryFolderFiles(path, context, name!!)
                }
                if (files != null) {
                    files.sort()
                }

                files
            }

            // Overwrites the disk cache for this key so the next load can show it before or
            // instead of scanning.
            withContext(Dispatchers.IO) {
                LocalFileCache.getInstance().saveToDisk(folderPath, result)
            }


            if (!loaded) {
                view?.showLoading()
            }

            if (result != null) {
                Logger.debug("ImportAudioPresenter", "refresh real: " + type + " :size: " + result.size)
                view?.showFiles(result)
            }
            loadedFolders.put(folderPath, true)
        }
    }

    /**
     * Adapts PermissionUtils callbacks to the two runnables; cancelling the rationale counts as a
     * denial.
     */
    private class StoragePermissionCallback(
        private val onGranted: Runnable,
        private val onDenied: Runnable
    ) : PermissionUtils.PermissionCallback {
        override fun onGranted() {
            onGranted.run()
        }

        override fun onDenied() {
            onDenied.run()
        }

        override fun onRationaleCancelled() {
            onDenied.run()
        }
    }

    /**
     * The scope cannot be restarted once cancelled, so this presenter cannot load again after
     * detaching.
     */
    override fun detachView() {
        super.detachView()
        Logger.debug("ImportAudioPresenter", "detachView")
        scope.cancel()
    }

    companion object {
        /**
         * Resolved once, when the companion object is first used, from the app's external files
         * directory; a null directory makes the assertion throw. The trailing slash limits the
         * prefix test in addMatchingFile: ".../HxRecord/audio/a.mp3" is skipped, but
         * ".../HxRecordOld/a.mp3" is not.
         */
        private val recordDir: String = (BaseApplication.getInstance()
            .getExternalFilesDir(null)!!.absolutePath
                + "/HxRecord/")
        private val allRecordDir: String = (BaseApplication.getInstance()
            .getExternalFilesDir(null)!!.absolutePath
                + "/HxRecord/all")
        private val audioRecordDir: String = (BaseApplication.getInstance()
            .getExternalFilesDir(null)!!.absolutePath
                + "/HxRecord/audio")
        private val videoRecordDir: String = (BaseApplication.getInstance()
            .getExternalFilesDir(null)!!.absolutePath
                + "/HxRecord/video")

        /**
         * Passed to PermissionUtils as the title and message of the storage permission request.
         */
        private const val permissionTitle = "Storage permission"
        private const val permissionMessage = "Storage access is needed to list the audio and video files on this device."
    }
}
