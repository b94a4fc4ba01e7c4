/*
 * Checks that each row on the about screen fires an ACTION_VIEW intent for its page. The test
 * installs fake viewer apps in the package manager and clicks each row in turn. It reads back the
 * data string of the intent that was started. The store row opens a web page until an app handling
 * the market scheme exists.
 */
package com.renmenia.knok_doctors

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AboutTest : AppTest() {

    /** An app that views links with the given schemes. */
    private fun install(name: String, vararg schemes: String) {
        // Each fake app is one activity whose filter matches VIEW with the default category and
        // the listed schemes, which is what an implicit link intent needs to resolve.
        val component = ComponentName("org.example.$name", "org.example.$name.View")
        shadowOf(context.packageManager).apply {
            addActivityIfNotPresent(component)
            addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                schemes.forEach { addDataScheme(it) }
            })
        }
    }

    @Test
    fun linksOpenTheirPagesAndTheStoreFallsBackToTheWeb() {
        // With activity checking on, any start whose intent no installed app resolves fails the
        // test, so a viewer must be installed before any link is clicked.
        shadowOf(context as Application).checkActivities(true)
        install("browser", "http", "https")
        val about = launch<AboutActivity>()
        fun open(id: Int): String? {
            about.findViewById<View>(id).performClick()
            return shadowOf(about).nextStartedActivity.also { assertEquals(Intent.ACTION_VIEW, it.action) }.dataString
        }
        val pkg = context.packageName

        assertEquals(listOf("http://play.google.com/store/apps/details?id=$pkg", "https://www.example.com/social",
            "https://www.example.com/terms", "https://www.example.com", "https://www.example.com/faq"),
            listOf(R.id.play_store_container, R.id.facebook_container, R.id.legal_information_container,
                R.id.website_container, R.id.faq_container).map(::open))
        // Once something handles the market scheme, the same store row switches to the market
        // link.
        install("store", "market")
        assertEquals("market://details?id=$pkg", open(R.id.play_store_container))
    }
}
