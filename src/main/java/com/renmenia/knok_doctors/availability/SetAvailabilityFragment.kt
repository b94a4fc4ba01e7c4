/*
 * Shows, adds and removes availability slots for one date, which arrives as a threetenbp LocalDate
 * in the arguments and is held as a Joda LocalDate. onAttach injects dependencies, gets the view
 * model and reads the host and the date. onCreate then links the host's add button to the slot
 * form, and onViewCreated binds views, applies feature flags, wires listeners, starts observing
 * view model state and requests the date's slots. Each state picks which of three panels is
 * visible (empty message, slot list or form), and the created and removed states trigger a fresh
 * load for the same date. The lifecycle order matters because onCreate uses mCallback from
 * onAttach and initViews uses appSettingsProvider from onCreate.
 */
package com.renmenia.knok_doctors.availability

import android.app.TimePickerDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.TimePicker
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.renmenia.knok_doctors.AppSettingsFlagProvider
import com.renmenia.knok_doctors.BaseFragment
import com.renmenia.knok_doctors.ProgressView
import com.renmenia.knok_doctors.R
import com.renmenia.knok_doctors.custom.CheckableLinearLayout
import com.renmenia.knok_doctors.custom.ViewModelFactory
import com.renmenia.knok_doctors.utils.Constants
import com.renmenia.knok_doctors.dayOfMonthAsString
import com.renmenia.knok_doctors.month
import com.renmenia.knok_doctors.shortenedDayOfTheWeek
import com.renmenia.knok_doctors_domain.models.Slot
import com.renmenia.knok_doctors_domain.models.appSettingsFlags.AppSettingsFlags
import dagger.android.support.AndroidSupportInjection
import java.util.Locale
import javax.inject.Inject
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.LocalDate
import org.joda.time.LocalTime
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter
import org.joda.time.format.ISODateTimeFormat

class SetAvailabilityFragment : BaseFragment(), ProgressView {

   @Inject
   lateinit var viewModelFactory: ViewModelFactory<SetAvailabilityViewModel>

   /**
    * Field injection fills this, but onAttach then replaces it with the instance
    * ViewModelProviders returns for this fragment, and every observer and call uses that instance.
    */
   @Inject
   lateinit var viewModel: SetAvailabilityViewModel

   /**
    * Set once in onAttach. It is used for the header text, as the query key (Joda
    * LocalDate.toString gives ISO yyyy-MM-dd) and as the date that picked times are stamped onto.
    */
   private lateinit var mSelectedDate: LocalDate
   private lateinit var mStartTimeEditText: EditText
   private lateinit var mEndTimeEditText: EditText
   private lateinit var mHomeCheckBox: CheckableLinearLayout
   private lateinit var mVideoCheckBox: CheckableLinearLayout
   private lateinit var mWhatTypeOfAppointmentTextView: TextView
   private lateinit var mAddWorkTimeButton: Button
   private lateinit var mSlotContainerLinearLayout: LinearLayout
   /**
    * Form with the time fields, type toggles and add button. It is hidden when slots are listed or
    * empty and shown by showCreateSlotForm.
    */
   private lateinit var mSlotFormContainerLinearLayout: LinearLayout
   private lateinit var mTapToSelectAvailabilityLayout: LinearLayout
   private lateinit var mEmptyAvailabilityLayout: LinearLayout
   private lateinit var mProgress: View
   private lateinit var mContainer: LinearLayout
   private lateinit var mDateTextView: TextView

   private lateinit var appSettingsProvider: AppSettingsFlagProvider
   /**
    * The host activity, cast in onAttach. A host that does not implement AddSlotListener causes a
    * ClassCastException there.
    */
   private lateinit var mCallback: AddSlotListener

   /**
    * 24-hour pattern that matches the "%02d:%02d" text written by the time picker, so every picked
    * value parses back.
    */
   private val dateTimeFormatter: DateTimeFormatter = DateTimeFormat.forPattern("HH:mm")

   override fun onAttach(context: Context) {
      // Injection must run before the viewModelFactory field is read two lines below.
      AndroidSupportInjection.inject(this)
      super.onAttach(context)
      viewModel = ViewModelProviders.of(this@SetAvailabilityFragment, viewModelFactory)
         .get(SetAvailabilityViewModel::class.java)
      mCallback = host as AddSlotListener
      // Throws if the fragment was built without newInstance, because the key "current_date" and
      // the threetenbp type must both match.
      val currentDate =
         arguments!!.getSerializable("current_date") as org.threeten.bp.LocalDate
      // Copies year, month and day from the threetenbp date into a Joda LocalDate, since the rest
      // of the class uses Joda.
      this@SetAvailabilityFragment.mSelectedDate =
         LocalDate()
            .withYear(currentDate.year)
            .withMonthOfYear(currentDate.monthValue)
            .withDayOfMonth(currentDate.dayOfMonth)
   }

