/*
 * Checks that the app sets Mixpanel super properties as the doctor moves from login to the agenda.
 * The test reads them through the app's own token, and it must sign in before launching the main
 * screen.
 */
package com.renmenia.knok_doctors

import com.mixpanel.android.mpmetrics.MixpanelAPI
import com.renmenia.knok_doctors.auth.LoginActivity
import com.renmenia.knok_doctors.di.modules.DataModule
import org.junit.Test
import org.robolectric.Robolectric

class AnalyticsTest : AppTest() {

    /**
     * optString gives an empty string for an absent property, so await keeps polling until the
     * value is set.
     */
    private fun superProperty(name: String) = MixpanelAPI.getInstance(context, DataModule.MIXPANEL_TOKEN).superProperties.optString(name)

    @Test
    fun pageViewsAndTheLogInIdentifyTheDoctor() {
        launch<LoginActivity>()
        await { superProperty("Page Name") == "Login" }

        signIn()
        launch<DoctorMainActivity>()
        await { superProperty("Tenant User ID") == "knok-${backend.doctor.id}" }
        await { superProperty("Page Name") == "Agenda" }
    }
}
