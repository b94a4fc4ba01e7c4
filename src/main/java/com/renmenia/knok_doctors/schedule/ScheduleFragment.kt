/*
 * Shows a doctor's schedule screen: an availability banner, a calendar that switches between week
 * and month modes, and a paged list of appointments for the selected day. Dagger injects the view
 * model factory in onAttach, and the fragment then obtains its ScheduleViewModel. onViewCreated
 * binds the views and subscribes to two LiveData streams. The state stream drives the availability
 * banner and two separate progress areas. The appointmentPagedList stream feeds the card adapter
 * and the empty-state text. Each onResume, and each date the user picks, asks the view model for
 * fresh availability or appointments, and the results come back through those observers.
 */
package com.renmenia.knok_doctors.schedule

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout
import com.renmenia.knok_doctors.AppointmentsCardAdapter
import com.renmenia.knok_doctors.BaseFragment
import com.renmenia.knok_doctors.ProgressView
import com.renmenia.knok_doctors.R
import com.renmenia.knok_doctors.custom.ViewModelFactory
import com.renmenia.knok_doctors.utils.Constants
import com.renmenia.knok_doctors_domain.models.Appointment
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.CalendarMode
import com.prolificinteractive.materialcalendarview.MaterialCalendarView

import dagger.android.support.AndroidSupportInjection


import javax.inject.Inject


/**
 * Acts as the ProgressView that the observers drive and as the click target for appointment cards
 * in the adapter.
 */
class ScheduleFragment : BaseFragment(), ProgressView, AppointmentsCardAdapter.AppointmentCardClickListener {

    private lateinit var mContentContainer: View
    private lateinit var mProgressContainer: View
    private lateinit var mProgress: View
    private lateinit var mDoctorStatusAvailableLayout: LinearLayout
    private lateinit var mDoctorStatusLayout: LinearLayout
    private lateinit var mCalendar: MaterialCalendarView
    private lateinit var mTabLayout: TabLayout
    private lateinit var mAppointmentsRecyclerView: RecyclerView
    private lateinit var mAppointmentProgressContainer: View
    private lateinit var mAppointmentContainer: View
    // View is displayed when there are no appointments scheduled
    private lateinit var mEmptyStateText: AppCompatTextView

    /**
     * Field injection fills this first, but onAttach then overwrites it with the instance returned
     * by ViewModelProviders.
     */
    @Inject
    lateinit var viewModel: ScheduleViewModel
    @Inject
    lateinit var viewModelFactory: ViewModelFactory<ScheduleViewModel>

    /**
     * Built once per fragment instance with this fragment as its click listener, so it is reused
     * when the view is recreated.
     */
    private var mScheduledAppointmentsCardAdapter = AppointmentsCardAdapter(this)


