/*
 * Gates app start behind a Play in-app update check, then routes the user by the stored auth
 * token. onCreate gets the view model, subscribes to its state and asks the update manager for
 * update info. When no update is needed, the check fails, or the update returns OK, the view model
 * loads the start data. A SuccessState token picks login or the main screen, and a pending
 * reset-password dynamic link also opens the reset screen. ErrorState and canceled or failed
 * updates only show a toast.
 */
package com.renmenia.knok_doctors.launcher

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.model.ActivityResult
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.renmenia.knok_doctors.BaseActivity
import com.renmenia.knok_doctors.DoctorMainActivity
import com.renmenia.knok_doctors.R
import com.renmenia.knok_doctors.auth.LoginActivity
import com.renmenia.knok_doctors.auth.ResetPasswordActivity
import com.renmenia.knok_doctors.custom.ViewModelFactory
import com.renmenia.knok_doctors_data.SharedPreferencesManager
import javax.inject.Inject

@Suppress("PrivatePropertyName")
class LauncherActivity : BaseActivity() {

    @Inject
    lateinit var viewModel: LauncherViewModel

    @Inject
    lateinit var viewModelFactory: ViewModelFactory<LauncherViewModel>

    @Inject
    lateinit var prefs: SharedPreferencesManager

    @Inject
    lateinit var appUpdateManager: AppUpdateManager

    /**
     * Request code passed to startUpdateFlowForResult and matched in onActivityResult to recognise
     * the update flow's result.
     */
    private val RC_APP_UPDATE = 420

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Replaces the injected instance with one from ViewModelProviders, so the same view model,
        // and its state, survives configuration changes.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(LauncherViewModel::class.java)
        // Observation starts before the update check, so any state posted once loading begins
        // reaches the observer.
        observeViewStates()
        checkForAppUpdates()
    }

    private fun observeViewStates() {
        viewModel.state.observe(this, Observer { state ->
            when(state) {
                is LauncherViewModel.LauncherViewState.SuccessState -> setAppStart(state.token)
                is LauncherViewModel.LauncherViewState.ErrorState -> showError(state.message)
                else -> { /* Do nothing */ }
            }
        })
    }

    private fun setAppStart(token: String?) {
        // The dynamic-link lookup is asynchronous. The login-or-main navigation below does not
        // wait for it, so the listeners are not tied to the launcher, which that screen stops; the
        // launcher finishes once the lookup returns.
        FirebaseDynamicLinks.getInstance()
            .getDynamicLink(intent)
            .addOnSuccessListener { pendingDynamicLinkData ->
                if(pendingDynamicLinkData != null){
                    val deepLink: Uri = pendingDynamicLinkData.link
                    val segments =  deepLink.pathSegments
                    // Uses contains rather than equality on the first segment, so for a link like
                    // /reset-password?token=abc the first segment matches and "abc" becomes
                    // resetToken.
                    if(segments.isNotEmpty() && segments.get(0)?.contains("reset-password") == true){
                        // A matching link with no token query parameter throws here, and the reset
                        // screen is not started.
                        val resetToken = deepLink.getQueryParameter("token") ?: throw NullPointerException()
                        val gotoResetPassword = Intent(this, ResetPasswordActivity::class.java)
                        // The reset token goes into the same auth-token slot that prefs uses,
                        // before the reset screen starts.
                        prefs.saveAuthToken(resetToken)
                        startActivity(gotoResetPassword)
                    }
                }
            }
            .addOnCompleteListener { finish() }

        // A null or empty token sends the user to login. The launcher finishes when the lookup
        // above returns, so Back does not return to it.
        if (token.isNullOrEmpty()) {
            startActivity(Intent(this, LoginActivity::class.java))
        } else {
            startActivity(Intent(this, DoctorMainActivity::class.java))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == RC_APP_UPDATE) {
            when (resultCode) {
                // Only a successful update continues to load start data. On cancel or failure, a
                // toast shows and the launcher stays without navigating.
                RESULT_OK -> viewModel.getDataForAppStart()
                Activity.RESULT_CANCELED -> showError("Canceled")
                ActivityResult.RESULT_IN_APP_UPDATE_FAILED -> showError("Update failed")
                else -> { /* Nothing */ }
            }
        }
        // super runs after the update result is handled, so other request codes still reach the
        // base class.
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun checkForAppUpdates() {
        appUpdateManager
            .appUpdateInfo
            .addOnSuccessListener { appUpdateInfo -> handleUpdate(appUpdateManager, appUpdateInfo) }
            .addOnFailureListener { e ->
                Toast.makeText(this, e.localizedMessage, Toast.LENGTH_SHORT).show()
                // A failed update lookup does not block the user: after the toast, start data
                // loads as if no update existed.
                viewModel.getDataForAppStart()
            }
    }

    private fun handleUpdate(appUpdateManager: AppUpdateManager, appUpdateInfo: AppUpdateInfo) {
        // Only UPDATE_AVAILABLE starts the flow. Every other availability value loads start data
        // directly.
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            // An IMMEDIATE update is full-screen, and its outcome returns through onActivityResult
            // with RC_APP_UPDATE.
            appUpdateManager.startUpdateFlowForResult(
                appUpdateInfo,
                AppUpdateType.IMMEDIATE,
                this,
                RC_APP_UPDATE
            )
        } else {
            viewModel.getDataForAppStart()
        }
    }

    private fun showError(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}
