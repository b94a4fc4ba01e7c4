/*
 * Checks data-layer rules directly against the in-process backend, with no screens involved. It
 * covers three things: AppointmentsDataSource's page keys against the server's page count;
 * SlotRepositoryImplementation refusing to create slots while the feature flag is off and placing
 * them at the doctor's cached coordinates when it is on; and ErrorParser's messages and reported
 * codes for a server error, a network failure and an app throwable.
 */
package com.renmenia.knok_doctors_data

import androidx.paging.PageKeyedDataSource
import backend.Backend
import backend.localTime
import com.google.gson.JsonObject
import com.renmenia.knok_doctors.AppTest
import com.renmenia.knok_doctors.R
import com.renmenia.knok_doctors.di.modules.DataModule
import com.renmenia.knok_doctors.utils.ErrorParser
import com.renmenia.knok_doctors_data.repositories.SlotRepositoryImplementation
import com.renmenia.knok_doctors_data.throwables.NotAllowedThrowable
import com.renmenia.knok_doctors_domain.Analytics
import com.renmenia.knok_doctors_domain.models.Appointment
import com.renmenia.knok_doctors_domain.use_cases.CreateSlotUseCase
import com.renmenia.knok_doctors_domain.use_cases.GetAppointmentsUseCase
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test

class DataRulesTest : AppTest() {

    /**
     * Lazy, so Retrofit is built from prefs on first use inside a test.
     */
    private val api by lazy { ApiManager(DataModule().providesRetrofit(prefs)) }

    @Test
    fun pageKeysFollowTheServersPageCount() {
        signIn()
        val day = LocalDate.of(2030, 1, 10)
        // All 25 visits fall on one day: hour 8 + it/6 and minute (it % 6) × 10, so it = 0 gives
        // 08:00, it = 7 gives 09:10 and it = 24 gives 12:00. At ten per page that makes three
        // pages of 10, 10 and 5.
        repeat(25) { backend.addAppointment(statusCode = 7, requestType = "scheduled", startTime = localTime(day, 8 + it / 6, it % 6 * 10)) }
        val source = AppointmentsDataSource(api.appointmentService, GetAppointmentsUseCase.Params("$day", "$day", appointmentType = "scheduled"))
        val pages = mutableListOf<Triple<Int, Int?, Int?>>()
        // Asks for ten items with placeholders off, so only the overload without a position
        // records a page.
        source.loadInitial(PageKeyedDataSource.LoadInitialParams(10, false), object : PageKeyedDataSource.LoadInitialCallback<Int, Appointment>() {
            override fun onResult(data: List<Appointment>, position: Int, totalCount: Int, previousPageKey: Int?, nextPageKey: Int?) = Unit
            override fun onResult(data: List<Appointment>, previousPageKey: Int?, nextPageKey: Int?) {
                pages += Triple(data.size, previousPageKey, nextPageKey)
            }
        })
        // Each triple is (size, previous key, next key), and a load fills only the key for its own
        // direction.
        fun callback(after: Boolean) = object : PageKeyedDataSource.LoadCallback<Int, Appointment>() {
            override fun onResult(data: List<Appointment>, adjacentPageKey: Int?) {
                pages += if (after) Triple(data.size, null, adjacentPageKey) else Triple(data.size, adjacentPageKey, null)
            }
        }
        source.loadAfter(PageKeyedDataSource.LoadParams(2, 10), callback(true))
        source.loadAfter(PageKeyedDataSource.LoadParams(3, 10), callback(true))
        source.loadBefore(PageKeyedDataSource.LoadParams(2, 10), callback(false))
        source.loadBefore(PageKeyedDataSource.LoadParams(1, 10), callback(false))

        // Page 1 has no previous key and next 2; after 2 comes 3; page 3 is the last of three, so
        // it has no next key; before 2 is page 1; and before 1 there is none.
        assertEquals(
            listOf(Triple(10, null, 2), Triple(10, null, 3), Triple(5, null, null), Triple(10, 1, null), Triple(10, null, null)),
            pages
        )
    }

    @Test
    fun slotsAreCreatedOnlyWhenTheFeatureIsOn() {
        signIn()
        val repository = SlotRepositoryImplementation(api, prefs)
        val params = CreateSlotUseCase.Params().apply {
            appointmentTypes = listOf("remote")
            startTime = "2030-01-10T09:00:00.000Z"
            endTime = "2030-01-10T10:00:00.000Z"
        }
        val before = backend.slots.size

        prefs.saveCreateSlotsFeature(false)
        // With the flag off, the create call errors with NotAllowedThrowable.
        repository.create(params).test().assertError(NotAllowedThrowable::class.java)
        // The backend holds the same number of slots, so no request reached it.
        assertEquals(before, backend.slots.size)

        prefs.saveCreateSlotsFeature(true)
        prefs.saveDoctorLatitude(41.15)
        prefs.saveDoctorLongitude(-8.61)
        repository.create(params).test().assertComplete()
        // placed where the doctor's cached profile is
        assertEquals(listOf(41.15 to -8.61), backend.slots.drop(before).map { it.lat to it.lng })
    }

    @Test
    fun errorsBecomeTheServersMessageOrAFixedText() {
        val reported = mutableListOf<Int?>()
        // Records each reported error code so the list can be compared at the end.
        val parser = ErrorParser(context, object : Analytics() {
            override fun triggerCustomerFacingErrorEvent(errorCode: Int?, errorType: String?, errorDescription: String?) {
                reported += errorCode
            }
        })
        val login = JsonObject().apply {
            addProperty("email", Backend.SAMPLE_EMAIL)
            addProperty("password", "wrong-password")
        }
        // A wrong password gets a 401 from the backend, and the parser returns the server's
        // message text.
        assertEquals("Invalid email or password", parser.getMessage(api.authService.login(login).test().errors().single()))

        backend.shutdown()
        val networkFailure = api.doctorService.getLanguages().test().errors().single()
        // With the backend shut down the call cannot connect, and the parser gives the fixed
        // no-connection text.
        assertEquals(context.getString(R.string.error_no_connection), parser.getMessage(networkFailure))
        assertEquals(context.getString(R.string.error_generic), parser.getMessage(NotAllowedThrowable()))
        // Only the server error carries a code; the network failure and the app throwable report
        // null.
        assertEquals(listOf(401, null, null), reported)
    }
}
