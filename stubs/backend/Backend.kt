// Stand-in for the app's backend server: a small working REST server (MockWebServer + Dispatcher) over in-memory state.
package backend

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.net.InetAddress
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import java.util.logging.Level
import java.util.logging.Logger

class HttpError(val code: Int, message: String) : RuntimeException(message)

class Backend {
    companion object {
        const val SAMPLE_EMAIL = "doctor@example.com"
        const val SAMPLE_PASSWORD = "password123"
        const val MIN_PASSWORD_LENGTH = 8
        private val ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX")
        private val ACTIVE = setOf(AppointmentStatus.REQUESTED.code, AppointmentStatus.PREPARING.code, AppointmentStatus.STARTED.code)
        private val TRANSITIONS = mapOf(
            "accept" to (AppointmentStatus.REQUESTED to AppointmentStatus.PREPARING),
            "decline" to (AppointmentStatus.REQUESTED to AppointmentStatus.DECLINED),
            "start" to (AppointmentStatus.PREPARING to AppointmentStatus.STARTED),
            "finish" to (AppointmentStatus.STARTED to AppointmentStatus.FINISHED))
        private val SLOT_TYPES = setOf("on_site", "remote")
        private val serverLog = Logger.getLogger(MockWebServer::class.java.name).apply { level = Level.WARNING } // no per-request INFO lines
        fun iso(t: OffsetDateTime?): String? = t?.atZoneSameInstant(ZoneId.systemDefault())?.format(ISO)
        private fun fail(code: Int, message: String): Nothing = throw HttpError(code, message)
    }

    private val lock = Any()
    private val ids = AtomicInteger(1)
    private val gson: Gson = GsonBuilder().serializeNulls().create()
    private val server = MockWebServer()
    @Volatile private var root = "http://127.0.0.1/"
    @Volatile private var started = false

    // ---- public state (concurrent collections; mutate records under locked { } if the server is running) ----
    val languages = listOf("English", "Portuguese", "Spanish", "French").map { Language(it, it) }
    val doctors: MutableList<Doctor> = CopyOnWriteArrayList()
    val doctor: Doctor get() = doctors.first()
    val sessions: MutableMap<String, Int> = ConcurrentHashMap()          // session token -> doctor id
    val resetTokens: MutableMap<String, String> = ConcurrentHashMap()    // email -> reset token issued by recover
    val devices: MutableList<Device> = CopyOnWriteArrayList()
    val appointments: MutableList<Appointment> = CopyOnWriteArrayList()
    val slots: MutableList<Slot> = CopyOnWriteArrayList()
    val panics: MutableList<Panic> = CopyOnWriteArrayList()
    val settings: MutableMap<String, Boolean> = ConcurrentHashMap(mapOf("video_call_feature" to true,
        "create_slots_feature" to true, "appointment_type_home" to true, "appointment_type_video" to true))

    init { seed() }

