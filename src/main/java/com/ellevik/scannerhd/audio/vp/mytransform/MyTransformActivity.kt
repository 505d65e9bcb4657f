/*
 * Opens a screen that lists records. start launches the activity. onCreate builds a
 * MyTransformFragment, hands it to a new ListPresenterImpl and only then adds the fragment to the
 * content container. So the presenter exists before the fragment's view is created, and the
 * fragment can start it there. Each resume logs a show event to Analytics.
 */
package com.ellevik.scannerhd.audio.vp.mytransform

import analytics.storage.Analytics
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ellevik.scannerhd.BaseActivity
import com.ellevik.scannerhd.scanner.R
import app.file.FragmentUtils
import transformlist.ListPresenterImpl

class MyTransformActivity : BaseActivity() {


    companion object {

        fun start(context: Context) {
            context.startActivity(Intent(context, MyTransformActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        statusBarColor = R.color.color_f4f5f7
        super.onCreate(savedInstanceState)
        val fragment = MyTransformFragment()
        // The presenter attaches itself to the fragment
        ListPresenterImpl(fragment)
        FragmentUtils.addFragment(this.supportFragmentManager, fragment, R.id.contentLayout)
    }

    override fun onResume() {
        super.onResume()
        Analytics.trackEvent("scannerHD_psc_voicetotext_transcriptionDetails_show", null)
    }
}
