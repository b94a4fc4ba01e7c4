package com.renmenia.knok_doctors.utils

object Constants {

    /**
     * The status codes the backend sends in status_code.
     */
    enum class AppointmentStatus(val code: Int) {
        REQUESTED(1),
        PREPARING(2),
        STARTED(3),
        CANCELED(5),
        DECLINED(6)
    }

    /**
     * The page names reported with each page view.
     */
    enum class PageNames(val pageName: String) {
        ABOUT("About"),
        LOGIN("Login"),
        RECOVER_PASSWORD("Recover Password"),
        SET_PASSWORD("Set Password"),
        AVAILABILITY("Availability"),
        SET_AVAILABILITY("Set Availability"),
        HISTORY("History"),
        AGENDA("Agenda"),
        APPOINTMENT_DETAILS("Appointment Details"),
        APPOINTMENT_NOTES("Appointment Notes"),
        APPOINTMENT_FINISHED("Appointment Finished"),
        MY_INFO("My Info")
    }
}