    fun start(): String {
        server.setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = handle(request)
        })
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        started = true
        root = "http://127.0.0.1:${server.port}/"
        return root + "api/v3/"
    }

    fun shutdown() { if (started) { started = false; server.shutdown() } }

    fun <T> locked(block: Backend.() -> T): T = synchronized(lock) { block() }

    fun nextId(): Int = ids.getAndIncrement()

    /** Signs [doctorId] in without a request, returning the token to send as Authorization. */
    fun issueToken(doctorId: Int = doctor.id): String = UUID.randomUUID().toString().also { sessions[it] = doctorId }

    /** Adds an appointment (by default a patient's new "now" home request) and returns it. */
    fun addAppointment(
        serviceType: String = "on_site", statusCode: Int = AppointmentStatus.REQUESTED.code, requestType: String = "now",
        startTime: OffsetDateTime = OffsetDateTime.now(), endTime: OffsetDateTime? = null,
        patient: Patient? = Patient(nextId(), "Rita Fernandes", LocalDate.of(1978, 2, 14), FEMALE, "+351 913 555 010"),
        personal: Boolean = true, symptoms: List<String> = listOf("Fever", "Abdominal pain"),
        amount: Double = if (serviceType == "remote") 35.0 else 60.0,
        address: String? = if (serviceType == "on_site") "Praça do Comércio 1, Lisboa" else null, addressDetails: String? = null,
        lat: Double? = if (serviceType == "on_site") 38.7075 else null, lng: Double? = if (serviceType == "on_site") -9.1364 else null,
        gender: String? = null, age: Int? = null, doctorId: Int = doctor.id
    ): Appointment = locked {
        Appointment(nextId(), doctorId, serviceType, statusCode, requestType, startTime, endTime, patient, personal, symptoms,
            amount, address, addressDetails, lat, lng, gender, age).also { appointments += it }
    }

    fun addSlot(types: List<String>, startTime: OffsetDateTime, endTime: OffsetDateTime, doctorId: Int = doctor.id): Slot = locked {
        val d = doctors.first { it.id == doctorId }
        Slot(nextId(), doctorId, types, startTime, endTime, d.preferredLat, d.preferredLng, d.preferredDistance).also { slots += it }
    }

    // ---- HTTP ----
    private class Req(r: RecordedRequest) {
        val method: String = r.method ?: "GET"
        val url: HttpUrl = r.requestUrl ?: fail(400, "Bad request line")
        val segs: List<String> = url.pathSegments().filter { it.isNotEmpty() }
        val auth: String? = r.getHeader("Authorization")?.trim()?.removePrefix("Bearer ")?.takeIf { it.isNotEmpty() }
        val contentType: String = r.getHeader("Content-Type") ?: ""
        val body: ByteArray = r.body.readByteArray()
        fun q(name: String): String? = url.queryParameter(name)
        val json: JsonObject by lazy {
            if (body.isEmpty()) JsonObject() else runCatching { JsonParser.parseString(String(body, Charsets.UTF_8)).asJsonObject }
                .getOrElse { fail(400, "Body must be a JSON object") }
        }
        val parts: List<Part> by lazy { parseMultipart(contentType, body) }
        val isMultipart get() = contentType.startsWith("multipart/", ignoreCase = true)
    }

    private fun handle(request: RecordedRequest): MockResponse = try {
        synchronized(lock) { route(Req(request)) }
    } catch (e: HttpError) {
        error(e.code, e.message ?: "Error")
    } catch (e: Exception) {
        error(500, "Internal error: $e")
    }

    private fun error(code: Int, message: String) =
        json(JsonObject().apply { add("error", JsonObject().apply { addProperty("message", message) }) }, code)

    private fun json(el: JsonElement, code: Int = 200): MockResponse = MockResponse().setResponseCode(code)
        .setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(el))

    private fun message(text: String, code: Int = 200) = json(JsonObject().apply { addProperty("message", text) }, code)

    private fun match(p: List<String>, pat: Array<out String>): List<String>? =
        if (p.size == pat.size && pat.indices.all { pat[it] == "*" || pat[it] == p[it] })
            pat.indices.filter { pat[it] == "*" }.map { p[it] } else null

    private fun route(r: Req): MockResponse {
        if (r.segs.take(2) != listOf("api", "v3")) return serveUpload(r)
        val p = r.segs.drop(2)
        fun on(method: String, vararg pat: String) = if (r.method == method) match(p, pat) else null

        on("GET", "languages")?.let { return json(JsonArray().apply { languages.forEach { add(langJson(it)) } }) }
        on("GET", "settings")?.let {
            val flags = if (r.q("entry_point") == "mobile_doctors") settings.toSortedMap() else emptyMap<String, Boolean>()
            return json(JsonObject().apply { flags.forEach { (k, v) -> addProperty(k, v) } })
        }
        on("POST", "doctors", "sign_in")?.let { return signIn(r) }
        on("POST", "doctors", "password", "recover")?.let { return recover(r) }
        on("PUT", "doctors", "password")?.let { return resetPassword(r) }
        if (p.firstOrNull() != "doctors") fail(404, "No route for ${r.method} ${r.url.encodedPath()}")

        val d = r.auth?.let { t -> sessions[t]?.let { id -> doctors.find { it.id == id } } } ?: fail(401, "You need to sign in first")
        on("GET", "doctors", "me")?.let { return json(doctorJson(d)) }
        on("PUT", "doctors", "me")?.let { return updateDoctor(r, d) }
        on("PUT", "doctors", "location")?.let {
            val lat = number(r.json, "lat") ?: fail(422, "lat is required")
            val lng = number(r.json, "lng") ?: fail(422, "lng is required")
            d.lat = lat; d.lng = lng
            return message("Location updated")
        }
        on("POST", "doctors", "devices")?.let {
            val platform = text(r.json, "platform")?.takeIf { it.isNotBlank() } ?: fail(422, "platform is required")
            val token = text(r.json, "device_token")?.takeIf { it.isNotBlank() } ?: fail(422, "device_token is required")
            if (devices.none { it.doctorId == d.id && it.deviceToken == token }) {
                devices.removeIf { it.deviceToken == token }
                // The device token is only recorded here. This stub never sends push messages, so
                // adding an appointment delivers no "appointment_id" message to the app's
                // messaging service, unlike a server that pushes to registered devices.
                devices += Device(d.id, platform, token)
            }
            return json(JsonObject().apply { addProperty("platform", platform); addProperty("device_token", token) }, 201)
        }
        on("GET", "doctors", "slots")?.let {
            val date = date(r.q("date"), "date") ?: fail(422, "date is required")
            return json(array(slots.filter { it.doctorId == d.id && localDate(it.startTime) == date }
                .sortedWith(compareBy({ it.startTime }, { it.id })), ::slotJson))
        }
        on("POST", "doctors", "slots")?.let { return json(slotJson(createSlot(r, d)), 201) }
        on("DELETE", "doctors", "slots", "*")?.let { (id) ->
            val slot = slots.find { it.doctorId == d.id && it.id.toString() == id } ?: fail(404, "Slot $id not found")
            slots.remove(slot)
            return json(JsonObject(), 200)
        }
        on("GET", "doctors", "appointments")?.let { return listAppointments(r, d) }
        on("GET", "doctors", "appointments", "current_active")?.let {
            // The appointment in progress; with none, the latest one that has begun, whose status says so.
            val mine = appointments.filter { it.doctorId == d.id }
            val a = mine.filter { it.statusCode in ACTIVE }.maxByOrNull { it.id }
                ?: mine.filter { !it.startTime.isAfter(OffsetDateTime.now()) }.maxByOrNull { it.startTime }
                ?: fail(404, "No appointment yet")
            return json(appointmentJson(a))
        }
        on("GET", "doctors", "appointments", "*")?.let { (id) -> return json(appointmentJson(appointment(d, id))) }
        on("PUT", "doctors", "appointments", "*", "notes")?.let { (id) ->
            val a = appointment(d, id)
            val content = r.q("content") ?: fail(422, "content is required")
            val note = a.note?.also { it.content = content } ?: Note(nextId(), content).also { a.note = it }
            return json(noteJson(note))
        }
        on("PUT", "doctors", "appointments", "*", "upload")?.let { (id) ->
            val a = appointment(d, id)
            val part = r.parts.find { it.name == "asset" } ?: fail(422, "asset is required")
            val file = AppointmentFile(nextId(), a.id, part.fileName?.takeIf { it.isNotBlank() } ?: "file",
                part.contentType ?: "application/octet-stream", OffsetDateTime.now(), part.bytes)
            a.files += file
            return json(fileJson(file), 201)
        }
        on("PUT", "doctors", "appointments", "*", "*")?.let { (id, action) ->
            val (from, to) = TRANSITIONS[action] ?: fail(404, "No route for PUT ${r.url.encodedPath()}")
            val a = appointment(d, id)
            if (a.statusCode != from.code) fail(422, "Can't $action an appointment that is ${a.status}")
            a.statusCode = to.code
            return json(appointmentJson(a))
        }
        on("POST", "doctors", "appointments", "*", "panic")?.let { (id) ->
            val a = appointment(d, id)
            fun coord(k: String) = r.q(k)?.let { it.toDoubleOrNull() ?: fail(422, "$k must be a number") }
            panics += Panic(a.id, coord("lat"), coord("lng"), OffsetDateTime.now())
            return message("Panic alert received", 201)
        }
        on("POST", "doctors", "appointments", "*", "video_call")?.let { (id) ->
            val a = appointment(d, id)
            val s = a.videoSession ?: VideoSession(a.id, UUID.randomUUID().toString(), UUID.randomUUID().toString(),
                UUID.randomUUID().toString()).also { a.videoSession = it }
            return json(sessionJson(s), 201)
        }
        on("GET", "doctors", "appointments", "*", "session")?.let { (id) ->
            val s = appointment(d, id).videoSession ?: fail(404, "No video session for appointment $id")
            return json(sessionJson(s))
        }
        on("GET", "doctors", "appointments", "*", "files")?.let { (id) -> return json(array(appointment(d, id).files, ::fileJson)) }
        fail(404, "No route for ${r.method} ${r.url.encodedPath()}")
    }

    // ---- handlers ----
    private fun signIn(r: Req): MockResponse {
        val email = text(r.json, "email")?.trim() ?: ""
        val d = doctors.find { it.email.equals(email, ignoreCase = true) && it.password == text(r.json, "password") }
            ?: fail(401, "Invalid email or password")
        return json(JsonObject().apply { addProperty("token", issueToken(d.id)); add("doctor", doctorJson(d)) })
    }

    private fun recover(r: Req): MockResponse {
        val email = text(r.json, "email")?.trim() ?: ""
        val d = doctors.find { it.email.equals(email, ignoreCase = true) } ?: fail(404, "No account with email $email")
        // Nothing is sent in this stub, although the reply says instructions were sent: the reset
        // token is only kept in resetTokens, keyed by the doctor's email, so a test reads it from
        // there and uses it as the bearer token in place of the reset link the app expects.
        resetTokens[d.email] = UUID.randomUUID().toString().replace("-", "")
        return message("Instructions to reset your password were sent to ${d.email}")
    }

    private fun resetPassword(r: Req): MockResponse {
        val token = r.auth ?: fail(401, "A reset or session token is required")
        val resetEmail = resetTokens.entries.find { it.value == token }?.key
        val d = (resetEmail?.let { e -> doctors.find { it.email == e } } ?: sessions[token]?.let { id -> doctors.find { it.id == id } })
            ?: fail(401, "Invalid or expired token")
        val password = text(r.json, "password") ?: ""
        if (password.length < MIN_PASSWORD_LENGTH) fail(422, "Password must have at least $MIN_PASSWORD_LENGTH characters")
        d.password = password
        if (resetEmail != null) resetTokens.remove(resetEmail, token)
        return message("Your password was changed")
    }

    private fun updateDoctor(r: Req, d: Doctor): MockResponse {
        val f: Map<String, JsonElement> = if (r.isMultipart) r.parts.filter { it.name != "photo" }.associate { it.name to JsonPrimitive(it.text) }
            else r.json.entrySet().associate { it.key to it.value }
        val fields = JsonObject().apply { f.forEach { (k, v) -> add(k, v) } }
        val name = text(fields, "professional_name")?.also { if (it.isBlank()) fail(422, "professional_name can't be blank") }
        val distance = number(fields, "preferred_distance")?.also { if (it <= 0) fail(422, "preferred_distance must be positive") }
        val lat = number(fields, "preferred_lat")
        val lng = number(fields, "preferred_lng")
        val langs = f["languages"]?.takeUnless { it.isJsonNull }?.let { el ->
            val items = if (el.isJsonArray) el.asJsonArray.map { it.asString } else el.asString.trim().let { t ->
                if (t.startsWith("[")) runCatching { JsonParser.parseString(t).asJsonArray.map { it.asString } }
                    .getOrElse { fail(422, "languages is not a valid list") }
                else t.split(',').map { it.trim() }.filter { it.isNotEmpty() }
            }
            items.onEach { id -> if (languages.none { it.id == id }) fail(422, "Unknown language: $id") }.distinct()
        }
        val photo = if (r.isMultipart) r.parts.find { it.name == "photo" } else null
        name?.let { d.professionalName = it }
        distance?.let { d.preferredDistance = it }
        lat?.let { d.preferredLat = it }
        lng?.let { d.preferredLng = it }
        langs?.let { d.languages = it }
        text(fields, "presentation")?.let { d.presentation = it }
        text(fields, "academic_background")?.let { d.academicBackground = it }
        photo?.let { d.photo = it.bytes; d.photoContentType = it.contentType ?: "image/jpeg"; d.photoVersion++ }
        return json(doctorJson(d))
    }

    private fun createSlot(r: Req, d: Doctor): Slot {
        val typesEl = r.json.get("appointment_types")
        val types = if (typesEl != null && typesEl.isJsonArray) typesEl.asJsonArray.map { it.asString } else emptyList()
        if (types.isEmpty()) fail(422, "appointment_types can't be empty")
        types.find { it !in SLOT_TYPES }?.let { fail(422, "Unknown appointment type: $it") }
        val start = time(text(r.json, "start_time"), "start_time")
        val end = time(text(r.json, "end_time"), "end_time")
        if (!end.isAfter(start)) fail(422, "end_time must be after start_time")
        return Slot(nextId(), d.id, types.distinct(), start, end, number(r.json, "lat") ?: d.preferredLat,
            number(r.json, "lng") ?: d.preferredLng, d.preferredDistance).also { slots += it }
    }

    private fun listAppointments(r: Req, d: Doctor): MockResponse {
        val from = date(r.q("start_date"), "start_date")
        val to = date(r.q("end_date"), "end_date")
        val allowed: (Int) -> Boolean = when (r.q("appointment_type").orEmpty()) {
            "" -> { _ -> true }
            "scheduled" -> { c -> c != AppointmentStatus.FINISHED.code && c != AppointmentStatus.DECLINED.code }
            "history" -> { c -> c == AppointmentStatus.FINISHED.code || c == AppointmentStatus.CANCELED.code || c == AppointmentStatus.DECLINED.code }
            else -> fail(422, "appointment_type must be scheduled or history")
        }
        val page = r.q("page")?.let { it.toIntOrNull() ?: fail(422, "page must be a number") } ?: 1
        val perPage = r.q("per_page")?.let { it.toIntOrNull() ?: fail(422, "per_page must be a number") } ?: 10
        if (page < 1 || perPage < 1) fail(422, "page and per_page must be at least 1")
        val all = appointments.filter { a ->
            val day = localDate(a.startTime)
            a.doctorId == d.id && allowed(a.statusCode) && (from == null || !day.isBefore(from)) && (to == null || !day.isAfter(to))
        }.sortedWith(compareBy({ it.startTime }, { it.id }))
        val pages = maxOf(1, (all.size + perPage - 1) / perPage)
        return json(array(all.drop((page - 1) * perPage).take(perPage), ::appointmentJson)).setHeader("Total-Pages", pages)
    }

    private fun appointment(d: Doctor, id: String): Appointment =
        appointments.find { it.doctorId == d.id && it.id.toString() == id.removeSuffix(".json") } ?: fail(404, "Appointment $id not found")

    private fun serveUpload(r: Req): MockResponse {
        val s = r.segs
        if (r.method == "GET" && s.size >= 3 && s[0] == "uploads") {
            val hit: Pair<ByteArray, String>? = when {
                s[1] == "doctors" && s.size == 4 && s[3] == "photo" -> doctors.find { it.id.toString() == s[2] }
                    ?.let { d -> d.photo?.let { it to (d.photoContentType ?: "image/jpeg") } }
                s[1] == "files" -> appointments.flatMap { it.files }.find { it.id.toString() == s[2] }?.let { it.bytes to it.contentType }
                else -> null
            }
            if (hit != null) return MockResponse().setHeader("Content-Type", hit.second).setBody(Buffer().write(hit.first))
        }
        fail(404, "No route for ${r.method} ${r.url.encodedPath()}")
    }

    // ---- JSON ----
    private fun obj(vararg pairs: Pair<String, Any?>) = JsonObject().apply {
        pairs.forEach { (k, v) -> add(k, if (v == null) JsonNull.INSTANCE else v as? JsonElement ?: gson.toJsonTree(v)) }
    }

    private fun <T> array(items: List<T>, f: (T) -> JsonElement) = JsonArray().apply { items.forEach { add(f(it)) } }

    private fun langJson(l: Language) = obj("id" to l.id, "name" to l.name)

    private fun doctorJson(d: Doctor) = obj("id" to d.id, "email" to d.email, "professional_name" to d.professionalName,
        "photo_url" to d.photo?.let { "${root}uploads/doctors/${d.id}/photo?v=${d.photoVersion}" },
        "preferred_distance" to d.preferredDistance, "presentation" to d.presentation, "academic_background" to d.academicBackground,
        "preferred_lat" to d.preferredLat, "preferred_lng" to d.preferredLng,
        "languages" to array(d.languages.mapNotNull { id -> languages.find { it.id == id } }, ::langJson),
        "create_slots_feature" to d.createSlotsFeature, "video_call_feature" to d.videoCallFeature)

    private fun noteJson(n: Note) = obj("id" to n.id, "content" to n.content)

    private fun appointmentJson(a: Appointment) = obj("id" to a.id, "doctor_id" to a.doctorId, "personal" to a.personal,
        "amount" to a.amount, "amount_float" to a.amountFloat, "service_type" to a.serviceType, "patient_id" to a.patient?.id,
        "lat" to a.lat, "lng" to a.lng, "symptoms" to a.symptoms, "address" to a.address, "address_details" to a.addressDetails,
        "start_time" to iso(a.startTime), "end_time" to iso(a.endTime), "status" to a.status, "status_code" to a.statusCode,
        "request_type" to a.requestType, "gender" to a.gender, "age" to a.age, "note" to a.note?.let(::noteJson),
        "patient" to a.patient?.let { p ->
            obj("name" to p.name, "birthdate" to p.birthdate?.toString(), "phone_number" to p.phoneNumber,
                "sex" to p.sex?.let { obj("id" to it.id, "name" to it.name) })
        })

    private fun slotJson(s: Slot) = obj("id" to s.id, "appointment_types" to s.appointmentTypes, "lat" to s.lat, "lng" to s.lng,
        "distance" to s.distance, "start_time" to iso(s.startTime), "end_time" to iso(s.endTime))

    private fun fileJson(f: AppointmentFile) = obj("id" to f.id, "asset_file_name" to f.fileName, "created_at" to iso(f.createdAt),
        "asset_content_type" to f.contentType, "asset_url" to HttpUrl.get(root).newBuilder()
            .addPathSegments("uploads/files/${f.id}").addPathSegment(f.fileName).build().toString())

    private fun sessionJson(s: VideoSession): JsonObject {
        fun fields() = obj("appointment_id" to s.appointmentId, "session_id" to s.sessionId,
            "doctor_token_id" to s.doctorTokenId, "patient_token_id" to s.patientTokenId)
        return fields().apply { add("call", fields()) }
    }

    // ---- parsing ----
    private fun text(o: JsonObject, k: String): String? =
        o.get(k)?.takeIf { it.isJsonPrimitive }?.asString

    private fun number(o: JsonObject, k: String): Double? =
        text(o, k)?.takeIf { it.isNotBlank() }?.let { it.trim().toDoubleOrNull() ?: fail(422, "$k must be a number") }

    private fun date(s: String?, k: String): LocalDate? =
        s?.takeIf { it.isNotBlank() }?.let { runCatching { LocalDate.parse(it) }.getOrElse { fail(422, "$k must be yyyy-MM-dd") } }

    private fun time(s: String?, k: String): OffsetDateTime {
        if (s.isNullOrBlank()) fail(422, "$k is required")
        return runCatching { OffsetDateTime.parse(s) }.recoverCatching { LocalDateTime.parse(s).atZone(ZoneId.systemDefault()).toOffsetDateTime() }
            .getOrElse { fail(422, "$k must be an ISO-8601 time") }
    }

    private fun localDate(t: OffsetDateTime) = t.atZoneSameInstant(ZoneId.systemDefault()).toLocalDate()
}

