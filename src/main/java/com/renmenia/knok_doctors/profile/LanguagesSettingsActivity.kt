/*
 * Shows a settings screen that lists the languages passed in the launching intent as checkboxes,
 * each one's checked state kept in shared preferences. The activity reads the list from its intent
 * extras, then sets up the toolbar with a custom title. The nested fragment builds its preference
 * screen from the host activity's list, so it only works inside this activity and after that list
 * is filled.
 */
package com.renmenia.knok_doctors.profile

import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.preference.CheckBoxPreference
import androidx.preference.PreferenceFragmentCompat

import com.renmenia.knok_doctors.BaseActivity
import com.renmenia.knok_doctors.R
import com.renmenia.knok_doctors.bindView
import com.renmenia.knok_doctors_domain.models.Language

class LanguagesSettingsActivity : BaseActivity() {

    private val mToolbar: Toolbar by bindView(R.id.toolbar)
    private val mToolbarTitle: TextView by bindView(R.id.toolbar_title)
    private var languages: List<Language> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Assigned before setContentView so the list is already set when the fragment's
        // onCreatePreferences reads it.
        languages = intent?.extras?.get("languages") as List<Language>

        setContentView(R.layout.fragment_language_settings)
        setSupportActionBar(findViewById(R.id.toolbar))

        // Cleared so only the custom title TextView shows a title. With the title display off, the
        // activity label that the startup title update sets does not come back either.
        supportActionBar?.setDisplayShowTitleEnabled(false)
        mToolbar.title = null
        mToolbarTitle.text = getString(R.string.languages)
    }

    class LanguagesPreferenceFragment : PreferenceFragmentCompat(){

        override fun onActivityCreated(savedInstanceState: Bundle?) {
            super.onActivityCreated(savedInstanceState)

            // Looks up the back button in the host activity's layout, which exists by this
            // callback; tapping it closes the whole screen.
            activity?.findViewById<ImageView>(R.id.back)?.apply {
                setOnClickListener {
                    activity?.finish()
                }
            }
        }

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            // The cast ties the fragment to this host and gives it access to the activity's
            // private list.
            val activity = activity as LanguagesSettingsActivity
            val languages = activity.languages

            // Checkbox states are stored in the app's package-named shared preferences
            preferenceManager.sharedPreferencesName = context?.applicationInfo?.packageName
            preferenceManager.sharedPreferencesMode = Context.MODE_PRIVATE
            val screen = preferenceManager.createPreferenceScreen(activity)
            languages.forEach{

                val language = CheckBoxPreference(activity)
                // Each checkbox saves under the language id. Two languages with the same id would
                // share one stored value.
                language.key = it.id
                language.title = it.name
                screen.addPreference(language)
            }

            preferenceScreen = screen
        }
    }
}
