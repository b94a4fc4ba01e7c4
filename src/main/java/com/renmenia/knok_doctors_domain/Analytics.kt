package com.renmenia.knok_doctors_domain

import com.renmenia.knok_doctors_domain.models.Appointment

/**
 * The blank class for all analytics that are implemented outside the domain layer
 */
abstract class Analytics {
    /**
     * resets the user based properties of the Analytics.
     * Typically called when the user has been logged out.
     */
    open fun resetProperties() {

    }

    /**
     * Triggers the event where the Doctor has logged in
     */
    open fun triggerLogInEvent() {

    }

    /**
     * Triggers the event where the Doctor has logged out
     */
    open fun triggerLogOutEvent() {

    }

    /**
     * Triggers the event where the Doctor has declined an Appointment
     */
    open fun triggerDeclineAppointmentEvent(appointment: Appointment) {

    }

    /**
     * Triggers the event where the Doctor has accepted an Appointment
     */
    open fun triggerAcceptAppointmentEvent(appointment: Appointment) {

    }

    /**
     * Triggers the event where the Doctor has started an Appointment
     */
    open fun triggerStartAppointmentEvent(appointment: Appointment) {

    }

    /**
     * Triggers the event where the Doctor has sent Notes to the Appointment
     */
    open fun triggerSendAppointmentNotesEvent() {

    }

    /**
     * Triggers the event where the Doctor has finished an Appointment
     */
    open fun triggerFinishAppointmentEvent(appointment: Appointment) {

    }

    /**
     * Triggers the event where the connection of the video session is established
     */
    open fun triggerConnectionEstablishedEvent(appointment: Appointment?) {

    }

    /**
     * Triggers the view page within the app.
     */
    open fun triggerViewPageEvent(pageName: String) {

    }

    /**
     * Triggers on Error when we push error to user
     */
    open fun triggerCustomerFacingErrorEvent(errorCode: Int?, errorType: String?, errorDescription: String?) {

    }
}
