/*
 * Checks that the language picker builds one checkbox per Language passed in the languages extra,
 * titled by name and in the given order. Each box's state is stored in the package's shared
 * preferences under the language id, so a stored true for pt shows as checked.
 */
package com.renmenia.knok_doctors.profile

import android.content.Context
import android.content.Intent
import androidx.appcompat.widget.Toolbar
import androidx.preference.CheckBoxPreference
import androidx.preference.PreferenceFragmentCompat
import com.renmenia.knok_doctors.AppTest
import com.renmenia.knok_doctors.R
import com.renmenia.knok_doctors_domain.models.Language
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LanguagesTest : AppTest() {

    @Test
    fun aCheckboxPerLanguageStoredByItsId() {
        val prefs = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        // commit writes synchronously, so the value is in place before the activity reads it.
        prefs.edit().putBoolean("pt", true).commit()
        val languages = arrayListOf(Language("en", "English"), Language("pt", "Portuguese"), Language("fr", "French"))
        val activity = launch<LanguagesSettingsActivity>(
            Intent(context, LanguagesSettingsActivity::class.java).putExtra("languages", languages))
        assertTrue(activity.findViewById<Toolbar>(R.id.toolbar).title.isNullOrEmpty())
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.languages_preference_fragment) as PreferenceFragmentCompat
        val boxes = (0 until fragment.preferenceScreen.preferenceCount).map { fragment.preferenceScreen.getPreference(it) as CheckBoxPreference }
        assertEquals(listOf("English", "Portuguese", "French"), boxes.map { it.title.toString() })
        assertEquals(listOf(false, true, false), boxes.map { it.isChecked })

        // Clicking French and then Portuguese toggles each; English is never touched and gets no
        // key.
        listOf(2, 1).forEach { fragment.listView.findViewHolderForAdapterPosition(it)!!.itemView.performClick() }
        // Filtering by the three ids drops any unrelated preferences.
        assertEquals(mapOf("pt" to false, "fr" to true), prefs.all.filterKeys { it in listOf("en", "pt", "fr") })
    }
}