private class Part(val name: String, val fileName: String?, val contentType: String?, val bytes: ByteArray) {
    val text get() = String(bytes, Charsets.UTF_8)
}

/** Splits a multipart/form-data body on its boundary; bytes pass through ISO-8859-1 unchanged. */
private fun parseMultipart(contentType: String, body: ByteArray): List<Part> {
    val boundary = Regex("boundary=\"?([^\";]+)\"?").find(contentType)?.groupValues?.get(1) ?: return emptyList()
    return String(body, Charsets.ISO_8859_1).split("--$boundary").drop(1).mapNotNull { chunk ->
        if (chunk.startsWith("--")) return@mapNotNull null
        val c = chunk.removePrefix("\r\n").removeSuffix("\r\n")
        val sep = c.indexOf("\r\n\r\n").takeIf { it >= 0 } ?: return@mapNotNull null
        val headers = c.substring(0, sep).split("\r\n")
            .associate { it.substringBefore(':').trim().lowercase() to it.substringAfter(':').trim() }
        val disposition = headers["content-disposition"] ?: return@mapNotNull null
        val name = Regex("""(?:^|;)\s*name="([^"]*)"""").find(disposition)?.groupValues?.get(1) ?: return@mapNotNull null
        val fileName = Regex("""filename="([^"]*)"""").find(disposition)?.groupValues?.get(1)
        Part(name, fileName, headers["content-type"], c.substring(sep + 4).toByteArray(Charsets.ISO_8859_1))
    }
}