   override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)
      // Must be assigned here, because initViews in onViewCreated reads the flags through it.
      this.appSettingsProvider = AppSettingsFlagProvider(requireActivity().applicationContext)
      // The host's own add button opens the slot form. This relies on mCallback having been set in
      // onAttach.
      this.mCallback.setAddButtonClickListener(object : View.OnClickListener {
         override fun onClick(v: View?) {
            showCreateSlotForm()
         }
      })
   }

   override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
   ): View? {
      return inflater.inflate(
         R.layout.fragment_set_availability,
         container, false
      )
   }

   override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
      this.initViews(view)
      if (!this.appSettingsProvider.isFeatureEnabled(AppSettingsFlags.APPOINTMENT_TYPE_HOME)) {
         mHomeCheckBox.visibility = View.GONE
      }
      // Video stays visible only when both the appointment-type flag and the video call feature
      // flag are on.
      if (!this.appSettingsProvider.isFeatureEnabled(AppSettingsFlags.APPOINTMENT_TYPE_VIDEO) ||
         !this.appSettingsProvider.isFeatureEnabled(AppSettingsFlags.VIDEO_CALL_FEATURE)
      ) {
         mVideoCheckBox.visibility = View.GONE
      }
      val headerString =
         String.format(
            getString(R.string.availability_display_date),
            mSelectedDate.shortenedDayOfTheWeek, mSelectedDate.month, mSelectedDate.dayOfMonthAsString
         )

      mDateTextView.text = headerString

      mStartTimeEditText.setOnClickListener(
         object : View.OnClickListener {
            override fun onClick(v: View?) {
               // The picker always opens at the current time, not at the value already in the
               // field.
               val time = LocalTime.now()
               showTimePicker(time, mStartTimeEditText)
            }
         }
      )
      mEndTimeEditText.setOnClickListener(
         object : View.OnClickListener {
            override fun onClick(v: View?) {
               val time = LocalTime.now()
               showTimePicker(time, mEndTimeEditText)
            }
         }
      )
      mTapToSelectAvailabilityLayout.setOnClickListener(
         object : View.OnClickListener {
            override fun onClick(v: View?) {
               showCreateSlotForm()
            }
         }
      )
      mAddWorkTimeButton.setOnClickListener(
         object : View.OnClickListener {
            override fun onClick(v: View?) {
               // Video maps to "remote" and home to "on_site". createSlotView tests for the same
               // strings when choosing icons.
               val appointmentTypes = ArrayList<String>()
               if (mVideoCheckBox.isChecked()) {
                  appointmentTypes.add("remote")
               }
               if (mHomeCheckBox.isChecked()) {
                  appointmentTypes.add("on_site")
               }
               val start = mStartTimeEditText.getText().toString()
               val end = mEndTimeEditText.getText().toString()
               // A slot needs at least one appointment type and both times; otherwise a toast is
               // shown and nothing is sent.
               if ((appointmentTypes.isEmpty() || start.isBlank()) || end.isBlank()) {
                  displayToast(getString(R.string.error_missing_parameters))
                  return
               }
               val startTime =
                  createDateTime(start)
               val endTime =
                  createDateTime(end)
               // Only a strictly earlier end is rejected. For example, 10:00 to 09:30 fails, while
               // 10:00 to 10:00 passes.
               if (endTime.isBefore(startTime)) {
                  displayToast(getString(R.string.error_start_and_end_time))
                  return
               }
               // Both times are sent as Joda ISO 8601 text with the default zone's offset. The
               // result comes back as a state on the observer.
               viewModel.createSlot(
                  appointmentTypes,
                  startTime.toString(),
                  endTime.toString()
               )
            }
         }
      )
      // Clicks are handled here by toggling, so the checked state flips on each tap.
      mHomeCheckBox.setOnClickListener(object : View.OnClickListener {
         override fun onClick(v: View?) {
            mHomeCheckBox.toggle()
         }
      })
      mVideoCheckBox.setOnClickListener(object : View.OnClickListener {
         override fun onClick(v: View?) {
            mVideoCheckBox.toggle()
         }
      })
      observeViewStates()
      // Loads slots for the selected date. Loading, list, empty or error states then drive the UI
      // through observeViewStates.
      viewModel.getDoctorAvailability(mSelectedDate.toString())
   }

   override fun onResume() {
      this.analytics.triggerViewPageEvent(Constants.PageNames.SET_AVAILABILITY.pageName)
      super.onResume()
   }

   /**
    * Parses "HH:mm" (Joda throws on other text), builds that time today in the default zone, then
    * swaps in mSelectedDate. For example, "09:05" becomes 09:05 on the selected date.
    */
   private fun createDateTime(time: String): DateTime {
      val dateTimeToday =
         dateTimeFormatter.parseLocalTime(time).toDateTimeToday(DateTimeZone.getDefault())

      return dateTimeToday.withDate(this.mSelectedDate)
   }

   private fun showTimePicker(time: LocalTime, editText: EditText) {
      // The final true argument shows the dialog in 24-hour mode, matching the HH:mm pattern.
      TimePickerDialog(
         activity as Context,
         R.style.TimePickerTheme,
         object : TimePickerDialog.OnTimeSetListener {
            override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
               // "%02d:%02d" yields the same "HH:mm" shape that dateTimeFormatter parses, e.g. 9
               // and 5 become "09:05". Locale.US keeps the digits ASCII whatever the device locale.
               editText.setText(
                  String.format(Locale.US, "%02d:%02d", hourOfDay, minute)
               )
            }
         }, time.getHourOfDay(),
         time.getMinuteOfHour(), true
      ).show()
   }

   private fun observeViewStates() {

      // Observing with viewLifecycleOwner stops updates once the view is destroyed, so the view
      // fields are not touched after that.
      viewModel.state.observe(
         viewLifecycleOwner,
         object : Observer<SetAvailabilityViewModel.SetAvailabilityViewState> {

            override fun onChanged(t: SetAvailabilityViewModel.SetAvailabilityViewState?) {
               if (t is SetAvailabilityViewModel.SetAvailabilityViewState.LoadingState) {
                  showProgress()
               } else if (t is SetAvailabilityViewModel.SetAvailabilityViewState.EmptySlotListViewState) {
                  // Old cards are cleared so that a list that just lost its last slot does not
                  // keep showing it.
                  mSlotContainerLinearLayout.removeAllViews()
                  hideProgress()
                  mEmptyAvailabilityLayout.visibility = View.VISIBLE

                  mSlotContainerLinearLayout.visibility = View.GONE
                  mSlotFormContainerLinearLayout.visibility = View.GONE
               } else if (t is SetAvailabilityViewModel.SetAvailabilityViewState.HasSlotsViewState) {
                  hideProgress()
                  mEmptyAvailabilityLayout.visibility = View.GONE
                  // The form is hidden whenever slots arrive, so after a successful create the
                  // form closes once the reload finishes.
                  mSlotFormContainerLinearLayout.visibility = View.GONE
                  mSlotContainerLinearLayout.visibility = View.VISIBLE
                  showAvailabilitySlots(t.slots)
               } else if (t is SetAvailabilityViewModel.SetAvailabilityViewState.SlotRemovedViewState) {
                  //after deletion refresh slots for the current date
                  viewModel.getDoctorAvailability(
                     mSelectedDate.toString()
                  )
               } else if (t is SetAvailabilityViewModel.SetAvailabilityViewState.SlotCreatedSuccessViewState) {
                  // As with removal, the list is reloaded for the same date so the new slot
                  // appears.
                  viewModel.getDoctorAvailability(
                     mSelectedDate.toString()
                  )
               } else if (t is SetAvailabilityViewModel.SetAvailabilityViewState.ErrorState) {
                  // On error only the progress is hidden and a toast shown. Panel visibility stays
                  // as it was.
                  hideProgress()
                  showMessage(t.message)
               }
            }
         }
      )
   }

   override fun showMessage(message: String) {
      this.displayToast(message)
   }

   private fun initViews(view: View) {
      this.mStartTimeEditText = view.findViewById(R.id.schedule_start_time_et)
      this.mEndTimeEditText = view.findViewById(R.id.schedule_end_time_et)
      this.mHomeCheckBox = view.findViewById(R.id.home_visit_radio)
      this.mVideoCheckBox = view.findViewById(R.id.video_call_radio)
      this.mWhatTypeOfAppointmentTextView = view.findViewById(R.id.what_type_of_appointment)
      this.mAddWorkTimeButton = view.findViewById(R.id.add_worktime_button)
      this.mSlotContainerLinearLayout = view.findViewById(R.id.slot_container_linear_layout)
      this.mSlotFormContainerLinearLayout = view.findViewById(R.id.slot_form_container_linear_layout)
      this.mTapToSelectAvailabilityLayout = view.findViewById(R.id.tap_to_select_availability)
      this.mEmptyAvailabilityLayout = view.findViewById(R.id.empty_availability_layout)
      this.mProgress = view.findViewById(R.id.progress_container)
      this.mContainer = view.findViewById(R.id.content_container)
      this.mDateTextView = view.findViewById(R.id.date_text_view)
      // Without the create-slots feature, both the tap prompt and the form are hidden when the
      // view is built.
      if (!this.appSettingsProvider.isFeatureEnabled(AppSettingsFlags.CREATE_SLOTS_FEATURE)) {
         mTapToSelectAvailabilityLayout.visibility = View.GONE
         mSlotFormContainerLinearLayout.visibility = View.GONE
      }
   }

   private fun showCreateSlotForm() {
      this.mEmptyAvailabilityLayout.visibility = View.GONE
      this.mSlotContainerLinearLayout.visibility = View.GONE
      this.mSlotFormContainerLinearLayout.visibility = View.VISIBLE
   }

   /**
    * The list is rebuilt from scratch on each HasSlotsViewState, one card per slot and in list
    * order.
    */
   private fun showAvailabilitySlots(slotList: List<Slot>) {
      this.mSlotContainerLinearLayout.removeAllViews()
      for (slot in slotList) {
         this.createSlotView(slot)
      }
   }

   private fun createSlotView(slot: Slot) {
      // mContainer is passed only so the card gets layout params. It is not attached there but
      // added to the slot container at the end.
      val cardView =
         layoutInflater.inflate(
            R.layout.rounded_work_schedule,
            mContainer, false
         )

      val homeImageView = cardView.findViewById<ImageView>(R.id.home_symbol_iv)
      val videoImageView = cardView.findViewById<ImageView>(R.id.video_symbol_iv)
      val cancelImageButton = cardView.findViewById<ImageButton>(R.id.cancel_image_button)

      // The delete button appears only when slot creation is enabled, so slots cannot be removed
      // without that feature.
      if (!appSettingsProvider.isFeatureEnabled(AppSettingsFlags.CREATE_SLOTS_FEATURE)){
         cancelImageButton.visibility = View.GONE
      }

      val hourTextView = cardView.findViewById<TextView>(R.id.hours_textview)
      // ISODateTimeFormat.hourMinute gives "HH:mm" in each DateTime's own zone.
      val startTime = slot.startTime.toString(ISODateTimeFormat.hourMinute())
      val endTime =
         slot.endTime.toString(ISODateTimeFormat.hourMinute())

      hourTextView.text = getString(R.string.slot_hours_range, startTime, endTime)

      // The icons follow the same "remote" and "on_site" strings used when a slot is created.
      if (slot.appointmentTypes.contains("remote")) {
         videoImageView.visibility = View.VISIBLE
      }
      if ((slot.appointmentTypes.contains("on_site"))) {
         homeImageView.visibility = View.VISIBLE
      }
      cancelImageButton.setOnClickListener(
         object : View.OnClickListener {
            override fun onClick(v: View?) {
               showCancellationDialog(slot)
            }
         }
      )
      mSlotContainerLinearLayout.addView(cardView)
   }

   /**
    * A bottom sheet asks for confirmation. Remove calls deleteSlot and closes the sheet, and the
    * later SlotRemovedViewState reloads the list.
    */
   private fun showCancellationDialog(slot: Slot) {
      val sheetView =
         layoutInflater.inflate(R.layout.bottom_sheet, null)

      val bottomSheetDialog =
         BottomSheetDialog(requireContext())
      bottomSheetDialog.setContentView(sheetView)
      bottomSheetDialog.show()

      val buttonPositive: Button = sheetView.findViewById(R.id.remove_button)
      buttonPositive.setOnClickListener(object : View.OnClickListener {
         override fun onClick(v: View?) {
            viewModel.deleteSlot(slot.id)
            bottomSheetDialog.dismiss()
         }
      })
      val buttonNegative: Button = sheetView.findViewById(R.id.cancel_button)
      buttonNegative.setOnClickListener(object : View.OnClickListener {
         override fun onClick(v: View?) {
            bottomSheetDialog.dismiss()
         }
      })
   }


   /**
    * Progress and content swap visibility, so the slots and the form are hidden while loading.
    */
   override fun showProgress() {
      this.mProgress.visibility = View.VISIBLE
      this.mContainer.visibility = View.GONE
   }

   override fun hideProgress() {
      this.mProgress.visibility = View.GONE
      this.mContainer.visibility = View.VISIBLE
   }

   /**
    * Implemented by the host so the fragment can attach its form-opening listener to a button the
    * host owns.
    */
   interface AddSlotListener {
      fun setAddButtonClickListener(buttonClickListener: View.OnClickListener)
   }

   companion object {

      /**
       * Stores the date under "current_date", the key and type that onAttach reads back.
       */
      fun newInstance(date: org.threeten.bp.LocalDate): SetAvailabilityFragment {
         val fragment = SetAvailabilityFragment()
         val args = Bundle()
         args.putSerializable("current_date", date)
         fragment.arguments = args;
         return fragment
      }

   }
}
