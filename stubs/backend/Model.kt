// Stand-in for the app's backend server: the in-memory records it keeps and the sample data it starts with.
package backend

import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneId
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

enum class AppointmentStatus(val code: Int) {
    REQUESTED(1), PREPARING(2), STARTED(3), FINISHED(4), CANCELED(5), DECLINED(6), CONFIRMED(7);

    val label: String get() = name.lowercase(Locale.ROOT)

    companion object {
        fun of(code: Int): AppointmentStatus = values().first { it.code == code }
    }
}

class Language(val id: String, val name: String)

class Doctor(val id: Int, var email: String, var password: String, var professionalName: String) {
    var presentation: String? = null
    var academicBackground: String? = null
    var languages: List<String> = emptyList()          // language ids
    var preferredDistance: Double? = null
    var preferredLat: Double? = null
    var preferredLng: Double? = null
    var createSlotsFeature = true
    var videoCallFeature = true
    var photo: ByteArray? = null
    var photoContentType: String? = null
    var photoVersion = 0
    var lat: Double? = null                            // current location, from PUT doctors/location
    var lng: Double? = null
}

data class Device(val doctorId: Int, val platform: String, val deviceToken: String)

data class Sex(val id: Int, val name: String)

data class Patient(val id: Int, val name: String, val birthdate: LocalDate?, val sex: Sex?, val phoneNumber: String?)

class Note(val id: Int, var content: String)

class AppointmentFile(val id: Int, val appointmentId: Int, val fileName: String, val contentType: String,
                      val createdAt: OffsetDateTime, val bytes: ByteArray)

data class VideoSession(val appointmentId: Int, val sessionId: String, val doctorTokenId: String, val patientTokenId: String)

data class Panic(val appointmentId: Int, val lat: Double?, val lng: Double?, val at: OffsetDateTime)

class Slot(val id: Int, val doctorId: Int, val appointmentTypes: List<String>, val startTime: OffsetDateTime,
           val endTime: OffsetDateTime, val lat: Double?, val lng: Double?, val distance: Double?)

class Appointment(
    val id: Int, val doctorId: Int, val serviceType: String, @Volatile var statusCode: Int, val requestType: String,
    val startTime: OffsetDateTime, val endTime: OffsetDateTime?, val patient: Patient?, val personal: Boolean,
    val symptoms: List<String>, val amountFloat: Double, val address: String?, val addressDetails: String?,
    val lat: Double?, val lng: Double?, val gender: String?, val age: Int?
) {
    val status: String get() = AppointmentStatus.of(statusCode).label
    val amount: String get() = String.format(Locale.US, "%.2f €", amountFloat)
    @Volatile var note: Note? = null
    val files: MutableList<AppointmentFile> = CopyOnWriteArrayList()
    @Volatile var videoSession: VideoSession? = null
}

val MALE = Sex(1, "Male")
val FEMALE = Sex(2, "Female")
const val LISBON_LAT = 38.7223
const val LISBON_LNG = -9.1393

/** A wall-clock time on [date] in the JVM default zone. */
fun localTime(date: LocalDate, hour: Int, minute: Int = 0): OffsetDateTime =
    date.atTime(hour, minute).atZone(ZoneId.systemDefault()).toOffsetDateTime()

internal fun Backend.seed() {
    doctors += Doctor(nextId(), Backend.SAMPLE_EMAIL, Backend.SAMPLE_PASSWORD, "Dr. Ana Ribeiro").apply {
        presentation = "General practitioner with ten years of home visits and video consultations."
        academicBackground = "MD, Faculty of Medicine, University of Lisbon"
        languages = listOf("English", "Portuguese")
        preferredDistance = 10.0
        preferredLat = LISBON_LAT
        preferredLng = LISBON_LNG
    }
    val today = LocalDate.now()
    val yesterday = today.minusDays(1)
    addSlot(listOf("on_site", "remote"), localTime(today, 0), localTime(today, 23, 59))

    val joao = Patient(nextId(), "João Silva", LocalDate.of(1985, 4, 12), MALE, "+351 912 345 678")
    val maria = Patient(nextId(), "Maria Costa", LocalDate.of(1990, 9, 30), FEMALE, "+351 934 222 111")
    val pedro = Patient(nextId(), "Pedro Almeida", LocalDate.of(1972, 1, 5), MALE, "+351 965 000 321")
    val confirmed = AppointmentStatus.CONFIRMED.code
    val finished = AppointmentStatus.FINISHED.code
    addAppointment("on_site", confirmed, "scheduled", localTime(today, 10), localTime(today, 11), joao, true,
        listOf("Fever", "Headache"), 60.0, "Rua Augusta 100, Lisboa", "3rd floor, left", 38.7105, -9.1365)
    addAppointment("remote", confirmed, "scheduled", localTime(today, 17), localTime(today, 17, 30), maria, false,
        listOf("Cough", "Sore throat"), 35.0, null, null, null, null, gender = "male", age = 7)
    addAppointment("on_site", AppointmentStatus.CANCELED.code, "scheduled", localTime(today, 14), localTime(today, 15),
        pedro, true, listOf("Back pain"), 60.0, "Avenida da Liberdade 200, Lisboa", "Ring twice", 38.7200, -9.1450)
    addAppointment("on_site", finished, "now", localTime(yesterday, 9), localTime(yesterday, 10), pedro, true,
        listOf("Dizziness", "Nausea"), 60.0, "Rua do Ouro 45, Lisboa", null, 38.7100, -9.1380).apply {
        note = Note(nextId(), "Mild dehydration. Oral rehydration and rest; review in 48 hours if symptoms persist.")
        files += AppointmentFile(nextId(), id, "blood_test.pdf", "application/pdf", localTime(yesterday, 10, 5),
            "%PDF-1.4\n% sample blood test results\n%%EOF\n".toByteArray())
    }
    addAppointment("remote", finished, "scheduled", localTime(yesterday, 14), localTime(yesterday, 14, 30), maria, true,
        listOf("Skin rash"), 35.0, null, null, null, null)
}
