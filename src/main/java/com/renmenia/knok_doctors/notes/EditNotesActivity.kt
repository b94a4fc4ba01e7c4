/*
 * Screen where the note of an appointment is edited and saved. onCreate reads the appointment from
 * the intent, fills the text field with its note, tints the status bar, toolbar and buttons by
 * service type, and sends the text to the ViewModel's update when save is pressed. The ViewModel's
 * state then drives the screen: loading swaps the content for a progress view, an error shows a
 * toast, and success either restarts the launcher in a fresh task or returns the edited text to
 * the caller.
 */
package com.renmenia.knok_doctors.notes

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.renmenia.knok_doctors.BaseActivity
import com.renmenia.knok_doctors.ProgressView
import com.renmenia.knok_doctors.R
import com.renmenia.knok_doctors.bindView
import com.renmenia.knok_doctors.custom.ViewModelFactory
import com.renmenia.knok_doctors.launcher.LauncherActivity
import com.renmenia.knok_doctors.utils.Constants
import com.renmenia.knok_doctors_domain.models.Appointment
import dagger.android.AndroidInjection
import javax.inject.Inject

class EditNotesActivity : BaseActivity(), ProgressView {

  private val mNotesEditText: EditText by bindView(R.id.notes_et)
  private val mBackButton: ImageView by bindView(R.id.back_button)
  private val mCancelButton: Button by bindView(R.id.cancel_button)
  private val mSaveButton: Button by bindView(R.id.save_notes_button)
  private val mContentContainer: View by bindView(R.id.content_container)
  private val mProgressContainer: View by bindView(R.id.progress_container)
  /**
   * Set from the from_finished_appointment extra; on success it decides between restarting at the
   * launcher and returning a result to the caller.
   */
  private var fromFinishedAppointmentScreen = false

  @Inject
  lateinit var viewModel: EditNoteViewModel

  @Inject
  lateinit var viewModelFactory: ViewModelFactory<EditNoteViewModel>

  override fun onCreate(savedInstanceState: Bundle?) {
    // Injection comes before super.onCreate, as dagger-android expects, so viewModel and
    // viewModelFactory are set before anything uses them.
    AndroidInjection.inject(this)
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_edit_notes)
    // Without the appointment extra the field stays empty, the colours stay as the layout defines
    // them and save gets no listener, so nothing can be saved; a service type other than remote or
    // on_site also keeps the default colours.
    if (intent.hasExtra("appointment")) {
      val appointment = intent.getSerializableExtra("appointment") as Appointment
      mNotesEditText.setText(appointment.noteContent)
      // Tint the screen by the appointment's service type
      when (appointment.serviceType) {
        "remote" -> {
          // The status bar colour can only be set from Lollipop on, so older versions keep the
          // default.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(applicationContext, R.color.video_call)
          }
          findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(
              ContextCompat.getColor(
                  applicationContext, R.color.video_call
              )
          )
          mSaveButton.background = ContextCompat.getDrawable(applicationContext, R.drawable.ripple_purple_button)
          mCancelButton.background =
              ContextCompat.getDrawable(applicationContext, R.drawable.ripple_transparent_border_purple)
          mCancelButton.setTextColor(ContextCompat.getColor(applicationContext, R.color.video_call))
        }
        "on_site" -> {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(applicationContext, R.color.home_appointment)
          }
          findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(
              ContextCompat.getColor(
                  applicationContext, R.color.home_appointment
              )
          )
          mSaveButton.background = ContextCompat.getDrawable(applicationContext, R.drawable.ripple_orange_button)
          mCancelButton.background =
              ContextCompat.getDrawable(applicationContext, R.drawable.ripple_transparent_border_orange)
          mCancelButton.setTextColor(ContextCompat.getColor(applicationContext, R.color.home_appointment))
        }
      }
      mSaveButton.setOnClickListener {
        viewModel.update(appointment.id, mNotesEditText.text.toString())
      }
    }

    if (intent.hasExtra("from_finished_appointment")) {
      this.fromFinishedAppointmentScreen = intent.getBooleanExtra("from_finished_appointment", false)
    }

    // The injected instance is replaced by the one kept in the activity's ViewModel store, created
    // through the factory, so it survives configuration changes along with any update in flight.
    viewModel = ViewModelProviders.of(
        this,
        viewModelFactory
    ).get(
        EditNoteViewModel::class.java
    )
    viewModel.state.observe(
        this,
        Observer {
          val isLoading = it is EditNoteViewModel.EditNoteViewState.LoadingState
          // Every state other than loading restores the content before it is handled.
          if (!isLoading) hideProgress()
          when {
            isLoading -> showProgress()
            it is EditNoteViewModel.EditNoteViewState.ErrorState -> showMessage(it.message)

            it is EditNoteViewModel.EditNoteViewState.SuccessState -> {
              analytics.triggerSendAppointmentNotesEvent()
              showMessage(getString(R.string.edit_note_updated_success))
              if (fromFinishedAppointmentScreen) {
                val intent = Intent(this@EditNotesActivity, LauncherActivity::class.java)
                // Clearing the task removes this screen and all beneath it, leaving the launcher
                // as the only activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
              } else {
                // Here intent is the activity's own launch intent; the edited text is added to it
                // as the notes extra and handed back as the result.
                intent.putExtra("notes", mNotesEditText.text.toString())
                setResult(
                    RESULT_OK, intent
                )
                finish()
              }
            }
          }
        }
    )
    // Cancel finishes without setting a result, so the caller receives RESULT_CANCELED.
    mCancelButton.setOnClickListener { finish() }
    // Back behaves like the system back press.
    mBackButton.setOnClickListener { super.onBackPressed() }
  }

  override fun showProgress() {
    mContentContainer.visibility = View.GONE
    mProgressContainer.visibility = View.VISIBLE
  }

  override fun hideProgress() {
    mProgressContainer.visibility = View.GONE
    mContentContainer.visibility = View.VISIBLE
  }

  override fun showMessage(message: String) {
    displayToast(message)
  }

  override fun onResume() {
    analytics.triggerViewPageEvent(Constants.PageNames.APPOINTMENT_NOTES.pageName)
    super.onResume()
  }
}
