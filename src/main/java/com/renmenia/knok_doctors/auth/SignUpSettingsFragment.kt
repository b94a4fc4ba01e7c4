/*
 * Collects a doctor's sign-up settings: photo, phone prefix and number, name, zip code and a
 * home-visit range. On each change to name, phone, zip code or range, it reports through
 * enableSettingsButton whether all four are non-empty. The photo comes from the gallery under
 * request code 1. The range comes from SetLocationRangeActivity under request code 2, opened after
 * the zip code is geocoded off the main thread. If the lookup fails or finds nothing,
 * ZipCodeDialogFragment is shown instead. onDialogPositiveClick, from ZipCodeDialogListener, opens
 * the same range screen without coordinates. The chosen range text returns through
 * onActivityResult, and its change feeds the same validity check.
 */
package com.renmenia.knok_doctors.auth

import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.renmenia.knok_doctors.R
import com.renmenia.knok_doctors.profile.SetLocationRangeActivity
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import java.util.Locale

class SignUpSettingsFragment : Fragment(), AdapterView.OnItemSelectedListener,
        ZipCodeDialogFragment.ZipCodeDialogListener {

    /**
     * Host activity receiving the validity flag; the cast in onAttach throws ClassCastException if
     * the host does not implement the interface.
     */
    private lateinit var mCallback: EnableSettingsButtonListener

    private lateinit var mDoctorPhotoImageView: ImageView
    private lateinit var mCameraImageView: ImageView
    private lateinit var mPhonePrefixSpinner: Spinner
    private lateinit var mZipCodeEditText : EditText
    private lateinit var mRangeTextView: TextView
    private lateinit var mRangeToHomeVisit: LinearLayout

    /**
     * Stays 0.0 until a zip-code lookup succeeds; each later success overwrites both coordinates.
     */
    private var mLatitude : Double = 0.0
    private var mLongitude : Double = 0.0

    /**
     * A zip-code lookup still running when the view goes is dropped with it.
     */
    private val mLookups = CompositeDisposable()

    /**
     * Callback activities must implement this interface
     */
    interface EnableSettingsButtonListener {
        fun enableSettingsButton(valid: Boolean)
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        mCallback= activity as EnableSettingsButtonListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {

        val view = inflater.inflate(R.layout.fragment_sign_up_settings, container, false)

        mRangeTextView = view.findViewById(R.id.range_tv)
        mZipCodeEditText = view.findViewById(R.id.zip_code_ev)
        mRangeToHomeVisit = view.findViewById(R.id.range_to_home_visit_container)
        mDoctorPhotoImageView = view.findViewById(R.id.doctor_photo_iv)
        mCameraImageView = view.findViewById(R.id.camera_iv)
        if(mDoctorPhotoImageView.tag == "Custom"){
            Log.d("imagens", "imagens")
        }
        // set photo on click listener
        mDoctorPhotoImageView.setOnClickListener{
            // ACTION_PICK on external images returns the chosen image's content URI in the result
            // data, handled by branch 1 of onActivityResult.
            val pickPhoto = Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            startActivityForResult(pickPhoto, 1)
        }

        mPhonePrefixSpinner = view.findViewById(R.id.prefix_spinner)
        // The selection handlers are empty, so the chosen prefix is not stored and does not affect
        // validity.
        mPhonePrefixSpinner.onItemSelectedListener = this

        mRangeToHomeVisit.setOnClickListener {
            // try to get zip code coordinates
            val geocoder = Geocoder(context)
            val address = Address(Locale.getDefault())
            val zipCode = mZipCodeEditText.text.toString()
            address.postalCode = zipCode
            // The lookup goes to the network, so it runs off the main thread.
            Single.fromCallable { geocoder.getFromLocationName(zipCode, 1) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ addressList: List<Address>? ->
                if (addressList == null || addressList.isEmpty()) {
                    // The dialog is shown with childFragmentManager, so it belongs to this
                    // fragment and goes when the fragment does.
                    ZipCodeDialogFragment().show(childFragmentManager, "zipcode")
                }  else {
                    // maxResults is 1, so the first entry is the only possible match.
                    val address = addressList[0]
                    mLatitude = address.latitude
                    mLongitude = address.longitude

                    val intent = Intent(context, SetLocationRangeActivity::class.java)
                    // An empty "Range" is passed in; the same key is read back from the result in
                    // branch 2.
                    intent.putExtra("Range","")
                    intent.putExtra("latitude", mLatitude)
                    intent.putExtra("longitude", mLongitude)

                    val enterAnim = R.anim.slide_in_bottom
                    val exitAnim = R.anim.slide_out_bottom

                    // The range screen slides in from the bottom and out to the bottom.
                    val bundle = ActivityOptions.makeCustomAnimation(activity, enterAnim, exitAnim).toBundle()
                    startActivityForResult(intent, 2, bundle) // range requestCode = 2
                }
            }, {
                // A lookup error, such as the IOException Geocoder throws when its service is
                // unreachable, takes the same path as finding no match.
                ZipCodeDialogFragment().show(childFragmentManager, "zipcode")
            }).addTo(mLookups)
        }

        // Create an ArrayAdapter using the string array and a default spinner layout.
        val spinnerAdapter = ArrayAdapter.createFromResource(requireContext(), R.array.phone_prefix,
                android.R.layout.simple_spinner_item)

        // Specify the layout to use when the list of choices appears
        spinnerAdapter.setDropDownViewResource(R.layout.phone_prefix_dropdown)
        // Apply the adapter to the spinner
        mPhonePrefixSpinner.adapter = spinnerAdapter

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear() disposes running lookups so their callbacks cannot touch a destroyed view. It
        // also leaves the composite usable for the next view.
        mLookups.clear()
    }

    /**
     * Shared by all four watched fields, so an edit to any of them re-evaluates the whole form.
     */
    private val textWatcher: TextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            val valid = isFormValid()
            mCallback.enableSettingsButton(valid)
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<EditText>(R.id.name_ev).addTextChangedListener(textWatcher)
        requireView().findViewById<EditText>(R.id.phone_number_ev).addTextChangedListener(textWatcher)
        requireView().findViewById<EditText>(R.id.zip_code_ev).addTextChangedListener(textWatcher)
        // range_tv is filled by code from the range result, not by typing; watching it lets that
        // update re-evaluate the form.
        requireView().findViewById<TextView>(R.id.range_tv).addTextChangedListener(textWatcher)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            0 -> {
                // set new background photo
                if (resultCode == Activity.RESULT_OK) {
                    val selectedImage = data!!.data
                    mDoctorPhotoImageView.setImageURI(selectedImage)
                }
            }
            1-> {
                // set new background photo
                if (resultCode == Activity.RESULT_OK) {
                    val selectedImage = data!!.data
                    mDoctorPhotoImageView.setImageURI(selectedImage)
                    // CENTER_CROP fills the frame with the picked image, cropping what overflows.
                    mDoctorPhotoImageView.scaleType = ImageView.ScaleType.CENTER_CROP
                    // Marks the photo as user-chosen.
                    mDoctorPhotoImageView.tag = "Custom"
                    // remove bottom rule
                    val lp: RelativeLayout.LayoutParams =
                            mCameraImageView.getLayoutParams() as RelativeLayout.LayoutParams
                    // Removing bottom alignment lets the camera icon leave its default position
                    // from the layout.
                    lp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    mCameraImageView.layoutParams = lp

                }
            }
            2 -> {
                // set new text range
                if (resultCode == Activity.RESULT_OK) {
                    val extras = data!!.extras
                    // If the result has no extras or no "Range" key, the text becomes empty, and
                    // the watcher then reports the form invalid.
                    val text = extras?.getString("Range")
                    mRangeTextView.text = text
                }
            }
        }
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    override fun onDialogPositiveClick(dialogFragment: DialogFragment) {
        val intent = Intent(context, SetLocationRangeActivity::class.java)
        // No latitude or longitude extras are added here, unlike the geocoded path, because no
        // lookup succeeded.
        intent.putExtra("Range","")

        val enterAnim = R.anim.slide_in_bottom
        val exitAnim = R.anim.slide_out_bottom
        val bundle = ActivityOptions.makeCustomAnimation(activity, enterAnim, exitAnim).toBundle()
        startActivityForResult(intent, 2, bundle) // range requestCode = 2
    }

    /**
     * Only the length of each field is tested, so a zip code counts as filled even when it never
     * geocoded.
     */
    private fun isFormValid(): Boolean {
        val nameEditText = requireView().findViewById<EditText>(R.id.name_ev)
        val nameEditTextSize = nameEditText.text.length

        val phoneTextView = requireView().findViewById<EditText>(R.id.phone_number_ev)
        val phoneTextViewSize = phoneTextView.text.length

        val rangeTextView = requireView().findViewById<TextView>(R.id.range_tv)
        val rangeTextViewSize = rangeTextView.text.length

        val zipCodeTextView = requireView().findViewById<EditText>(R.id.zip_code_ev)
        val zipCodeTextViewSize = zipCodeTextView.text.length

        return (nameEditTextSize > 0 && phoneTextViewSize > 0 && rangeTextViewSize > 0 && zipCodeTextViewSize > 0)
    }

}
