/*
 * Shows a calendar that starts at today and, under it, a child SetAvailabilityFragment for the
 * chosen day. onViewCreated binds the views, configures the calendar, and then shows the child for
 * today. Every later date pick replaces that child. Through the ProgressView interface,
 * showProgress and hideProgress swap a progress container with the content container. A page-view
 * analytics event is sent on each resume.
 */
package com.renmenia.knok_doctors.availability

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.renmenia.knok_doctors.BaseFragment
import com.renmenia.knok_doctors.ProgressView
import com.renmenia.knok_doctors.R
import com.renmenia.knok_doctors.utils.Constants
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener
import dagger.android.support.AndroidSupportInjection
import org.threeten.bp.LocalDate

class AvailabilityFragment : BaseFragment(), ProgressView  {

    private lateinit var mCalendar: MaterialCalendarView

    private lateinit var mProgress: View
    private lateinit var mContainer: View

    override fun onAttach(context: Context) {
        // Injection runs before super.onAttach, so injected members are set before the base
        // class's attach logic runs.
        AndroidSupportInjection.inject(this)
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_availability, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initViews(view)
        initCalendar()
        // The first child is created directly for today because the date preselected in
        // initCalendar does not go through the listener.
        showSetAvailabilityFragment(LocalDate.now())
    }

    private fun initViews(view: View) {
        mCalendar = view.findViewById(R.id.calendar_view)
        mProgress = view.findViewById(R.id.progress_container)
        mContainer = view.findViewById(R.id.content_container)
    }

    override fun showMessage(message: String) {
        displayToast(message)
    }

    /**
     * The two containers are always set to opposite visibility, so only the spinner or only the
     * content is on screen.
     */
    override fun showProgress() {
        mProgress.visibility = View.VISIBLE
        mContainer.visibility = View.GONE
    }

    override fun hideProgress() {
        mProgress.visibility = View.GONE
        mContainer.visibility = View.VISIBLE
    }

    private fun initCalendar() {
        mCalendar.setTileHeightDp(28)
        mCalendar.setTopbarVisible(false)

        // Each week row starts on today's weekday. For example, if today is a Wednesday, the rows
        // run from Wednesday to Tuesday. The minimum date of today keeps earlier days from being
        // selected.
        mCalendar.state().edit().setFirstDayOfWeek(CalendarDay.today().date.dayOfWeek)
                .setMinimumDate(CalendarDay.today())
                .commit()

        // This selection happens before the listener is registered below, so it does not trigger
        // showSetAvailabilityFragment.
        mCalendar.setSelectedDate(CalendarDay.today())

        mCalendar.setOnDateChangedListener(object : OnDateSelectedListener {
            override fun onDateSelected(widget: MaterialCalendarView, calendarDay: CalendarDay, selected: Boolean) {
                // The selected flag is not read, so every callback replaces the child with one for
                // that day.
                showSetAvailabilityFragment(calendarDay.date)
            }
        })
    }

    private fun showSetAvailabilityFragment(date: LocalDate) {
        // replace removes whatever child is in fragment_holder, which leaves at most one
        // SetAvailabilityFragment there. The commit is applied asynchronously.
        childFragmentManager.beginTransaction()
                .replace(R.id.fragment_holder, SetAvailabilityFragment.newInstance(date))
                .commit()
    }

    override fun onResume() {
        // The analytics event is sent before super.onResume, and it is sent again on every resume,
        // not only on the first display.
        analytics.triggerViewPageEvent(Constants.PageNames.AVAILABILITY.pageName)
        super.onResume()
    }

}
