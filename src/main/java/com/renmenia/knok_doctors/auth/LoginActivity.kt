/*
 * Signs a doctor in: the screen checks the email and password locally, then hands them to
 * LoginViewModel, whose state LiveData drives the UI. Each emitted state is handled in
 * observeViewStates. Loading swaps the form for a progress bar. Success restores the form and
 * starts DoctorMainActivity in a fresh task. An error restores the form and shows the message as a
 * toast. AndroidInjection.inject runs before super.onCreate so the injected fields are set before
 * the rest of the setup uses them.
 */
package com.renmenia.knok_doctors.auth

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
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
import com.renmenia.knok_doctors.DoctorMainActivity
import com.renmenia.knok_doctors.R
import com.renmenia.knok_doctors.bindView
import com.renmenia.knok_doctors.custom.ViewModelFactory
import com.renmenia.knok_doctors.utils.Constants
import dagger.android.AndroidInjection
import javax.inject.Inject

class LoginActivity : BaseActivity(), LoginContract.View {

    /**
     * Starts as the injected instance but is replaced in onCreate with the one from
     * ViewModelProviders, which is kept across configuration changes.
     */
    @Inject lateinit var viewModel: LoginViewModel
    @Inject lateinit var viewModelFactory: ViewModelFactory<LoginViewModel>

    private val mLoginButton: Button by bindView(R.id.login_button)
    private val mEmailView: EditText by bindView(R.id.email_ev)
    private val mPasswordView: EditText by bindView(R.id.password_ev)
    private val mRecoverPasswordView: TextView by bindView(R.id.recover_password_tv)
    private val mProgress: ProgressBar by bindView(R.id.login_progress)
    private val mForm: Group by bindView(R.id.login_form)

    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)

        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // statusBarColor exists only from API 21, so older devices skip the tint.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(applicationContext, R.color.white_background)
        }

        mRecoverPasswordView.setOnClickListener {
            startActivity(android.content.Intent(this, RecoverPasswordActivity::class.java))
        }

        // Pressing Enter as a key event moves focus to the password field. Returning false lets
        // the default editor action still run as well.
        mEmailView.setOnEditorActionListener { _, id, event ->
            if (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER)
                mPasswordView.requestFocus()
            return@setOnEditorActionListener false
        }

        mLoginButton.setOnClickListener { attemptLogin() }

        // Observation must follow this reassignment so the activity watches the provider-held view
        // model rather than the injected one.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(LoginViewModel::class.java)
        observeViewStates()
    }

    override fun onResume() {
        super.onResume()
        analytics.triggerViewPageEvent(Constants.PageNames.LOGIN.pageName)
    }

    private fun observeViewStates() {
        viewModel.state.observe(this, Observer { viewState ->
            when (viewState) {
                is LoginViewModel.LoginViewState.LoadingState -> {
                    showProgress()
                }
                is LoginViewModel.LoginViewState.SuccessState -> {
                    hideProgress()
                    finishLogin()
                }
                is LoginViewModel.LoginViewState.ErrorState -> {
                    hideProgress()
                    showMessage(viewState.message)
                }
            }
        })
    }

    private fun attemptLogin() {
        mEmailView.error = null
        mPasswordView.error = null

        val email = mEmailView.text.toString()
        val password = mPasswordView.text.toString()

        var cancel = false
        var focusView: View? = null

        // Password is checked before email, and both branches overwrite focusView. An empty email
        // with a 5-character password therefore marks both fields but focuses the email field.
        if (TextUtils.isEmpty(password) || !isPasswordValid(password)) {
            mPasswordView.error = getString(R.string.error_invalid_password)
            focusView = mPasswordView
            cancel = true
        }

        if (TextUtils.isEmpty(email)) {
            mEmailView.error = getString(R.string.error_field_required)
            focusView = mEmailView
            cancel = true
        } else if (!isEmailValid(email)) {
            mEmailView.error = getString(R.string.error_invalid_email)
            focusView = mEmailView
            cancel = true
        }

        // focusView is non-null whenever cancel is true, because every branch that sets cancel
        // also sets it. Otherwise the request goes to the view model, whose LoadingState hides the
        // form.
        if (cancel) focusView!!.requestFocus()
        else viewModel.login(email, password)
    }

    private fun isEmailValid(email: String): Boolean {
        // Only looks for an '@', so "a@b" passes.
        return email.contains("@")
    }

    private fun isPasswordValid(password: String): Boolean {
        // Eight characters is the minimum; a 7-character password fails here and shows
        // error_invalid_password.
        return password.length >= 8
    }

    override fun showMessage(message: String) {
        displayToast(message)
    }

    override fun showProgress() {
        // Hiding the whole form group keeps the inputs and button out of reach while a request is
        // running.
        mProgress.visibility = View.VISIBLE
        mForm.visibility = View.GONE
    }

    override fun hideProgress() {
        mProgress.visibility = View.GONE
        mForm.visibility = View.VISIBLE
    }

    override fun finishLogin() {
        val intent = Intent(this, DoctorMainActivity::class.java).apply {
            // CLEAR_TASK together with NEW_TASK removes this activity and anything below it, so
            // Back from the main screen does not return to login.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        startActivity(intent)
    }
}
