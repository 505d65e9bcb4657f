/*
 * Guards the audio/video import screen behind a permission request, and offers static helpers that
 * open the system document picker for audio and video files. In onCreate, the import fragment is
 * created, paired with a presenter and added to contentLayout only after the permission is
 * granted; denial or cancelling the rationale finishes the activity. launchPicker runs the same
 * permission request, but on grant hands an ACTION_OPEN_DOCUMENT intent to the caller's launcher,
 * so the chosen file returns through that launcher's result callback.
 */
package com.ellevik.scannerhd.audio.vp.importaudio

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import analytics.storage.Analytics
import app.file.FragmentUtils
import app.file.PermissionUtils
import com.ellevik.scannerhd.core.base.BaseActivity
import com.ellevik.scannerhd.scanner.R

class ImportAudioActivity : BaseActivity() {

    companion object {
        /**
         * The custom getter always returns its fixed text, so the empty initializer and private
         * setter never change what is read.
         */
        private var permissionTitle: String = ""
            get() = "口袋扫描仪需要申请读取音频和视频的权限"
            private set

        private var permissionMessage: String = ""
            get() = "用于转写音频，和提取视频中的音频信息以转写"
            private set

        fun launchPicker(context: Activity, launcher: ActivityResultLauncher<Intent>) {
            PermissionUtils.requestPermissions(
                context, PermissionUtils.getPermissions(), permissionTitle,
                permissionMessage, object : PermissionUtils.PermissionCallback {
                    override fun onGranted() {
                        launchDocumentPicker(launcher)
                    }

                    // On denial or a cancelled rationale nothing is launched, and the caller's
                    // screen stays as it is.
                    override fun onDenied() {

                    }

                    override fun onRationaleCancelled() {

                    }

                })

        }

        fun launchDocumentPicker(launcher: ActivityResultLauncher<Intent>) {
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            // The wildcard type lets EXTRA_MIME_TYPES narrow the picker to audio and video
            // together, which a single type string cannot express.
            intent.type = "*/*"
            intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("audio/*", "video/*"))
            // Persistable read permission allows the receiver to call takePersistableUriPermission
            // on the returned URI and keep access beyond the current session.
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
            intent.putExtra("hwFlag", 1024)
            launcher.launch(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PermissionUtils.requestPermissions(
            this, PermissionUtils.getPermissions(), permissionTitle,
            permissionMessage, object : PermissionUtils.PermissionCallback {
                override fun onGranted() {
                    val fragment = ImportAudioFragment()
                    // The presenter is built with the fragment and is not kept in a field here.
                    ImportAudioPresenter(fragment)
                    FragmentUtils.addFragment(
                        supportFragmentManager,
                        fragment,
                        R.id.contentLayout
                    )
                }

                override fun onDenied() {
                    finish()
                }

                override fun onRationaleCancelled() {
                    finish()
                }

            })
    }

    override fun onResume() {
        super.onResume()
        Analytics.trackEvent("scannerHD_psc_voicetotext_choosevideo_show", null)
    }
}
