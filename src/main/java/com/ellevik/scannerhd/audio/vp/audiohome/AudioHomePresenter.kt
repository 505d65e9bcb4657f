/*
 * Presenter for the audio home screen: it checks login state before user actions, then loads,
 * deletes, renames and imports recordings and opens their detail pages. Network, database and file
 * work runs on Dispatchers.IO inside a coroutine scope bound to the main thread, and results
 * return to the view there. Pages are opened only after AudioRepository.setCurrentAudio has stored
 * the record they work on. start() begins loading only for a logged-in user, and detachView
 * cancels the scope. Deletions and imports are also posted on the default EventBus.
 */
package com.ellevik.scannerhd.audio.vp.audiohome

import android.net.Uri
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.FileUtils
import com.ellevik.scannerhd.audio.audiotask.AudioTaskManager
import com.ellevik.scannerhd.audio.audiotask.UriAudioTask
import com.ellevik.scannerhd.audio.eb.EBImportOneSuccess
import com.ellevik.scannerhd.audio.eb.EBTaskDeleted
import com.ellevik.scannerhd.audio.http.AudioRequest
import com.ellevik.scannerhd.audio.repository.AudioRepository
import com.ellevik.scannerhd.audio.vp.submitpage.SubmitActivity
import com.ellevik.scannerhd.audio.vp.transformpage.TransformActivity
import com.ellevik.scannerhd.scanner.R
import audio.source.AudioDataSourceProvider
import user.UserManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.record.RecordInfo
import app.audio.FileUtils2
import app.audio.StoragePaths
import logging.Logger
import analytics.storage.Analytics
import network.NetworkUtils2
import mvp.BasePresenter
import org.greenrobot.eventbus.EventBus

/**
 * The view is nullable, so every view call goes through a null check and is skipped once the view
 * is gone.
 */
