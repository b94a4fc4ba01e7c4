/*
 * Shows the appointments whose ids come in the launching intent and lets the user confirm them one
 * by one. onCreate reads the ids, passes them to MultipleNotificationsViewModel and observes its
 * states. A loading state shows the progress container, and a success state builds a
 * NotificationAdapter and sets the title count. The adapter calls back into onConfirmClick, which
 * deletes the appointment off the main thread and removes its row. When no rows remain, it returns
 * to DoctorMainActivity.
 */
package com.renmenia.knok_doctors.appointment_notification

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renmenia.knok_doctors.BaseActivity
import com.renmenia.knok_doctors.DoctorMainActivity
import com.renmenia.knok_doctors.ProgressView
import com.renmenia.knok_doctors.R
import com.renmenia.knok_doctors.bindView
import com.renmenia.knok_doctors.custom.ViewModelFactory
import com.renmenia.knok_doctors_domain.models.Appointment
import dagger.android.AndroidInjection
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class MultipleNotificationsActivity : BaseActivity(),
    ProgressView, NotificationAdapter.NotificationClickListener {

    private val mNotificationsList by bindView<RecyclerView>(R.id.notifications_list)
    private val mTitle by bindView<AppCompatTextView>(R.id.title)
    private val mProgressContainer by bindView<View>(R.id.progress_container)
    private val mContentContainer by bindView<View>(R.id.content_container)

    /**
     * Filled from the intent in onCreate; the extra must be present, because a missing list makes
     * the cast to a non-null ArrayList fail.
     */
    private var mAppointmentsIds = ArrayList<Int>()

    @Inject lateinit var viewModel: MultipleNotificationsViewModel

    @Inject lateinit var viewModelFactory: ViewModelFactory<MultipleNotificationsViewModel>

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so the lateinit fields are set before any later
        // step uses them.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_multiple_notifications)
        mAppointmentsIds = intent.getIntegerArrayListExtra(getString(R.string.appointments_ids_key)) as ArrayList<Int>
        // Replaces the injected instance with the one ViewModelProviders keeps for this activity,
        // which survives configuration changes; the fetch below still runs on every onCreate.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(MultipleNotificationsViewModel::class.java)
        viewModel.fetchAppointments(mAppointmentsIds)
        mNotificationsList.setHasFixedSize(true)
        mNotificationsList.layoutManager = LinearLayoutManager(this)
        observeStates()
    }

    private fun observeStates(){
        viewModel.states.observe(this, Observer { stateObject ->
            val isLoading = stateObject is MultipleNotificationsViewModel.MultipleNotificationsViewState.LoadingState
            // Every state except loading hides the progress first; ErrorState has no branch below,
            // so it only reveals the content container.
            if (!isLoading)
                hideProgress()
            when {
                isLoading -> showProgress()
                stateObject is MultipleNotificationsViewModel.MultipleNotificationsViewState.AppointmentsFetchedSuccess -> {
                    mNotificationsList.adapter = NotificationAdapter(this, stateObject.appointments)
                    // With three appointments, the string resource is formatted with 3.
                    mTitle.text = getString(R.string.you_have_appointments, stateObject.appointments.size)
                }
            }
        })
    }

    override fun onConfirmClick(appointment: Appointment, position: Int) {
        // The delete runs on the io scheduler. The list is updated on the main thread only after
        // the delete returns; a failed delete keeps the row and shows a message.
        Single.fromCallable { viewModel.deleteAppointment(appointment.id) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The adapter is only set in the success branch, and confirm clicks come from its
                // rows, so it exists here.
                val adapter = mNotificationsList.adapter as NotificationAdapter
                adapter.removeItem(position)
                adapter.notifyItemRemoved(position)
                // Once the last row is removed, CLEAR_TASK with NEW_TASK starts DoctorMainActivity
                // in a fresh task and drops this activity from the back stack.
                if (adapter.itemCount == 0){
                    val intent = Intent(this, DoctorMainActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                    startActivity(intent)
                }
            }, { showMessage(getString(R.string.error_generic)) })
    }

    /**
     * The progress and content containers are never visible together; hideProgress swaps them
     * back.
     */
    override fun showProgress() {
        mProgressContainer.visibility = View.VISIBLE
        mContentContainer.visibility = View.GONE
    }

    override fun hideProgress() {
        mProgressContainer.visibility = View.GONE
        mContentContainer.visibility = View.VISIBLE
    }

    override fun showMessage(message: String) {
        displayToast(message)
    }
}
