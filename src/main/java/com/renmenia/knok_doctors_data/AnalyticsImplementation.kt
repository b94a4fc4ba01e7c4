/*
 * Sends the app's analytics events to Mixpanel, building each event's properties as a JSONObject
 * from a page name, error details or an Appointment's fields. The doctor id is read through a
 * lambda, so each call sees the currently stored value, while the tenant is read only once when
 * the object is built. Log-in sets the Mixpanel identity to tenant-doctorId and registers super
 * properties that ride on later events. resetProperties clears that identity, so log-in must run
 * before the events that should carry it.
 */
package com.renmenia.knok_doctors_data

import com.renmenia.knok_doctors_domain.Analytics
import com.renmenia.knok_doctors_domain.models.Appointment
import com.mixpanel.android.mpmetrics.MixpanelAPI
import javax.inject.Inject
import org.joda.time.DateTime
import org.json.JSONObject

class AnalyticsImplementation @Inject constructor(
    private val mixpanelInstance: MixpanelAPI,
    private val sharedPrefManager: SharedPreferencesManager
) : Analytics() {

    /**
     * Evaluated on each call rather than at construction, so a doctor id saved after this object
     * is created is still picked up.
     */
    private var doctorId: () -> Int = { sharedPrefManager.getDoctorId() }

    /**
     * Read only once at construction, so a tenant stored later is not seen by the events below.
     */
    private var tenant = sharedPrefManager.getTenant()

    /**
     * A null stored email becomes an empty string.
     */
    private var doctorEmail: () -> String = { sharedPrefManager.getDoctorEmail().orEmpty() }

    override fun triggerViewPageEvent(pageName: String) {
        val properties = JSONObject().apply {
            put("Page Name", pageName)
            put("Tenant", tenant)
        }
        // Registering the page name as a super property attaches it to every later event until the
        // next page view replaces it.
        mixpanelInstance.registerSuperProperties(properties)
        mixpanelInstance.track("View Page", properties)
    }

    override fun triggerLogInEvent() {
        // The distinct id joins tenant and doctor id with a dash, e.g. tenant "a" and id 7 give
        // "a-7", and it is rebuilt the same way for the property below.
        mixpanelInstance.identify("$tenant-${doctorId()}")
        // Points the people profile at the distinct id just set, so the Last Login value below
        // lands on this doctor's profile.
        mixpanelInstance.people.identify(mixpanelInstance.distinctId)
        val properties = JSONObject().apply {
            put("Tenant User ID", "$tenant-${doctorId()}")
        }
        mixpanelInstance.registerSuperProperties(properties)
        // Overwrites the profile's previous Last Login with the current time.
        mixpanelInstance.people.set("Last Login", DateTime.now())
        mixpanelInstance.track("Log In", properties)
    }

    override fun triggerLogOutEvent() {
        mixpanelInstance.track("Log Out")
    }

    override fun triggerCustomerFacingErrorEvent(
        errorCode: Int?,
        errorType: String?,
        errorDescription: String?
    ) {
        val properties = JSONObject().apply {
            // Android's JSONObject.put drops the key when the value is null, so a missing code,
            // type or description is absent from the event rather than sent as null.
            put("Error Code", errorCode)
            put("Error Type", errorType)
            put("Error Description", errorDescription)
        }
        mixpanelInstance.track("Customer Facing Error", properties)
    }

    override fun triggerAcceptAppointmentEvent(appointment: Appointment) {
        val properties = JSONObject().apply {
            put("Appointment Id", appointment.id)
            put("Appointment Patient Id", appointment.patientId)
            put("Appointment Service Type", getServiceType(appointment.serviceType))
            put("Appointment Request Type", getRequestType(appointment.requestType))
        }
        // Overwrites the profile's previous accept time with the current time.
        mixpanelInstance.people.set("Last Accepted Appointment", DateTime.now())
        mixpanelInstance.track("Accept Appointment", properties)
    }

    override fun triggerDeclineAppointmentEvent(appointment: Appointment) {
        val properties = JSONObject().apply {
            put("Appointment Id", appointment.id)
            put("Appointment Patient Id", appointment.patientId)
            put("Appointment Service Type", getServiceType(appointment.serviceType))
            put("Appointment Request Type", getRequestType(appointment.requestType))
        }
        mixpanelInstance.people.set("Last Declined Appointment", DateTime.now())
        mixpanelInstance.track("Decline Appointment", properties)
    }

    override fun triggerStartAppointmentEvent(appointment: Appointment) {
        val properties = JSONObject().apply {
            put("Appointment Id", appointment.id)
            put("Appointment Patient Id", appointment.patientId)
            put("Appointment Service Type", getServiceType(appointment.serviceType))
            put("Appointment Request Type", getRequestType(appointment.requestType))
        }
        mixpanelInstance.track("Start Appointment", properties)
    }

    override fun triggerConnectionEstablishedEvent(appointment: Appointment?) {
        val properties = JSONObject().apply {
            // With a null appointment the id and patient keys are dropped, but the request type is
            // still sent because getRequestType maps null to "Now"; no service type is sent for
            // this event.
            put("Appointment Id", appointment?.id)
            put("Appointment Patient Id", appointment?.patientId)
            put("Appointment Request Type", getRequestType(appointment?.requestType))
        }
        mixpanelInstance.track("Connection Established", properties)
    }

    override fun triggerFinishAppointmentEvent(appointment: Appointment) {
        val properties = JSONObject().apply {
            put("Appointment Id", appointment.id)
            put("Appointment Patient Id", appointment.patientId)
            put("Appointment Service Type", getServiceType(appointment.serviceType))
            put("Appointment Request Type", getRequestType(appointment.requestType))
        }
        mixpanelInstance.track("Finish Appointment", properties)
    }

    override fun triggerSendAppointmentNotesEvent() {
        mixpanelInstance.track("Send Appointment Notes")
    }

    override fun resetProperties() {
        mixpanelInstance.reset()
    }

    /**
     * Only the exact string "remote" maps to "Video"; null or any other value, e.g. "visit",
     * yields "Home".
     */
    private fun getServiceType(serviceType: String?) =
        if (serviceType == "remote") "Video" else "Home"

    /**
     * Only the exact string "scheduled" maps to "Scheduled"; null or any other value yields "Now".
     */
    private fun getRequestType(requestType: String?) =
        if (requestType == "scheduled") "Scheduled" else "Now"
}
