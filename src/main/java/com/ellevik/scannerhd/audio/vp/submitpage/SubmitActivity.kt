/*
 * Hosts the submit page by building the fragment, giving it to a new SubmitPresenter as its view
 * and adding it to the content layout. It also logs a show event each time the page resumes.
 */
package com.ellevik.scannerhd.audio.vp.submitpage

import android.content.Context
import android.content.Intent
import android.os.Bundle
import analytics.storage.Analytics
import app.file.FragmentUtils
import com.ellevik.scannerhd.core.base.BaseActivity
import com.ellevik.scannerhd.scanner.R

class SubmitActivity : BaseActivity() {
    private var fromType = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        translucentStatusBar = true
        statusBarColor = R.color.transparent
        super.onCreate(savedInstanceState)
        // The default of -1 is kept when the caller passed no from-type.
        fromType = intent.getIntExtra("key_from_type", -1)
        val fragment = SubmitFragment.newInstance()
        SubmitPresenter(fragment)
        FragmentUtils.addFragment(supportFragmentManager, fragment, R.id.contentLayout)
    }

    override fun onPostResume() {
        super.onPostResume()
        val map = HashMap<String, Any>()
        // A fromType of 53 reports "homeicon". Any other value, including the -1 default, reports
        // "voicedetail". This runs on every resume, so the event is logged again whenever the page
        // returns to the front.
        map["comefrom"] = if (fromType == 53) "homeicon" else "voicedetail"
        Analytics.trackEvent("scannerHD_psc_voicetotext_submitTransfer_show", map)
    }

    companion object{
        fun start(context: Context, fromType: Int) {
            val intent = Intent(context, SubmitActivity::class.java)
            intent.putExtra("key_from_type", fromType)
            context.startActivity(intent)
        }
    }
}
