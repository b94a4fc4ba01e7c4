/*
 * Main screen for a signed-in doctor. It hosts bottom navigation between the schedule,
 * availability and history destinations, with a slide-in menu for profile, about and logout.
 * onCreate wires everything up, requests the doctor's details and registers the device's push
 * token. onResume asks for the current active appointment each time the screen returns. Every
 * state the view model emits goes through one observer: it toggles the progress view, fills the
 * header, or opens a notification activity in a fresh task.
 */
package com.renmenia.knok_doctors

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.ui.NavigationUI

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.iid.FirebaseInstanceId
import com.renmenia.knok_doctors.DoctorMainViewModel.DoctorMainViewState.DoctorInfoSuccess
import com.renmenia.knok_doctors.DoctorMainViewModel.DoctorMainViewState.ErrorState
import com.renmenia.knok_doctors.DoctorMainViewModel.DoctorMainViewState.LoadingState
import com.renmenia.knok_doctors.DoctorMainViewModel.DoctorMainViewState.ShowHomeNotification
import com.renmenia.knok_doctors.DoctorMainViewModel.DoctorMainViewState.ShowMultipleNotifications
import com.renmenia.knok_doctors.DoctorMainViewModel.DoctorMainViewState.ShowVideoCallNotification
import com.renmenia.knok_doctors.appointment_notification.HomeAppointmentNotificationActivity
import com.renmenia.knok_doctors.appointment_notification.MultipleNotificationsActivity
import com.renmenia.knok_doctors.appointment_notification.VideoAppointmentNotificationActivity
import com.renmenia.knok_doctors.auth.LoginActivity
import com.renmenia.knok_doctors.availability.SetAvailabilityFragment
import com.renmenia.knok_doctors.custom.ViewModelFactory
import com.renmenia.knok_doctors.profile.ProfileActivity
import com.renmenia.knok_doctors_domain.models.appSettingsFlags.AppSettingsFlags
import com.makeramen.roundedimageview.RoundedImageView
import com.squareup.picasso.Picasso

import dagger.android.AndroidInjection

import java.util.ArrayList

import javax.inject.Inject

/**
 * Implements AddSlotListener so a fragment can attach its handler to the toolbar plus button, and
 * ProgressView so progress and messages are shown by swapping containers and showing toasts.
 */
class DoctorMainActivity : BaseActivity(), SetAvailabilityFragment.AddSlotListener, ProgressView {

    private val plusButton: ImageButton by bindView(R.id.plus_button)
    private val menuButton: ImageButton by bindView(R.id.menu_button)
    private val toolbarTitle: TextView by bindView(R.id.toolbar_tile)
    private val mDoctorName: TextView by bindView(R.id.doctor_name)
    private val mContentContainer: View by bindView(R.id.content_container)
    private val mProgressContainer: View by bindView(R.id.progress_container)
    private val mDoctorPhoto: RoundedImageView by bindView(R.id.profile_picture)
    private val mMenu: View by bindView(R.id.menu)
    private val mBottomNavigationView: BottomNavigationView by bindView(R.id.bottom_nav)
    /**
     * Assigned in initNavigationComponent, so it must not be read before onCreate has run that
     * call.
     */
    private lateinit var mNavController: NavController

    /**
     * The injected instance is replaced in onCreate by the one from ViewModelProviders, which is
     * kept in this activity's ViewModelStore across configuration changes.
     */
    @Inject
    lateinit var viewModel: DoctorMainViewModel

