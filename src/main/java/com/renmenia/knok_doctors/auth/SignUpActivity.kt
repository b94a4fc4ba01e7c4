/*
 * Runs a three-step sign-up flow in a ViewPager and keeps the shared toolbar title, a two-stage
 * progress header and the step navigation buttons matched to the current page. The buttons live in
 * this activity's layout, not in the pages, so each page's setup method shows its own buttons and
 * hides the rest. Next/Back clicks, the Back key and swipes all change the page, and
 * onPageSelected then runs that page's setup. The pages report form completeness through the three
 * Enable*ButtonListener callbacks, which only toggle isEnabled on the matching button. Cancel
 * returns to LoginActivity.
 */
package com.renmenia.knok_doctors.auth

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager

import com.renmenia.knok_doctors.BaseActivity
import com.renmenia.knok_doctors.R
import com.renmenia.knok_doctors.bindView

class SignUpActivity : BaseActivity(), SignUpCredentialsFragment.EnableCredentialsButtonListener, SignUpResumeFragment.EnableResumeButtonListener, SignUpSettingsFragment.EnableSettingsButtonListener {

    /**
     * One set of button fields serves all three pages; visibility, not page ownership, decides
     * which buttons the user sees at a given step.
     */
    private val credentialsNextButton: Button by bindView(R.id.sign_up_credentials_next_button)
    private val settingsNextButton: Button by bindView(R.id.sign_up_settings_next_button)
    private val settingsBackButton: Button by bindView(R.id.sign_up_settings_back_button)
    private val resumeFinishButton: Button by bindView(R.id.sign_up_resume_finish_button )
    private val resumeBackButton: Button by bindView(R.id.sign_up_resume_back_button)
    private val cancelTextView: TextView by bindView(R.id.cancel_tv)

