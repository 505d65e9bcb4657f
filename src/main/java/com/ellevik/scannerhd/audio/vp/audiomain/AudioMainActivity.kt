/*
 * Hosts the audio home and mine fragments in a single container and switches between them from a
 * bottom navigation bar. Both fragments are created and added once in onCreate, and each is given
 * a presenter. After that, switching only hides and shows them. The mine tab and the import button
 * both require a logged-in user; otherwise a login dialog opens instead. selectTab lets callers
 * switch tabs and the bar selection together.
 */
package com.ellevik.scannerhd.audio.vp.audiomain

import analytics.storage.Analytics
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import com.ellevik.scannerhd.audio.view.AudioBottomNav
import com.ellevik.scannerhd.audio.view.LoginDialogAudio
import com.ellevik.scannerhd.audio.vp.audiohome.AudioHomeFragment
import com.ellevik.scannerhd.audio.vp.audiohome.AudioHomePresenter
import com.ellevik.scannerhd.audio.vp.audiomine.AudioMineFragment
import com.ellevik.scannerhd.core.base.BaseActivity
import com.ellevik.scannerhd.core.base.BaseFragment
import com.ellevik.scannerhd.scanner.R
import app.audio.mine.AudioMinePresenter
import user.UserManager

class AudioMainActivity : BaseActivity() {
    private var bottomNav: AudioBottomNav? = null
    private lateinit var audioMineFragment: AudioMineFragment
    /**
     * Order is mine at index 0, then home at index 1; selectTab reads home from index 1.
     */
    private val fragments: MutableList<Fragment> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        translucentStatusBar = true
        statusBarColor = R.color.transparent
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_audio_main)
        Log.d("AudioMainActivity", "onCreate: ")

        bottomNav = findViewById<AudioBottomNav?>(R.id.bottom_nav)

        val audioHomeFragment = AudioHomeFragment()
        audioMineFragment = AudioMineFragment()

        // Each presenter is built around its fragment, and this activity keeps no reference to
        // either presenter.
        AudioHomePresenter(audioHomeFragment)
        AudioMinePresenter(audioMineFragment)

        fragments.add(audioMineFragment)
        fragments.add(audioHomeFragment)

        // Both fragments share one container, and mine is hidden in the same transaction so home
        // shows first.
        supportFragmentManager.beginTransaction()
            .add(R.id.fl_container, audioMineFragment)
            .add(R.id.fl_container, audioHomeFragment)
            .hide(audioMineFragment)
            .commit()
        attachFragment(audioHomeFragment)
        bottomNav?.setSelected(0)

        bottomNav?.setOnMenuClickListener(object : AudioBottomNav.MenuClickListener {
            override fun onMineClicked() {
                // When the user is not logged in, the mine fragment stays hidden and the login
                // dialog opens instead.
                if (UserManager.getInstance().isLoggedIn()) {
                    showFragment(audioMineFragment)
                } else {
                    LoginDialogAudio(this@AudioMainActivity, audioHomeFragment).show()
                }
            }

            override fun onHomeClicked() {
                showFragment(audioHomeFragment)
            }

            override fun onFabClicked() {
                Analytics.trackEvent("scannerHD_psc_voicetotext_importbutton_click", null)
                // The import picker opens only for a logged-in user; the analytics event is sent
                // either way.
                if (UserManager.getInstance().isLoggedIn()) {
                    audioHomeFragment.openImportPicker()
                } else {
                    LoginDialogAudio(this@AudioMainActivity, audioHomeFragment).show()
                }
            }
        })

    }

    /**
     * Fragments that are not yet added are skipped. The target is shown and every other added
     * fragment is hidden. The transaction is committed, so the switch is applied asynchronously.
     */
    private fun showFragment(target: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        for (fragment in fragments) {
            if (fragment.isAdded) {
                if (fragment != target) {
                    transaction.hide(fragment)
                } else {
                    transaction.show(fragment)
                    // attachFragment is called only for BaseFragment subclasses.
                    if (fragment is BaseFragment<*>) {
                        attachFragment(fragment)
                    }
                }
            }
        }
        transaction.commit()
    }

    /**
     * Position 0 maps to home; any other value, such as 1 or 5, shows mine. This path has no login
     * check.
     */
    fun selectTab(position: Int) {
        bottomNav?.setSelected(position)
        showFragment(if (position == 0) fragments[1] else audioMineFragment)
    }

    fun hideBottomNav() {
        bottomNav?.visibility = View.GONE
    }

    fun showBottomNav() {
        bottomNav?.visibility = View.VISIBLE
    }

    companion object {
        /**
         * Starts the activity with a plain explicit intent carrying no extras.
         */
        fun start(context: Context) {
            val intent: Intent = Intent(context, AudioMainActivity::class.java)
            context.startActivity(intent)
        }
    }
}