class AudioHomePresenter(mView: AudioHomeView) : BasePresenter<AudioHomeView?>(mView),
    AudioHomePresenter2 {

    /**
     * Main dispatcher, so view callbacks after each withContext run on the UI thread; detachView
     * cancels this scope.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    /**
     * A logged-in user only sees a toast; anyone else is shown the login dialog.
     */
    override fun onRecordClick() {
        if (UserManager.getInstance().isLoggedIn()) {
            ToastUtils.showShort(R.string.str_will_online)
        } else {
            view?.showLoginDialog()
        }

    }

    /**
     * 获取全部录音列表
     */
    override fun loadAudios() {
        scope.launch {
            // When the network type is "None", the method shows a toast and returns;
            // showErrorMessage and showLoading are never called in that case.
            if ("None" == NetworkUtils2.getNetworkType(view?.hostActivity)) {
                ToastUtils.showShort(R.string.network_err)
            } else {
                view?.showErrorMessage("")
                try {
                    // A failed fetch is caught below, and the toast appears only if the view is
                    // still attached. The finally block calls showLoading whether the fetch
                    // succeeded or failed.
                    val result = withContext(Dispatchers.IO) {
                        AudioRepository.fetchTotalList()
                    }
                    view?.showAudioList(result)
                } catch (e: Exception) {
                    e.printStackTrace()
                    if (isViewAttached) {
                        ToastUtils.showShort(R.string.network_err)
                    }
                } finally {
                    view?.showLoading()
                }
            }
        }

    }

    override fun openAudioByStatus(recordInfo: RecordInfo) {
        view?.hostActivity?.run {
            val audioRepository = AudioRepository
            // The current audio is stored before either page is launched, so both pages can read
            // it from the repository.
            audioRepository.setCurrentAudio(recordInfo)
            // Example: status 1 and not in progress opens SubmitActivity; status 1 while in
            // progress, or any other status, opens TransformActivity.
            if (!audioRepository.isAudioInProgress(recordInfo) && 1 == recordInfo.status) {
                Analytics.trackEvent("scannerHD_psc_voicetotext_totext_click", null)
                SubmitActivity.start(this, 53)
                // Leaves run here so TransformActivity is not launched as well.
                return@run
            }
            TransformActivity.launch(
                this,
                53
            )
        }
    }

    override fun openAudio(recordInfo: RecordInfo) {
        // Unlike openAudioByStatus, this always opens TransformActivity, whatever the record's
        // status.
        AudioRepository.setCurrentAudio(recordInfo)
        view?.hostActivity?.let {
            TransformActivity.launch(
                it,
                53
            )
        }
    }

    override fun deleteAudios(list: MutableList<RecordInfo>?) {
        // A null list is ignored, and neither view callback runs.
        if (null == list) {
            return
        }
        scope.launch {
            view?.showErrorMessage("")
            var deleteApiComplete = false
            withContext(Dispatchers.IO) {
                // Iterates over a copy, so changes the caller makes to its list during the IO work
                // do not affect this loop.
                val actualRecords = ArrayList(list)
                val iterator = actualRecords.iterator()
                while (iterator.hasNext()) {
                    val record = iterator.next()
                    val serverId = record.serverId
                    val currentAudioId = record.audioId
                    var deleteSuccess = false

                    //根据任务状态判断删除方式
                    if (!serverId.isNullOrEmpty()) {
                        // 情况1：已上传的任务 -> 通过云端接口删除
                        val response = try {
                            // A thrown request counts as a failed delete, and the loop moves on to
                            // the next record.
                            AudioRequest.deleteTask(serverId).isSuccessful
                        } catch (e: Exception) {
                            e.printStackTrace()
                            false
                        }
                        deleteSuccess = response
                    } else if (currentAudioId != null) {
                        // 情况2：本地录音 -> 从本地数据源删除
                        val affectedRows =
                            AudioDataSourceProvider.createDataSource().deleteByHash(currentAudioId)
                        // A local delete counts as successful only if at least one row was
                        // removed.
                        deleteSuccess = affectedRows > 0
                    }

                    //删除对应的录音文件夹目录
                    if (deleteSuccess) {
                        // Both folders are removed when both ids are set, for example an uploaded
                        // record that still has an audioId.
                        if (serverId != null) {
                            FileUtils2.deleteRecursively(
                                StoragePaths.getRecordFilePath(
                                    serverId
                                )
                            )
                        }
                        if (currentAudioId != null) {
                            FileUtils2.deleteRecursively(
                                StoragePaths.getRecordFilePath(
                                    currentAudioId
                                )
                            )

                        }

                        // One event is posted for each deleted record. Records that failed post
                        // nothing and are not reported to the user.
                        EventBus.getDefault().post(EBTaskDeleted(record))
                    }
                }

                // Set only after the whole loop, so selection mode ends even when some records
                // failed to delete.
                deleteApiComplete = true
            }
            if (deleteApiComplete) {
                Logger.debug("AudioHomePresenter", "deleteApiComplete")
                view?.exitSelectionMode()
            }

            view?.showLoading()
        }

    }

    override fun importFromUri(uri: Uri) {
        // Without an attached view the import does not start at all.
        if (!isViewAttached) {
            return
        }
        view?.showErrorMessage(view?.hostActivity?.getString(R.string.str_importing))

        scope.launch {
            try {
                val importAudioTaskResult = withContext(Dispatchers.IO) {
                    // The task runs on IO through AudioTaskManager. Its result carries success,
                    // obj and msg.
                    val task = UriAudioTask(uri)
                    AudioTaskManager.executeTask(task)
                }
                if (importAudioTaskResult.success) {
                    // The event is posted and the current audio is stored before TransformActivity
                    // is launched, so the page finds the imported record.
                    withContext(Dispatchers.Default) {
                        importAudioTaskResult.obj?.let {
                            EventBus.getDefault().post(EBImportOneSuccess(it))
                            AudioRepository.setCurrentAudio(it)
                        }
                    }

                    view!!.hostActivity?.let {
                        TransformActivity.launch(
                            it,
                            52
                        )
                    }

                } else {
                    // The failure message from the task is shown only while the view is attached.
                    // Exceptions are only printed.
                    if (isViewAttached) {
                        ToastUtils.showShort(importAudioTaskResult.msg)
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                view?.showLoading()
            }
        }
    }

    override fun buyDuration() {
        // Buying duration needs a login, in the same way as recording.
        if (UserManager.getInstance().isLoggedIn()) {
            view?.showBuyDurationDialog()
        } else {
            view?.showLoginDialog()
        }
    }

    override fun startImport() {
        // Both a host activity and a login are needed before the picker opens.
        if (view?.hostActivity != null) {
            if (UserManager.getInstance().isLoggedIn()) {
                view?.launchImportPicker()
            } else {
                view?.showLoginDialog()
            }
        }
    }

    override fun start() {
        super.start()
        // When the user is logged out, only the login state is shown and nothing is fetched.
        if (!UserManager.getInstance().isLoggedIn()) {
            view?.showLoginState(false)
            return
        }
        view?.showLoginState(true)
        // For a logged-in user: first the duration, then the list, then the two product lists from
        // the repository.
        refreshDuration()
        loadAudios()
        AudioRepository.fetchAudioProdList()
        AudioRepository.fetchProductList()
    }

    override fun detachView() {
        super.detachView()
        // A cancelled CoroutineScope cannot start new work, so later launches on this presenter do
        // nothing.
        scope.cancel()
    }

    override fun refreshDuration() {
        val userInfo = UserManager.getInstance().personalInfo.user_info
        // Missing user_info shows a duration of 0.
        view?.showAudioDuration(userInfo?.total_remain_duration ?: 0L)
    }

    /**
     * 修改音频名字：已上传的任务调用接口修改，本地录音直接重命名文件
     */
    override fun renameAudio(currentSelected: RecordInfo?, newName: String?) {
        // A null selection or a null or empty name leaves everything unchanged.
        if (currentSelected == null || newName.isNullOrEmpty()) {
            return
        }
        view?.showErrorMessage("")
        scope.launch {
            try {
                var editSuccess = false
                withContext(Dispatchers.IO) {
                    val serverId = currentSelected.serverId
                    if (serverId.isNullOrEmpty()) {
                        // 重命名本地文件
                        val oldPath = currentSelected.localPath
                        // FileUtils.rename takes a new file name, not a path. Example: name "memo"
                        // with suffix "m4a" becomes "memo.m4a" in the same folder.
                        val newPath = "$newName.${currentSelected.suffix}"
                        val result = FileUtils.rename(oldPath, newPath)
                        // The data source is updated only after the file rename succeeds.
                        if (result) {
                            currentSelected.name = newName
                            val dataSource = AudioDataSourceProvider.createDataSource()
                            dataSource.updateRecord(currentSelected)
                        }
                        editSuccess = result
                    } else {
                        val response =
                            AudioRequest.editTaskName(serverId, newName)
                        if (response.isSuccessful) {
                            val asrTaskResponse = response.body()
                            // A server rename succeeds only when the HTTP call succeeds and the
                            // body's status is 0.
                            editSuccess = asrTaskResponse != null && asrTaskResponse.status == 0
                        }
                    }
                }



                if (editSuccess) {
                    // Sets the name here for the server case as well, then refreshes the item and
                    // shows a success toast.
                    currentSelected.name = newName
                    view?.showAudio(currentSelected)
                    ToastUtils.showShort(R.string.str_rename_success)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                view?.showLoading()
            }
        }


    }

    /**
     * Empty companion object.
     */
    companion object {
    }

}
