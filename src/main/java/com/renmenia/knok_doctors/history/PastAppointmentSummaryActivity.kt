/*
 * Shows one past appointment passed in through the intent, and lets the user edit its notes and
 * attach files to it. onCreate reads the Appointment, fills the views, asks the view model for the
 * appointment's files and then observes the view model's state LiveData for the results. The notes
 * editor and the file picker are started for a result with request codes 0 and 1, and
 * onActivityResult tells the two apart by that code. A successful upload triggers a new file
 * request, so the list is reloaded after each upload.
 */
package com.renmenia.knok_doctors.history

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.renmenia.knok_doctors.BaseActivity
import com.renmenia.knok_doctors.FileAdapter
import com.renmenia.knok_doctors.R
import com.renmenia.knok_doctors.bindView
import com.renmenia.knok_doctors.custom.ViewModelFactory
import com.renmenia.knok_doctors.getPatientInfoString
import com.renmenia.knok_doctors.notes.EditNotesActivity
import com.renmenia.knok_doctors.utils.Constants
import com.renmenia.knok_doctors_domain.models.Appointment
import com.renmenia.knok_doctors_domain.models.AppointmentFile
import dagger.android.AndroidInjection
import java.util.Locale
import javax.inject.Inject

class PastAppointmentSummaryActivity : BaseActivity() {

    @Inject
    lateinit var viewModelFactory: ViewModelFactory<PastAppointmentSummaryViewModel>

    @Inject
    lateinit var viewModel: PastAppointmentSummaryViewModel
    private val mBackButton: ImageView by bindView(R.id.back_button)
    private val mPatientNameTextView: TextView by bindView(R.id.patient_name_textView)
    private val mPatientInfoTextView: TextView by bindView(R.id.patient_info_textView)
    private val mPhoneNumberTextView: TextView by bindView(R.id.phone_number_textView)
    private val mServiceTypeImageView: ImageView by bindView(R.id.service_type_imageView)
    private val mServiceTypeTextView: TextView by bindView(R.id.service_type_textView)
    private val mAddressTextView: TextView by bindView(R.id.address_textView)
    private val mDateTextView: TextView by bindView(R.id.date_textView)
    private val mTimeTextView: TextView by bindView(R.id.time_textView)
    private val mSymptomsTextView: TextView by bindView(R.id.symptoms_textView)
    private val mNotesTextView: TextView by bindView(R.id.notes_textView)
    private val mAppointmentStatusTextView: TextView by bindView(R.id.appointment_status_textView)
    private val mNotesButton: Button by bindView(R.id.notes_button)
    private val mFilesProgressBar: ProgressBar by bindView(R.id.files_progressBar)
    private val mFilesRecyclerView: RecyclerView by bindView(R.id.files_recyclerView)
    private val mNoFilesTextView: TextView by bindView(R.id.no_files_textView)
    private val mSendFileButton: Button by bindView(R.id.send_file_button)

    private lateinit var mAppointment: Appointment
    private lateinit var mFileAdapter: FileAdapter


    public override fun onCreate(savedInstanceState: Bundle?) {
        // Injection must finish before viewModelFactory is read a few lines below, otherwise the
        // lateinit access throws.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_past_appointment_summary)

        // Replaces the injected instance with one from ViewModelProviders, which is scoped to this
        // activity and is kept across configuration changes.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(PastAppointmentSummaryViewModel::class.java)

        // Throws if the extra is missing or is not an Appointment, so any caller must put a
        // serializable Appointment under this key.
        mAppointment = intent.getSerializableExtra("appointment_details") as Appointment

        // This already requests the file list, before the adapter exists. The observer that writes
        // to the adapter is only attached at the end of onCreate, after the adapter is set.
        populateViews()

        mFileAdapter = FileAdapter(emptyList(), this)
        mFilesRecyclerView.adapter = mFileAdapter

        // Any other serviceType changes nothing here, so the icon and label keep their layout
        // defaults and the address keeps whatever visibility the layout gives it.
        when (mAppointment.serviceType) {
            "on_site" -> {
                mServiceTypeImageView.setImageResource(R.drawable.home_blue)
                mServiceTypeTextView.text = getString(R.string.home_visit)
                mAddressTextView.text = mAppointment.address
                mAddressTextView.visibility = View.VISIBLE
            }
            "remote" -> {
                mServiceTypeImageView.setImageResource(R.drawable.camera_purple)
                mServiceTypeTextView.text = getString(R.string.video_call)
                mAddressTextView.visibility = View.GONE
            }
            "phone" -> {
                mServiceTypeImageView.setImageResource(R.drawable.service_type_phone)
                mServiceTypeTextView.text = getString(R.string.phone)
                mAddressTextView.visibility = View.GONE
            }
        }

        mBackButton.setOnClickListener { super.onBackPressed() }

        mSendFileButton.setOnClickListener {
            openFilePicker()
        }

        mNotesButton.setOnClickListener {
            val intent = Intent(this, EditNotesActivity::class.java)
            intent.putExtra("appointment", mAppointment)
            // Request code 0 selects the notes branch in onActivityResult.
            startActivityForResult(intent, 0)
        }

        observeViewStates()
    }

