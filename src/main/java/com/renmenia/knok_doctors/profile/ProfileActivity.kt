/*
 * Lets a doctor view and edit a profile: name, presentation, academic background, photo, spoken
 * languages and a home-visit range tied to a zip code. The view model loads the doctor, and its
 * state stream switches the progress display and fills the fields; on save the typed values plus
 * coordinates, language ids and photo path go back to the view model. Zip codes are turned into
 * coordinates with Geocoder, which feeds SetLocationRangeActivity. The range, photo and language
 * screens all report back through onActivityResult. One shared TextWatcher keeps the save button
 * enabled only while all five text fields are non-empty.
 */
package com.renmenia.knok_doctors.profile

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.os.Bundle
import android.telephony.TelephonyManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.renmenia.knok_doctors.BaseActivity
import com.renmenia.knok_doctors.ProgressView
import com.renmenia.knok_doctors.R
import com.renmenia.knok_doctors.auth.ZipCodeDialogFragment
import com.renmenia.knok_doctors.bindView
import com.renmenia.knok_doctors.custom.ViewModelFactory
import com.renmenia.knok_doctors.utils.Constants
import com.renmenia.knok_doctors.utils.PhotoPathHelpers
import com.renmenia.knok_doctors_domain.models.Doctor
import com.renmenia.knok_doctors_domain.models.Language
import com.squareup.picasso.Picasso
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.util.Locale
import javax.inject.Inject
import kotlin.text.Regex

/**
 * Implements ZipCodeDialogListener so the dialog shown after a failed zip lookup can call back
 * into onDialogPositiveClick.
 */