    @Inject
    lateinit var viewModelFactory: ViewModelFactory<DoctorMainViewModel>

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so viewModelFactory is already set when the
        // provider lookup below needs it.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, otherwise Android throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS)
        }
        setContentView(R.layout.activity_doctor_main)
        viewModel = ViewModelProviders.of(this, viewModelFactory)
            .get(DoctorMainViewModel::class.java)
        // The request starts before observeStates attaches. The observer still receives the latest
        // value when it starts, but an earlier value replaced before then would not be delivered.
        viewModel.getDoctor()
        initNavigationComponent()
        setupMenu()
        observeStates()
        registerDevice()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, so an appointment that became active while the
        // screen was away can still produce a notification state.
        viewModel.getCurrentActiveAppointment()
    }

    private fun observeStates() {
        viewModel.state.observe(this, Observer { state ->
            val isLoading = state is LoadingState
            // Any non-loading state hides the progress view first, so error and navigation states
            // always show the content again.
            if (!isLoading){
                hideProgress()
            }
            when {
                isLoading -> showProgress()
                state is ShowHomeNotification -> {
                    val intent = Intent(
                        this@DoctorMainActivity,
                        HomeAppointmentNotificationActivity::class.java
                    )
                    intent.putExtra("appointment", state.appointment)
                    // Clearing the task finishes this screen, so pressing back from the
                    // notification screen does not return here.
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                }
                state is ShowVideoCallNotification -> {
                    val intent = Intent(
                        this@DoctorMainActivity,
                        VideoAppointmentNotificationActivity::class.java
                    )
                    intent.putExtra("appointment", state.appointment)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                }
                state is ShowMultipleNotifications -> {
                    val intent = Intent(
                        this@DoctorMainActivity,
                        MultipleNotificationsActivity::class.java
                    )
                    // The copy is needed because putIntegerArrayListExtra accepts only a
                    // java.util.ArrayList, while appointmentIds may be any list.
                    intent.putIntegerArrayListExtra(getString(R.string.appointments_ids_key), ArrayList(state.appointmentIds))
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                }
                state is DoctorInfoSuccess -> {
                    // The login event fires on every successful doctor load, including a reload
                    // after the screen is recreated.
                    analytics.triggerLogInEvent()
                    Picasso.get()
                        .load(state.doctor.photoUrl)
                        .into(mDoctorPhoto)
                    mDoctorName.text = state.doctor.name
                }
                state is ErrorState -> showMessage(state.message)
            }
        })

    }

    private fun initNavigationComponent() {
        // A null tint list keeps each menu icon's own colours instead of the theme tint.
        mBottomNavigationView.itemIconTintList = null
        mNavController = findNavController(R.id.nav_host_fragment)
        // Sets the toolbar title per destination and controls the shared plus button. It is hidden
        // on schedule and history. On availability it is shown only when the create-slots flag is
        // enabled; otherwise its visibility is left as it was.
        mNavController.addOnDestinationChangedListener { _, navDestination, _ ->
            when (navDestination.id) {
                R.id.scheduleFragment -> {
                    toolbarTitle.text = getString(R.string.schedule)
                    plusButton.visibility = View.GONE
                }
                R.id.availabilityFragment -> {
                    toolbarTitle.text = getString(R.string.availability)
                    val flagProvider = AppSettingsFlagProvider(applicationContext)
                    val isCreateSlotsEnabled = flagProvider.isFeatureEnabled(AppSettingsFlags.CREATE_SLOTS_FEATURE)
                    if (isCreateSlotsEnabled) {
                        plusButton.visibility = View.VISIBLE
                    }
                }
                R.id.historyFragment -> {
                    toolbarTitle.text = getString(R.string.history)
                    plusButton.visibility = View.GONE
                }
            }
        }
        // Links item selection to navigation, so tapping a tab navigates and the listener above
        // then updates the toolbar.
        NavigationUI.setupWithNavController(mBottomNavigationView, mNavController)

    }

    override fun onSupportNavigateUp() =
        findNavController(R.id.nav_host_fragment).navigateUp()

    /**
     * The plus button keeps only one click listener, so the most recent fragment to call this
     * decides what the button does.
     */
    override fun setAddButtonClickListener(listener: View.OnClickListener) {
        plusButton.setOnClickListener(listener)
    }

    private fun setupMenu() {
        menuButton
            .setOnClickListener {
                // The menu appears with a slide-in animation, while the close button below hides
                // it at once.
                mMenu.visibility = View.VISIBLE
                val slideInBottomAnimation = AnimationUtils.loadAnimation(
                    applicationContext,
                    R.anim.slide_in_bottom
                )
                mMenu.startAnimation(slideInBottomAnimation)
            }
        findViewById<ImageButton>(R.id.close_button)
            .setOnClickListener {
                mMenu.visibility = View.GONE
            }
        findViewById<TextView>(R.id.my_info)
            .setOnClickListener {
                val intent = Intent(this, ProfileActivity::class.java)
                startActivity(intent)
            }
        findViewById<TextView>(R.id.logout_button)
            .setOnClickListener {
                // Logout clears analytics properties and the stored token before opening login in
                // a cleared task, so back cannot return to this screen.
                analytics.resetProperties()
                viewModel.deleteAuthenticationToken()
                val intent = Intent(this, LoginActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
        findViewById<TextView>(R.id.about)
            .setOnClickListener {
                val intent = Intent(this, AboutActivity::class.java)
                startActivity(intent)
            }
    }

    private fun registerDevice(){
        // The token request is asynchronous. A failed task is dropped without a message, and only
        // a successful result's token is passed to createDevice.
        FirebaseInstanceId.getInstance().instanceId
            .addOnCompleteListener(OnCompleteListener { task ->
                if (!task.isSuccessful) {
                    return@OnCompleteListener
                }

                // Get new Instance ID token
                val token = task.result!!.token
                viewModel.createDevice(token)
            })
    }


    override fun showMessage(message: String) {
        displayToast(message)
    }

    /**
     * Progress and content are always toggled together, so exactly one of them is visible.
     */
    override fun showProgress() {
        mProgressContainer.visibility = View.VISIBLE
        mContentContainer.visibility = View.GONE
    }

    override fun hideProgress() {
        mProgressContainer.visibility = View.GONE
        mContentContainer.visibility = View.VISIBLE
    }

}