    private fun populateViews() {
        viewModel.getAppointmentFiles(mAppointment.id)
        // A null startTime gives null text, which shows as empty. "HH:mm" is 24-hour time, so a
        // quarter past two in the afternoon reads "14:15".
        mTimeTextView.text = mAppointment.startTime?.toString("HH:mm")
        // Weekday and month names follow the device locale. In English this gives, for example,
        // "Tue, 04 March".
        mDateTextView.text = mAppointment.startTime?.toString("EEE, dd MMMM", Locale.getDefault())
        mPhoneNumberTextView.text = mAppointment.patient?.phoneNumber
        mPatientNameTextView.text = mAppointment.patient?.name
        mAddressTextView.text = mAppointment.address
        // Symptoms are joined with single spaces, so ["cough", "fever"] shows as "cough fever".
        mSymptomsTextView.text = mAppointment.symptoms?.joinToString(" ")
        mPatientInfoTextView.text = getPatientInfoString(baseContext, mAppointment)

        // Both null and "" count as having no notes.
        if (mAppointment.noteContent.isNullOrEmpty()) {
            mNotesTextView.text = getString(R.string.no_notes_for_this_appointment)
            mNotesButton.text = getString(R.string.add_note)
        } else {
            mNotesTextView.text = mAppointment.noteContent
            mNotesButton.text = getString(R.string.edit_notes)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK) {
            // 0: notes editor, 1: file picker
            if (requestCode == 0) {
                // A missing "notes" extra leaves the text empty. The button label is then left as
                // it was rather than reset to "add note". The next edit starts from the new text.
                mAppointment.noteContent = data?.getStringExtra("notes")
                mNotesTextView.text = mAppointment.noteContent
                if (mNotesTextView.text.isNotEmpty()) {
                    mNotesButton.text = getString(R.string.edit_notes)
                }
            } else if (requestCode == 1) {
                val uriString = data?.dataString
                // The MIME type comes from the content resolver for the returned URI. If it cannot
                // be resolved, the upload is skipped without a message.
                val mimeType = uriString?.let { contentResolver.getType(Uri.parse(it)) }
                if (uriString != null && mimeType != null) {
                    viewModel.uploadFile(mAppointment.id, uriString, mimeType)
                }
            }
        }
        // Called for every request and result code, including cancelled results.
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun openFilePicker() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "*/*"
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        // Request code 1 selects the upload branch in onActivityResult.
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_files_prompt)), 1)
    }

    private fun observeViewStates() {
        // The observer is tied to this activity's lifecycle, so it only gets states while the
        // activity is started and is removed when the activity is destroyed.
        viewModel.state.observe(this, Observer<PastAppointmentSummaryViewModel.PastAppointmentSummaryViewState> { state ->
            when (state) {
                is PastAppointmentSummaryViewModel.PastAppointmentSummaryViewState.GetFilesSuccessState -> {
                    updateSharedFiles(state.fileList)
                    mFilesRecyclerView.visibility = View.VISIBLE
                    mFilesProgressBar.visibility = View.GONE
                }
                is PastAppointmentSummaryViewModel.PastAppointmentSummaryViewState.FilesLoadingState -> {
                    mFilesProgressBar.visibility = View.VISIBLE
                    mFilesRecyclerView.visibility = View.GONE
                }
                is PastAppointmentSummaryViewModel.PastAppointmentSummaryViewState.FileUploadedSuccessState -> {
                    // No views change here. The fresh file request produces the states that update
                    // the list.
                    viewModel.getAppointmentFiles(mAppointment.id)
                }
                is PastAppointmentSummaryViewModel.PastAppointmentSummaryViewState.ErrorState -> {
                    showMessage(state.message)
                    // On error the list is shown again with whatever data the adapter last had,
                    // and the spinner is hidden.
                    mFilesRecyclerView.visibility = View.VISIBLE
                    mFilesProgressBar.visibility = View.GONE
                }
            }
        })
    }

    private fun updateSharedFiles(fileList: List<AppointmentFile>) {
        // Only the empty message is toggled here. The list's visibility is set by the caller.
        if (fileList.isEmpty()) {
            mNoFilesTextView.visibility = View.VISIBLE
        } else {
            mNoFilesTextView.visibility = View.GONE
        }
        mFileAdapter.setData(fileList)
    }

    fun showMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    override fun onResume() {
        // Runs on every resume, so the page event fires again when returning from the notes editor
        // or the file picker.
        analytics.triggerViewPageEvent(Constants.PageNames.APPOINTMENT_DETAILS.pageName)
        super.onResume()
    }
}