class ProfileActivity : BaseActivity(), AdapterView.OnItemSelectedListener, ProgressView,
    ZipCodeDialogFragment.ZipCodeDialogListener {

    /**
     * Request code for the languages screen; the photo picker uses 0 and the range screen uses 2,
     * and onActivityResult branches on these three values.
     */
    private val CHANGE_LANGUAGE_SETTINGS_REQUEST_CODE = 1
    private val mLanguagesLayout by bindView<LinearLayout>(R.id.languages_layout)
    private val mDoctorImageView by bindView<ImageView>(R.id.doctor_photo_iv)
    private val mRangeToHomeVisit by bindView<LinearLayout>(R.id.range_to_home_visit_container)
    private val mZipCodeEditText by bindView<EditText>(R.id.zipcode_et)
    private val mName by bindView<EditText>(R.id.name_et)
    private val mResume by bindView<EditText>(R.id.resume_et)
    private val mAcademicBackground by bindView<EditText>(R.id.academic_background_ev)
    private val mRangeTextView by bindView<TextView>(R.id.range_to_home_visit_tv)
    private val mProgressContainer by bindView<View>(R.id.progress_container)
    private val mContentContainer by bindView<View>(R.id.content_container)
    private val mSaveButton by bindView<Button>(R.id.save_button)
    private val mLanguagesTextView by bindView<TextView>(R.id.languages_textView)
    /**
     * Set by the range lookup and again by isZipValid; they stay null until one lookup succeeds
     * and are passed as they are to updateProfileData.
     */
    private var mLat: Double? = null
    private var mLng: Double? = null
    /**
     * Empty until a photo is picked, then the file path resolved by PhotoPathHelpers; it is sent
     * on every save.
     */
    private var mImagePath: String = ""
    /**
     * Rebuilt by addSpokenLanguages each time, so it always mirrors the names shown in
     * mLanguagesTextView.
     */
    private var spokenLanguagesIds: ArrayList<String> = ArrayList()

    /**
     * A zip-code lookup still running when the screen goes is dropped with it.
     */
    private val mLookups = CompositeDisposable()

    /**
     * Used in onCreate to obtain the view model, which then replaces the injected viewModel field.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelFactory<ProfileViewModel>
    @Inject
    lateinit var viewModel: ProfileViewModel


    companion object {
        /**
         * Passed to requestPermissions when the photo view asks for storage access.
         */
        private const val STORAGE_PERMISSION_REQUEST_CODE = 999
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)

        viewModel =
            ViewModelProviders.of(this, viewModelFactory)[ProfileViewModel::class.java]
        viewModel.getProfileData()

        observeViewStates()

        findViewById<ImageView>(R.id.back_button_iv).setOnClickListener { this.finish() }

        mLanguagesLayout.setOnClickListener {
            val intent = Intent(this, LanguagesSettingsActivity::class.java)
            // Hands the full language list to the settings screen; on return the spoken set is
            // re-read from shared preferences, not from a result extra.
            intent.putExtra("languages", viewModel.languageList)
            startActivityForResult(intent, CHANGE_LANGUAGE_SETTINGS_REQUEST_CODE)
        }

        mDoctorImageView.setOnClickListener {
            val intent = Intent()
            intent.type = "image/*"
            intent.action = Intent.ACTION_GET_CONTENT
            intent.addCategory(Intent.CATEGORY_OPENABLE)

            // The request is made only when neither storage permission is granted; after granting,
            // the user taps the photo again to open the picker.
            if (ContextCompat.checkSelfPermission(
                    this@ProfileActivity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                    applicationContext,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    this@ProfileActivity,
                    arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ),
                    STORAGE_PERMISSION_REQUEST_CODE
                )
            } else {
                // Wraps the GET_CONTENT intent in a chooser; the picked image comes back with
                // request code 0.
                val chooser = Intent(Intent.ACTION_CHOOSER)
                chooser.putExtra(Intent.EXTRA_INTENT, intent)
                chooser.putExtra(Intent.EXTRA_TITLE, "Seleccione uma foto")
                startActivityForResult(chooser, 0)
            }
        }

        ArrayAdapter.createFromResource(
            this,
            R.array.phone_prefix,
            android.R.layout.simple_spinner_item
        ).apply {
            setDropDownViewResource(R.layout.phone_prefix_dropdown)
        }

        // Pressing Next on the zip keyboard runs the same lookup as tapping the range row;
        // returning false leaves the default Next handling in place.
        mZipCodeEditText.setOnEditorActionListener { _, i, _ ->
            if (i == EditorInfo.IME_ACTION_NEXT) {
                mRangeToHomeVisit.callOnClick()
            }
            false
        }

        mRangeToHomeVisit.setOnClickListener {
            val geoCoder = Geocoder(this)
            val zipCode = mZipCodeEditText.text.toString().replace("-", "")
            val teleMgr: TelephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val countryISO = teleMgr.networkCountryIso
            val country: String = Locale("", countryISO).displayCountry
            // Dashes are stripped from the zip and the country name from the network ISO code
            // is appended to narrow the lookup to one result. The lookup goes to the network, so it
            // runs off the main thread.
            Single.fromCallable { geoCoder.getFromLocationName("$zipCode $country", 1) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ addresses: List<Address>? ->
                if (addresses.isNullOrEmpty()) {
                    // An empty result or a failed lookup shows the zip dialog; its positive button
                    // opens the range screen without coordinates.
                    ZipCodeDialogFragment().show(supportFragmentManager, "zipcode")
                } else {
                    val address = addresses[0]
                    mLat = addresses[0].latitude
                    mLng = addresses[0].longitude

                    // Sends the current range digits and the found coordinates; the chosen range
                    // returns under request code 2 as a "Range" string extra.
                    val intent = Intent(this@ProfileActivity, SetLocationRangeActivity::class.java)
                    intent.putExtra("Range", getRangeValue())
                    intent.putExtra("latitude", address.latitude)
                    intent.putExtra("longitude", address.longitude)
                    startActivityForResult(intent, 2)
                }
            }, {
                ZipCodeDialogFragment().show(supportFragmentManager, "zipcode")
            }).addTo(mLookups)
        }

        // One watcher instance is attached to five fields and only onTextChanged acts. Because
        // mRangeTextView is included, a range set from a result also re-checks the button.
        object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                saveButtonState()
            }
        }.apply {
            mName.addTextChangedListener(this)
            mZipCodeEditText.addTextChangedListener(this)
            mRangeTextView.addTextChangedListener(this)
            mResume.addTextChangedListener(this)
            mAcademicBackground.addTextChangedListener(this)
        }

        // Initial check, so the button starts disabled while the fields are still empty before the
        // profile data arrives.
        saveButtonState()

        mSaveButton.setOnClickListener {
            // isZipValid geocodes on the calling thread and overwrites mLat/mLng with its first
            // match, replacing any coordinates set earlier by the range lookup.
            if (isZipValid()) {
                val name = mName.text.toString()
                // Takes the first run of digits in the range text, or null when there is none.
                val range: Double? = getRangeValue()
                val academicBackground: String = mAcademicBackground.text.toString()

                viewModel.updateProfileData(
                    name,
                    mLat,
                    mLng,
                    range,
                    mResume.text.toString(),
                    academicBackground,
                    spokenLanguagesIds,
                    mImagePath
                )
            } else {
                showMessage(getString(R.string.zip_code_incorrect))
            }
        }
    }

    private fun observeViewStates() {
        // Every non-loading state hides the progress view first. After that, only DoctorInfoState
        // and SuccessState change anything else.
        viewModel.states.observe(this, Observer<ProfileViewModel.MyInfoViewState> { state ->
            val showProgress = state is ProfileViewModel.MyInfoViewState.LoadingState
            if (!showProgress) hideProgress()
            when {
                showProgress -> showProgress()
                state is ProfileViewModel.MyInfoViewState.DoctorInfoState -> populateViews(state.doctor)
                state is ProfileViewModel.MyInfoViewState.SuccessState ->
                    showMessage(getString(R.string.profile_update_success))
            }
        })
    }

    private fun populateViews(doctor: Doctor) {
        // Spoken languages come from shared preferences via the view model's list, not from the
        // Doctor object.
        addSpokenLanguages(getDoctorSpokenLanguagesList())
        mName.setText(doctor.name)
        // The distance is truncated by toInt, so 12.7 is shown as 12; getRangeValue later reads
        // these digits back.
        mRangeTextView.text = getString(R.string.km, doctor.distance.toInt())
        mResume.setText(doctor.presentation)
        Picasso.get()
            .load(doctor.photoUrl)
            .into(mDoctorImageView)
        mAcademicBackground.setText(doctor.academicBackground)
        // Reverse-geocodes the stored coordinates; the zip field is filled only if the first
        // address has a postal code.
        // Without network or a geocoder service the lookup throws, and the zip field stays empty.
        val addresses = try { Geocoder(this@ProfileActivity).getFromLocation(doctor.lat, doctor.lng, 1) } catch (e: IOException) { null }
        if (!addresses.isNullOrEmpty()) {
            val address = addresses[0]
            address.postalCode?.let {
                mZipCodeEditText.setText(it)
            }
        }
    }


    private fun saveButtonState() {
        if (dataIsValid()) {
            enableSaveButton()
        } else {
            disableSaveButton()
        }
    }

    /**
     * Checks only that the fields are non-empty; whether the zip resolves is checked separately
     * when saving.
     */
    private fun dataIsValid(): Boolean {
        val name = mName.text.toString()
        val ranges: String = mRangeTextView.text.toString()
        val resume: String = mResume.text.toString()
        val zipCode: String = mZipCodeEditText.text.toString()
        val academicBackground: String = mAcademicBackground.text.toString()

        return !(TextUtils.isEmpty(name) ||
                TextUtils.isEmpty(ranges) ||
                TextUtils.isEmpty(academicBackground) ||
                TextUtils.isEmpty(resume) ||
                TextUtils.isEmpty(zipCode))
    }

    /**
     * Unlike the range lookup, no country name is appended here. Any exception, such as a missing
     * geocoder service, counts as invalid. On success the first match's coordinates are stored as
     * a side effect.
     */
    private fun isZipValid(): Boolean {
        val geocoder = Geocoder(applicationContext, Locale.getDefault())
        val zipCode: String = mZipCodeEditText.text.toString().replace("-", "")
        try {
            val addressList = geocoder.getFromLocationName(zipCode, 1)
            if (addressList.isNullOrEmpty()) {
                return false
            }
            mLat = addressList[0].latitude
            mLng = addressList[0].longitude

        } catch (e: Exception) {
            return false
        }
        return true
    }

    override fun onResume() {
        super.onResume()
        analytics.triggerViewPageEvent(Constants.PageNames.MY_INFO.pageName)
    }

    override fun onDestroy() {
        // Disposes pending zip lookups so their callbacks cannot show a dialog or start an
        // activity after the screen is destroyed.
        mLookups.clear()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The image view shows the picked URI directly, centre-cropped, while the resolved file
        // path is kept for the upload.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                val selectedImage = data!!.data
                mImagePath = PhotoPathHelpers.getPath(this, selectedImage!!)!!
                mDoctorImageView.apply {
                    setImageURI(selectedImage)
                    scaleType = ImageView.ScaleType.CENTER_CROP
                }
            }
        } else if (requestCode == CHANGE_LANGUAGE_SETTINGS_REQUEST_CODE) {
            // This branch ignores resultCode and re-reads the preferences, so backing out of the
            // settings screen still refreshes the list.
            addSpokenLanguages(getDoctorSpokenLanguagesList())
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                // Setting the text fires the shared watcher. If the extra is missing, the text
                // becomes empty and the save button is disabled.
                mRangeTextView.text = data?.extras?.getString("Range")
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    // Languages flagged as spoken in the app's shared preferences
    private fun getDoctorSpokenLanguagesList(): List<Language> {
        // Reads the preferences file named after the package, using language ids as boolean keys
        // that default to false; the filter keeps the order of languageList.
        return viewModel.languageList
            .toList()
            .filter { getSharedPreferences(applicationInfo.packageName, Context.MODE_PRIVATE).getBoolean(it.id, false) }
    }

    private fun getRangeValue(): Double? {
        // Only the first digit run counts, so "12 km" gives 12.0 and "12.5 km" also gives 12.0.
        return Regex("\\d+").find(mRangeTextView.text)?.value?.toDouble()
    }

    override fun onItemSelected(adapterView: AdapterView<*>?, itemSelected: View?, selectedItemPosition: Int, selectedId: Long) {}

    override fun onNothingSelected(arg0: AdapterView<*>) {}

    private fun enableSaveButton() {
        mSaveButton.apply {
            alpha = 1F
            isEnabled = true
        }
    }

    private fun disableSaveButton() {
        mSaveButton.apply {
            // A disabled button is shown at 20% opacity.
            alpha = 0.2F
            isEnabled = false
        }
    }

    /**
     * The progress and content containers are always toggled in opposite directions, so only one
     * is visible at a time.
     */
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

    /**
     * Fallback after a failed zip lookup: opens the range screen with only the current range, and
     * mLat/mLng keep whatever values they had.
     */
    override fun onDialogPositiveClick(dialogFragment: DialogFragment) {
        val intent = Intent(this@ProfileActivity, SetLocationRangeActivity::class.java)
        intent.putExtra("Range", getRangeValue())
        startActivityForResult(intent, 2)
    }

    private fun addSpokenLanguages(languageList: List<Language>) {
        // Names are joined with ", " in list order, for example two languages give "A, B". The id
        // list is then cleared and refilled in the same order.
        mLanguagesTextView.text = languageList.map { it.name }.joinToString(", ")
        spokenLanguagesIds.clear()
        languageList.map { spokenLanguagesIds.add(it.id) }
    }
}
