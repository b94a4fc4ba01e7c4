/*
 * Lets a user pick a new password: it checks the two entered fields locally, hands a valid
 * password to ResetPasswordViewModel, and reacts to the states the view model publishes. A loading
 * state swaps the content for a progress bar. Success shows the server message and opens
 * LoginActivity. Error shows the message and restores the form. The view model must be obtained
 * before observeViewStates runs, so the observer attaches to the instance that resetPassword
 * updates.
 */
package com.renmenia.knok_doctors.auth

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.constraintlayout.widget.Group
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import com.renmenia.knok_doctors.BaseActivity
import com.renmenia.knok_doctors.ProgressView
import com.renmenia.knok_doctors.R
import com.renmenia.knok_doctors.bindView
import com.renmenia.knok_doctors.custom.ViewModelFactory
import com.renmenia.knok_doctors.utils.Constants
import dagger.android.AndroidInjection
import javax.inject.Inject

class ResetPasswordActivity : BaseActivity(), ProgressView {

    @Inject
    lateinit var viewModelFactory: ViewModelFactory<ResetPasswordViewModel>

    @Inject
    lateinit var viewModel: ResetPasswordViewModel

    private val mBackView: TextView by bindView(R.id.back_tv)
    private val mPasswordEditText: EditText by bindView(R.id.email_edit_text)
    private val mConfirmPasswordEditText: EditText by bindView(R.id.confirm_password_ev)
    private val mSetPasswordButton: Button by bindView(R.id.set_password_button)
    private val mProgressContainer: ProgressBar by bindView(R.id.progress_container)
    private val mContentContainer: Group by bindView(R.id.content_container)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so the injected fields are set before anything else
        // in the lifecycle uses them.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)

        // statusBarColor only exists from Lollipop on, so older devices keep the theme's colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(applicationContext, R.color.white_background)
        }

        setContentView(R.layout.activity_reset_password)
        // Listeners are attached after setContentView, since the bound views come from this
        // layout.
        mSetPasswordButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                attemptResetPassword()
            }
        })

        mBackView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
            finish()
            }
        })

        // This replaces the injected instance with the one held by ViewModelProviders, which
        // survives configuration changes, so a request in flight keeps reporting to the recreated
        // screen.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(ResetPasswordViewModel::class.java)
        observeViewStates()
    }

    private fun attemptResetPassword() {
        val password: String = mPasswordEditText.getText().toString()
        val confirmPassword: String = mConfirmPasswordEditText.getText().toString()
        // Both checks run even when the first fails, so every problem is flagged in one tap.
        var cancel: Boolean = false

        if (TextUtils.isEmpty(password) || !isPasswordValid(password)) {
            mPasswordEditText.setError(getString(R.string.error_invalid_password))
            cancel = true
        }

        // This check runs second, so its message overwrites the length error on the first field.
        // For example, "abc" and "abd" show only the mismatch message on both fields.
        if (password != confirmPassword) {
            mPasswordEditText.setError(getString(R.string.passwords_dont_match))
            mConfirmPasswordEditText.setError(getString(R.string.passwords_dont_match))
            cancel = true
        }

        // Only input that passes both checks, such as two matching 8-character strings, reaches
        // the view model.
        if (cancel) {
            return
        } else viewModel.resetPassword(password)
    }

    override fun onResume() {
        super.onResume()
        // This fires on every return to the foreground, not just the first display.
        analytics.triggerViewPageEvent(Constants.PageNames.SET_PASSWORD.pageName)
    }

    private fun observeViewStates() {
        // LiveData tied to this activity's lifecycle delivers states only while the screen is
        // started, and replays the latest state after recreation.
        viewModel.state.observe(this, Observer { resetPasswordViewState ->
            if (resetPasswordViewState is ResetPasswordViewModel.ResetPasswordViewState.LoadingState)
                showProgress()
            else if (resetPasswordViewState is ResetPasswordViewModel.ResetPasswordViewState.SuccessState) {
                hideProgress()
                showMessage(resetPasswordViewState.message)
                startActivity(Intent(this, LoginActivity::class.java))
            } else if (resetPasswordViewState is ResetPasswordViewModel.ResetPasswordViewState.ErrorState) {
                hideProgress()
                showMessage(resetPasswordViewState.message)
            }
        })
    }

    private fun isPasswordValid(password: String): Boolean {
        // Length is the only rule. 7 characters fail and 8 pass, whatever they contain.
        return password.length >= 8
    }

    override fun showMessage(message: String) {
        displayToast(message)
    }

    override fun showProgress() {
        // The Group toggles every view it references, so the whole form disappears together while
        // loading.
        mProgressContainer.visibility = View.VISIBLE
        mContentContainer.visibility = View.GONE
    }

    override fun hideProgress() {
        mProgressContainer.visibility = View.GONE
        mContentContainer.visibility = View.VISIBLE
    }
}