    /**
     * Assigned in onCreate before any listener that reads it can fire; onKeyDown and every button
     * listener read it.
     */
    private lateinit var mViewPager: ViewPager

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before setContentView adds content, or the window rejects the feature request.
        window.requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)
        val toolbar = findViewById<Toolbar>(R.id.my_toolbar)
        setSupportActionBar(toolbar)
        // Only toolbar_title shows a title; the activity label would otherwise come back on start.
        supportActionBar?.setDisplayShowTitleEnabled(false)
        cancelTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(this@SignUpActivity, LoginActivity::class.java)
                startActivity(intent)
                // Finishing keeps this sign-up screen off the back stack behind the login screen.
                finish()
            }

        })

        // find the ViewPager, set the adapter and add a page change listener
        mViewPager = findViewById(R.id.viewpager)
        val fragmentManager = supportFragmentManager
        val pageAdapter = SignUpFragmentAdapter(fragmentManager)
        mViewPager.setAdapter(pageAdapter)
        // The page change listener does not report the initial page 0, so its title, header and
        // buttons are set up here by hand.
        credentialsFragment()
        mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Positions follow SignUpFragmentAdapter.getItem: 0 credentials, 1 settings, 2
                // resume.
                when (position) {
                    0 -> credentialsFragment()
                    1 -> settingsFragment()
                    2 -> resumeFragment()
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })

    }

    private fun credentialsFragment() {
        var toolbar = findViewById<Toolbar>(R.id.my_toolbar)
        // Clearing the Toolbar title leaves toolbar_title as the only visible title.
        toolbar.setTitle(null)
        val toolbarTitle = findViewById<TextView>(R.id.toolbar_title)
        toolbarTitle.setText(getString(R.string.sign_up))
        credentialsProgressHeader()
        setCredentialsButtons()
    }

    private fun settingsFragment() {
        var toolbar = findViewById<Toolbar>(R.id.my_toolbar)
        toolbar.setTitle(null)
        val toolbarTitle = findViewById<TextView>(R.id.toolbar_title)
        toolbarTitle.setText(getString(R.string.doctors_settings))
        setSettingsButtons()
        settingsProgressHeader()

    }

    private fun resumeFragment() {
        var toolbar = findViewById<Toolbar>(R.id.my_toolbar)
        toolbar.setTitle(null)
        val toolbarTitle = findViewById<TextView>(R.id.toolbar_title)
        toolbarTitle.setText(getString(R.string.doctors_resume))
        setResumeButtons()
        resumeProgressHeader()
    }

    /**
     * Step one: the first bar and symbol are switched off, so returning from settings undoes what
     * settingsProgressHeader turned on.
     */
    private fun credentialsProgressHeader() {
        val firstProgressBar = findViewById<ImageView>(R.id.first_sign_up_progress_bar)
        firstProgressBar.setImageDrawable(resources.getDrawable(R.drawable.sign_up_progress_off))
        val firstKnokSymbol = findViewById<ImageView>(R.id.first_sign_up_progress_knok_symbol)
        firstKnokSymbol.setImageDrawable(resources.getDrawable(R.drawable.knok_symbol_off))
    }

    /**
     * Turns stage one on and forces stage two off, so stepping back from the resume page clears
     * the second stage again.
     */
    private fun settingsProgressHeader() {
        val firstProgressBar = findViewById<ImageView>(R.id.first_sign_up_progress_bar)
        firstProgressBar.setImageDrawable(resources.getDrawable(R.drawable.sign_up_progress_on))
        val firstKnokSymbol = findViewById<ImageView>(R.id.first_sign_up_progress_knok_symbol)
        firstKnokSymbol.setImageDrawable(resources.getDrawable(R.mipmap.knok_symbol_on))
        val secondProgressBar = findViewById<ImageView>(R.id.second_sign_up_progress_bar)
        secondProgressBar.setImageDrawable(resources.getDrawable(R.drawable.sign_up_progress_off))
        val secondKnokSymbol = findViewById<ImageView>(R.id.second_sign_up_progress_knok_symbol)
        secondKnokSymbol.setImageDrawable(resources.getDrawable(R.drawable.knok_symbol_off))
    }

    /**
     * Touches only stage two; stage one keeps the on state that settingsProgressHeader set on the
     * way here.
     */
    private fun resumeProgressHeader() {
        val secondProgressBar = findViewById<ImageView>(R.id.second_sign_up_progress_bar)
        secondProgressBar.setImageDrawable(resources.getDrawable(R.drawable.sign_up_progress_on))
        val secondKnokSymbol = findViewById<ImageView>(R.id.second_sign_up_progress_knok_symbol)
        secondKnokSymbol.setImageDrawable(resources.getDrawable(R.mipmap.knok_symbol_on))
    }

    /**
     * Each call replaces the Next listener, because setOnClickListener keeps only the latest one.
     */
    private fun setCredentialsButtons() {
        credentialsNextButton.visibility = View.VISIBLE
        hideSettingsButtons()
        credentialsNextButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                mViewPager.setCurrentItem(1, true)
                // Hidden at once rather than waiting for onPageSelected, so it is gone during the
                // slide animation.
                credentialsNextButton.visibility = View.GONE
            }

        })
    }

    private fun setSettingsButtons() {
        settingsBackButton.visibility = View.VISIBLE
        settingsNextButton.visibility = View.VISIBLE
        // Credentials Next is hidden here too, since swiping from page 0 reaches this page without
        // its click listener running.
        credentialsNextButton.visibility = View.GONE
        hideResumeButtons()
        settingsBackButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                mViewPager.setCurrentItem(0, true)
                hideSettingsButtons()
            }

        })
        settingsNextButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                mViewPager.setCurrentItem(2, true)
                hideSettingsButtons()
            }

        })
    }

    /**
     * Whether Finish can be pressed is left to enableResumeButton; this only makes it visible.
     */
    private fun setResumeButtons() {
        resumeBackButton.visibility = View.VISIBLE
        resumeFinishButton.visibility = View.VISIBLE
        credentialsNextButton.visibility = View.GONE
        hideSettingsButtons()
        resumeBackButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                mViewPager.setCurrentItem(1, true)
                hideResumeButtons()
            }

        })
    }

    private fun hideResumeButtons() {
        resumeBackButton.visibility = View.GONE
        resumeFinishButton.visibility = View.GONE
    }

    private fun hideSettingsButtons() {
        settingsBackButton.visibility = View.GONE
        settingsNextButton.visibility = View.GONE
    }
    /**
     * Called by the credentials page on every edit; it changes only the enabled flag, never
     * visibility.
     */
    override fun enableCredentialsButton(enable: Boolean) {
        credentialsNextButton.isEnabled = enable
    }

    override fun enableResumeButton(enable: Boolean) {
        resumeFinishButton.isEnabled = enable
    }

    override fun enableSettingsButton(enable: Boolean) {
        settingsNextButton.isEnabled = enable
    }

    /**
     * Back steps one page left, e.g. from page 2 to page 1, which then runs settingsFragment
     * through onPageSelected.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mViewPager.currentItem == 0) {
                // If the user is currently looking at the first screen, allow
                // the system to handle the Back button.
                // This calls finish() on this activity and pops the back stack.
                return super.onKeyDown(keyCode, event)
            }
            // Otherwise, select the previous step.
            mViewPager.setCurrentItem(mViewPager.currentItem - 1, true)
            // Consuming the key keeps the activity open while it is not on the first page.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

}
