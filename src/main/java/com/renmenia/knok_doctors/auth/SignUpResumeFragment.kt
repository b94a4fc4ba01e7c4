/*
 * Collects a doctor's resume details during sign-up and tells the host activity whether the resume
 * step may go on. These details are specialty, the om_number field, the resume text and spoken
 * languages. One shared TextWatcher sits on all four fields; on every change it asks isFormValid,
 * which needs each field non-empty, and passes the answer to enableResumeButton. Languages are not
 * typed: tapping their row opens LanguagesSettingsActivity. onResume then rebuilds the languages
 * text from per-language booleans in shared preferences. The watchers are attached before that
 * text is set, so the rebuild also re-checks the form.
 */
package com.renmenia.knok_doctors.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.renmenia.knok_doctors.R
import com.renmenia.knok_doctors.profile.LanguagesSettingsActivity
import com.renmenia.knok_doctors_domain.models.Language

class SignUpResumeFragment : Fragment() {
    /**
     * Host activity that receives the validity flag; it is assigned in onAttach, before any view
     * or watcher exists.
     */
    private lateinit var mCallback: EnableResumeButtonListener

    /**
     * Assigned in onCreateView through setupSharedPreferences, which the lifecycle runs before
     * onResume reads it.
     */
    private lateinit var mSharedPreferences: SharedPreferences
    /**
     * Comma-joined names of the checked languages, e.g. "A, B" for two checked entries, or "" for
     * none.
     */
    private lateinit var mLanguagesString: String
    private lateinit var mLanguagesLayout: LinearLayout
    private lateinit var mLanguagesTextView: TextView

    /**
     * Callback activities must implement this interface
     */
    interface EnableResumeButtonListener {
        /**
         * Receives true only when all four watched fields hold at least one character.
         */
        fun enableResumeButton(valid: Boolean)
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // The host activity must implement EnableResumeButtonListener, or this cast throws
        // ClassCastException when the fragment attaches.
        mCallback = activity as EnableResumeButtonListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_sign_up_resume, container, false)
        mLanguagesLayout = view.findViewById(R.id.languages_layout)
        mLanguagesTextView = view.findViewById(R.id.languages_signup_tv)

        mLanguagesLayout.setOnClickListener{
            val intent = Intent(context, LanguagesSettingsActivity::class.java)
            // The languages screen lists the languages it is given; here, those of languages_list.
            intent.putExtra("languages", ArrayList(resources.getStringArray(R.array.languages_list).map { Language(it, it) }))
            // No result is read for request code 1. onResume runs again on return and rebuilds the
            // languages text from the shared preferences the languages screen writes.
            startActivityForResult(intent, 1)
        }

        // initialize toolbar
        val toolbar = activity!!.findViewById<Toolbar>(R.id.my_toolbar)
        // The title is cleared so that only toolbar_title shows text; both views are looked up in
        // the activity, so its layout must contain them.
        toolbar.title = null
        val textView = activity!!.findViewById<TextView>(R.id.toolbar_title)
        textView.text = getString(R.string.doctors_resume)

        setupSharedPreferences()

        return view
    }

    private fun setupSharedPreferences(){
        // The file is named after the app's package name; MODE_PRIVATE keeps it to this app.
        mSharedPreferences = requireContext().getSharedPreferences(requireContext().applicationInfo.packageName, Context.MODE_PRIVATE)
    }

    /**
     * One instance is shared by all four fields, so any edit re-checks the whole form.
     */
    private val textWatcher: TextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            val valid = isFormValid()
            mCallback.enableResumeButton(valid)
        }
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<EditText>(R.id.specialty_ev).addTextChangedListener(textWatcher)
        requireView().findViewById<EditText>(R.id.om_number_ev).addTextChangedListener(textWatcher)
        requireView().findViewById<EditText>(R.id.resume_ev).addTextChangedListener(textWatcher)
        // This TextView is set by code rather than typing; watching it makes that change re-run
        // the check as well.
        requireView().findViewById<TextView>(R.id.languages_signup_tv).addTextChangedListener(textWatcher)

        // populate language TextView
        var languagesList: MutableList<String> = mutableListOf()
        val languageKeys: Array<String> = resources.getStringArray(R.array.languages_list)
        // Entries are shown in languages_list order, not the order they were picked; a key never
        // written reads as false.
        for (language in languageKeys) {
            if (mSharedPreferences.getBoolean(language, false)) {
                languagesList.add(language)
            } else {
                languagesList.remove(language)
            }
        }
        // If no language is checked, the text is empty and the form stays invalid.
        mLanguagesString = languagesList.joinToString (", ")
        mLanguagesTextView.text = mLanguagesString
    }

    /**
     * Views are looked up afresh on each call, and nothing is trimmed, so a single space counts as
     * filled.
     */
    private fun isFormValid(): Boolean {
        val specialtyEditText = requireView().findViewById<EditText>(R.id.specialty_ev)
        val specialtyEditTextSize = specialtyEditText.text.length

        val omNumberEditText = requireView().findViewById<EditText>(R.id.om_number_ev)
        val omNumberEditTextSize = omNumberEditText.text.length

        val resumeTextView = requireView().findViewById<EditText>(R.id.resume_ev)
        val resumeTextViewSize = resumeTextView.text.length

        val languagesTextView = requireView().findViewById<TextView>(R.id.languages_signup_tv)
        val languagesTextViewSize = languagesTextView.text.length

        return (specialtyEditTextSize > 0 && omNumberEditTextSize > 0 && resumeTextViewSize > 0
                && languagesTextViewSize > 0)
    }

}
