/*
 * Hosts the transcription page: reads the entry type from the launching intent, creates a
 * TransformFragment, builds a TransformPresenter for it with that type, and places the fragment
 * into contentLayout.
 */
package com.ellevik.scannerhd.audio.vp.transformpage

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.file.FragmentUtils
import com.ellevik.scannerhd.core.base.BaseActivity
import com.ellevik.scannerhd.scanner.R

class TransformActivity : BaseActivity() {

    /**
     * 从哪个主页面进入的
     */
    private var fromType = -1

    companion object {
        /**
         * 从哪个主页面进入转写
         */
        private const val KEY_FROM_TYPE = "key_from_type"

        /**
         * onCreate reads this extra back with a default of -1, so a launch without it still opens
         * the page with fromType -1.
         */
        fun launch(context: Context, fromType: Int) {
            val intent = Intent(context, TransformActivity::class.java)
            intent.putExtra(KEY_FROM_TYPE, fromType)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val transformFragment = TransformFragment.create()
        fromType = intent.getIntExtra(KEY_FROM_TYPE, -1)
        // The activity does not keep the created presenter; the fragment holds a presenter only
        // through its attachPresenter method.
        TransformPresenter(
            transformFragment,
            fromType
        )
        transformFragment.let {
            FragmentUtils.addFragment(
                supportFragmentManager,
                it,
                R.id.contentLayout
            )
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }
}