    override fun onAttach(context: Context) {
        // Injection must run before the provider call below, because that call reads
        // viewModelFactory, which is null until injection.
        AndroidSupportInjection.inject(this)
        super.onAttach(context)
        // ViewModelProviders scopes the view model to this fragment, so the same instance comes
        // back across configuration changes.
        viewModel = ViewModelProviders.of(
                this,
                viewModelFactory
        ).get(ScheduleViewModel::class.java)
    }


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_schedule, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Views must be bound before observeViewStates, because the state observer writes to them
        // as soon as a value arrives.
        initializeViews(view)
        observeViewStates()
    }

    override fun onResume() {
        super.onResume()
        analytics.triggerViewPageEvent(Constants.PageNames.AGENDA.pageName)
        // Runs on every resume, so coming back from the availability screen refreshes the banner.
        viewModel.checkIfDoctorIsCurrentlyAvailable()
        // Reloads appointments for whatever date the calendar currently holds, which is today on
        // first display.
        getAppointmentsForDate()
    }

    private fun observeViewStates() {
        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, so it
        // never touches stale views.
        viewModel.state.observe(viewLifecycleOwner, Observer {
            when (it) {
                is ScheduleViewModel.ScheduleViewState.LoadingState -> showProgress()
                is ScheduleViewModel.ScheduleViewState.GetDoctorAvailabilitySuccess -> {
                    hideProgress()
                    // Exactly one of the two status layouts is visible at a time.
                    if (it.isDoctorAvailable) {
                        mDoctorStatusAvailableLayout.visibility = View.VISIBLE
                        mDoctorStatusLayout.visibility = View.GONE
                    } else {
                        mDoctorStatusLayout.visibility = View.VISIBLE
                        mDoctorStatusAvailableLayout.visibility = View.GONE
                    }
                }
                is ScheduleViewModel.ScheduleViewState.ErrorState -> {
                    hideProgress()
                    // Both progress areas are hidden because the error may come from either the
                    // availability request or the appointments request.
                    hideAppointmentProgress()
                    showMessage(it.message)
                }
                is ScheduleViewModel.ScheduleViewState.AppointmentsLoadingState -> {
                    showAppointmentProgress()
                }
                is ScheduleViewModel.ScheduleViewState.GetAppointmentsForDateSuccess -> {
                    // Only the spinner is cleared here; the list itself arrives separately through
                    // appointmentPagedList.
                    hideAppointmentProgress()
                }
            }
        })
    }

    private fun initializeViews(view: View) {
        mDoctorStatusLayout = view.findViewById(R.id.doctor_status_layout)
        mTabLayout = view.findViewById(R.id.schedule_tab_layout)
        mContentContainer = view.findViewById(R.id.content_container)
        mProgressContainer = view.findViewById(R.id.progress_container)
        mDoctorStatusAvailableLayout = view.findViewById(R.id.doctor_status_available_layout)
        mCalendar = view.findViewById(R.id.calendar_view)
        mProgress = view.findViewById(R.id.progress_container)
        mAppointmentsRecyclerView = view.findViewById(R.id.appointment_cards_rv)
        mAppointmentProgressContainer = view.findViewById(R.id.appointment_progress_container)
        mAppointmentContainer = view.findViewById(R.id.appointments_container)
        mEmptyStateText = view.findViewById(R.id.empty_state_text)

        setUpCalendar()
        initRecyclerView()

        // This layout is the one shown when the doctor is not available, and tapping it opens the
        // availability screen.
        mDoctorStatusLayout.setOnClickListener {
            Navigation.findNavController(host as Activity, R.id.nav_host_fragment)
                    .navigate(R.id.availabilityFragment)
        }
        mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The match is on the localized tab label, so any tab whose text is not the week
                // string falls into month mode.
                if(tab?.text == getString(R.string.week)){
                    mCalendar.state().edit().setCalendarDisplayMode(CalendarMode.WEEKS).commit()
                    mCalendar.setTopbarVisible(false)
                } else{
                    mCalendar.state().edit().setCalendarDisplayMode(CalendarMode.MONTHS).commit()
                    mCalendar.setTopbarVisible(true)
                }

            }
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

        })
    }

    private fun initRecyclerView() {
        viewModel.appointmentPagedList
            .observe(viewLifecycleOwner, Observer {
               mScheduledAppointmentsCardAdapter.submitList(it)
                // An empty page list hides the recycler and shows mEmptyStateText instead.
                showEmptyList(it.size == 0)
            })

        mAppointmentsRecyclerView.adapter = mScheduledAppointmentsCardAdapter
        val decoration = DividerItemDecoration(mAppointmentsRecyclerView.context, DividerItemDecoration.VERTICAL)
        val drawable =
            ContextCompat.getDrawable(mAppointmentsRecyclerView.context, R.drawable.white_rectangle_separator)
        // If the drawable cannot be loaded, the decoration keeps its default divider.
        drawable?.let {
            decoration.setDrawable(it)
        }
        mAppointmentsRecyclerView.addItemDecoration(decoration)
    }

    private fun setUpCalendar(){
        mCalendar.setTileHeightDp(28)
        mCalendar.setTopbarVisible(false)
        // Starting the week on today's weekday makes week mode open with today first, and the
        // minimum date blocks selection of past days.
        mCalendar.state().edit()
            .setFirstDayOfWeek(CalendarDay.today().date.dayOfWeek)
            .setMinimumDate(CalendarDay.today())
            .commit()

        // Preselecting today gives the first onResume fetch a date to send.
        mCalendar.selectedDate = CalendarDay.today()
        //Get Appointments for selected date
        mCalendar.setOnDateChangedListener { widget, date, selected ->
            getAppointmentsForDate()
        }
    }

    private fun getAppointmentsForDate(){
        // Sends the string form of the selected CalendarDay, so the view model has to parse that
        // same form.
        viewModel.getAppointmentsForDate(mCalendar.selectedDate.toString())
    }

    private fun showEmptyList(show: Boolean){
        if(show){
            mEmptyStateText.visibility = View.VISIBLE
            mAppointmentsRecyclerView.visibility = View.GONE
        } else{
            mEmptyStateText.visibility = View.GONE
            mAppointmentsRecyclerView.visibility = View.VISIBLE
        }
    }

    /**
     * The main progress view replaces the entire content container, including the calendar and the
     * banner.
     */
    override fun showProgress() {
        mProgressContainer.visibility = View.VISIBLE
        mContentContainer.visibility = View.GONE
    }
    /**
     * This progress swaps out only the appointment area, so the calendar and the status banner
     * stay usable while a date loads.
     */
    private fun showAppointmentProgress(){
        mAppointmentProgressContainer.visibility = View.VISIBLE
        mAppointmentContainer.visibility = View.GONE
    }
    private fun hideAppointmentProgress(){
        mAppointmentProgressContainer.visibility = View.GONE
        mAppointmentContainer.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        mProgressContainer.visibility = View.GONE
        mContentContainer.visibility = View.VISIBLE
    }

    override fun showMessage(message: String) {
        // Every message, including error messages from ErrorState, is shown as a toast through the
        // base fragment helper.
        displayToast(message)
    }

    /**
     * Opens the appointment summary screen for the tapped card, passing the whole Appointment as
     * an intent extra.
     */
    override fun onAppointmentCardClick(appointment: Appointment) {
        val intent = Intent(context, ScheduledAppointmentSummaryActivity::class.java).apply {
            // The receiving activity must read the same "appointment_details" key.
            putExtra("appointment_details", appointment)
        }
        startActivity(intent)
    }
}
