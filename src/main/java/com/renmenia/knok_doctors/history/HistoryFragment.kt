/*
 * Shows the appointments of type "history" for the day picked in a calendar, with week and month
 * tabs switching how the calendar is drawn. Picking a date, and every resume, asks
 * HistoryViewModel to load that day. The fragment watches two of its LiveData: the paged
 * appointment list feeds the card adapter and the empty-list label, and the view states swap the
 * progress container with the content and toast errors. The view model is set in onAttach, before
 * onViewCreated binds the views and adds those observers. Tapping a card opens
 * PastAppointmentSummaryActivity with that appointment.
 */
package com.renmenia.knok_doctors.history

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.paging.PagedList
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

class HistoryFragment : BaseFragment(), AppointmentsCardAdapter.AppointmentCardClickListener,
    ProgressView {

    private lateinit var mCalendarView: MaterialCalendarView
    private lateinit var mAppointmentsRecyclerView: RecyclerView
    private lateinit var mTabLayout: TabLayout
    private lateinit var mContentContainerView: View
    private lateinit var mProgressBar: View
    private lateinit var mEmptyListTextView: TextView

    /**
     * Built when the fragment is created, with this fragment as its click listener, so it outlives
     * a destroyed and recreated view.
     */
    private var mHistoryAdapter = AppointmentsCardAdapter(this)

    private lateinit var rootView: View

    @Inject
    lateinit var viewModelFactory: ViewModelFactory<HistoryViewModel>

    @Inject
    lateinit var viewModel: HistoryViewModel

    override fun onAttach(context: Context) {
        // Injection runs before super.onAttach so the injected fields are set before any other
        // lifecycle work.
        AndroidSupportInjection.inject(this)
        super.onAttach(context)
        // Replaces the injected instance with one from ViewModelProviders, built by the injected
        // factory and scoped to this fragment, so the same view model is kept across configuration
        // changes.
        viewModel =
            ViewModelProviders.of(this, viewModelFactory).get(HistoryViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_history, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initializeViews(view)
        observeViewStates()
    }

    override fun onResume() {
        // Reloads the selected date on every resume, so coming back from the summary screen
        // fetches it again.
        getAppointmentsForDate()
        analytics.triggerViewPageEvent(Constants.PageNames.HISTORY.pageName)
        super.onResume()
    }

    private fun initializeViews(view: View) {
        mTabLayout = view.findViewById(R.id.calendar_tab_layout)
        mCalendarView = view.findViewById(R.id.calendar_view)
        mContentContainerView = view.findViewById(R.id.content_container)
        mAppointmentsRecyclerView = view.findViewById(R.id.appointment_cards_rv)
        mProgressBar = view.findViewById(R.id.progress_container)
        mEmptyListTextView = view.findViewById(R.id.emptyList)

        initCalendar()
        initRecyclerView()

        mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
                //Do nothing
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                //Do nothing
            }

            // Compares the tab label with the week string; any other tab, or a null tab, falls
            // through to month mode with the top bar shown.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab?.text == getString(R.string.week)) {
                    mCalendarView.state().edit()
                        .setCalendarDisplayMode(CalendarMode.WEEKS).commit()
                    mCalendarView.setTopbarVisible(false)
                } else {
                    mCalendarView.state().edit()
                        .setCalendarDisplayMode(CalendarMode.MONTHS).commit()
                    mCalendarView.setTopbarVisible(true)
                }
            }
        })
    }

    private fun initRecyclerView() {
        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, so a
        // recreated view does not add a second one.
        viewModel.appointmentPagedList.observe(viewLifecycleOwner,
            Observer<PagedList<Appointment>> { appointments ->
                mHistoryAdapter.submitList(appointments)
                // A list with zero items hides the list and shows the empty label instead.
                showEmptyList(appointments.size == 0)
            })
        mAppointmentsRecyclerView.adapter = mHistoryAdapter
        val dividerItemDecoration =
            DividerItemDecoration(
                mAppointmentsRecyclerView.context,
                DividerItemDecoration.VERTICAL
            )
        val drawable = ContextCompat.getDrawable(
            mAppointmentsRecyclerView.context,
            R.drawable.white_rectangle_separator
        )
        // getDrawable can return null; the decoration then keeps its default divider.
        if (drawable != null) {
            dividerItemDecoration.setDrawable(drawable)
        }
        mAppointmentsRecyclerView.addItemDecoration(dividerItemDecoration)
    }

    private fun showEmptyList(show: Boolean) {
        if (show) {
            mEmptyListTextView.visibility = View.VISIBLE
            mAppointmentsRecyclerView.visibility = View.GONE
        } else {
            mEmptyListTextView.visibility = View.GONE
            mAppointmentsRecyclerView.visibility = View.VISIBLE
        }
    }

    private fun initCalendar() {
        // 28 dp keeps each calendar row short.
        mCalendarView.setTileHeightDp(28)
        mCalendarView.setTopbarVisible(false)
        mCalendarView.state().edit()
            .setFirstDayOfWeek(CalendarDay.today().date.dayOfWeek).commit()
        // Selecting today here means the first load, from onResume, asks for today.
        mCalendarView.selectedDate = CalendarDay.today()
        // Every date change starts a new load for the newly selected date.
        mCalendarView.setOnDateChangedListener { _, _, _ ->
            getAppointmentsForDate()
        }
    }

    private fun getAppointmentsForDate() {
        // The selected date goes to the view model as its string form, which it uses as both the
        // start and the end date.
        viewModel.getAppointmentsForDate("${mCalendarView.selectedDate}")
    }

    private fun observeViewStates() {
        // Loading covers the content with the progress view; an error hides it and toasts the
        // message; success only hides it, because the list itself comes through
        // appointmentPagedList.
        viewModel.states.observe(viewLifecycleOwner,
            Observer<HistoryViewModel.HistoryViewState> { historyViewState ->
                if (historyViewState is HistoryViewModel.HistoryViewState.LoadingState) {
                    showProgress()
                } else if (historyViewState is HistoryViewModel.HistoryViewState.ErrorState) {
                    hideProgress()
                    showMessage(historyViewState.message)
                } else if (historyViewState is HistoryViewModel.HistoryViewState.GetAppointmentsHistorySuccess) {
                    hideProgress()
                }
            }
        )
    }

    override fun onAppointmentCardClick(appointment: Appointment) {
        val intent = Intent(context, PastAppointmentSummaryActivity::class.java)
        // The receiving activity must read the same "appointment_details" key.
        intent.putExtra("appointment_details", appointment)
        startActivity(intent)
    }

    override fun showMessage(message: String) {
        displayToast(message)
    }

    /**
     * showProgress and hideProgress keep the progress container and the content in opposite
     * visibility.
     */
    override fun showProgress() {
        mProgressBar.visibility = View.VISIBLE
        mContentContainerView.visibility = View.GONE
    }

    override fun hideProgress() {
        mProgressBar.visibility = View.GONE
        mContentContainerView.visibility = View.VISIBLE
    }
}
