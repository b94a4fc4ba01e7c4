/*
 * Shows a screen where the user enters an email to request a password recovery, checking the
 * address locally with EmailValidator before asking the view model. The view model reports
 * progress through LiveData states, which this activity observes to switch between the progress
 * bar and the content group and to show result messages as toasts. In onCreate, injection runs
 * before super.onCreate, and the layout is set before any bound view is touched.
 */
package com.renmenia.knok_doctors.auth

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.renmenia.knok_doctors.BaseActivity
import com.renmenia.knok_doctors.ProgressView
import com.renmenia.knok_doctors.R
import com.renmenia.knok_doctors.bindView
import com.renmenia.knok_doctors.custom.ViewModelFactory
import com.renmenia.knok_doctors.utils.Constants
import com.renmenia.knok_doctors.utils.EmailValidator

import dagger.android.AndroidInjection

import javax.inject.Inject

class RecoverPasswordActivity : BaseActivity(), ProgressView {

    @Inject
    lateinit var viewModel: RecoverPasswordViewModel

    @Inject
    lateinit var viewModelFactory: ViewModelFactory<RecoverPasswordViewModel>

    private val mBackTextView: TextView by bindView(R.id.back_tv)
    private val mEmailEditText: EditText by bindView(R.id.email_edit_text)
    private val mRecoverButton: Button by bindView(R.id.recover_button)
    private val mProgress: ProgressBar by bindView(R.id.progress_container)
    private val mContentContainer: Group by bindView(R.id.content_container)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so the injected fields are populated before any
        // lifecycle work uses them.
        AndroidInjection.inject(this)

        super.onCreate(savedInstanceState)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(applicationContext, R.color.white_background)
        }

        // The views bound by id above only resolve once this layout is set, so the listeners must
        // come after it.
        setContentView(R.layout.activity_recover_password)

        mRecoverButton.setOnClickListener { v -> attemptRecoverPassword() }

        mBackTextView.setOnClickListener { v -> finish() }

        // Replaces the injected instance with the one ViewModelProviders scopes to this activity,
        // which survives configuration changes.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(RecoverPasswordViewModel::class.java)

        observeViewStates()
    }

    /**
     * Reads the current email text and validates it; an invalid address only sets an inline error
     * on the field, and no request is sent.
     */
    private fun attemptRecoverPassword() {
        // Attempt recover password

        // Store values at the time of the reset attempt.
        val emailStr = mEmailEditText.text.toString()

        if (EmailValidator.isValidEmail(emailStr)) {
            viewModel.recoverPassword(emailStr)
        } else {
            mEmailEditText.error = getString(R.string.error_invalid_email)
        }
    }

    private fun observeViewStates() {
        // The observer is tied to this activity's lifecycle, so states arrive only while it is
        // active and the latest state is delivered again after recreation. Success and error both
        // restore the content and toast the message.
        viewModel.state.observe(this@RecoverPasswordActivity, Observer { recoverPasswordViewState ->
            when (recoverPasswordViewState) {
                is RecoverPasswordViewModel.RecoverPasswordViewState.LoadingState ->
                    showProgress()
                is RecoverPasswordViewModel.RecoverPasswordViewState.SuccessState -> {
                    hideProgress()
                    showMessage(recoverPasswordViewState.message)
                }
                is RecoverPasswordViewModel.RecoverPasswordViewState.ErrorState -> {
                    hideProgress()
                    showMessage(recoverPasswordViewState.message)
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()

        // Fires on every resume, so returning to this screen logs another page view.
        analytics.triggerViewPageEvent(Constants.PageNames.RECOVER_PASSWORD.pageName)
    }

    override fun showMessage(message: String) {
        displayToast(message)
    }

    override fun showProgress() {
        // Progress and content visibility are always set as opposites, so only one of them shows
        // at a time.
        mProgress.visibility = View.VISIBLE
        mContentContainer.visibility = View.GONE
    }

    override fun hideProgress() {
        mProgress.visibility = View.GONE
        mContentContainer.visibility = View.VISIBLE
    }
}
