/*
 * Turns a VideoSessionResponse into a domain VideoSession. It copies the appointment id, session
 * id and both token ids, and builds the nested Call through a private helper that is called once
 * per mapping.
 */
package com.renmenia.knok_doctors_data.mappers

import com.renmenia.knok_doctors_data.models.CallResponse
import com.renmenia.knok_doctors_data.models.VideoSessionResponse
import com.renmenia.knok_doctors_domain.models.Call
import com.renmenia.knok_doctors_domain.models.VideoSession

class VideoSessionMapper {

    fun mapFromRemote(videoSessionResponse: VideoSessionResponse): VideoSession {
        val videoSession = VideoSession()

        videoSession.appointmentId = videoSessionResponse.appointmentId
        // The helper is called even when the response has no call, so the session always gets a
        // Call object rather than null.
        videoSession.call = mapCallFromRemote(videoSessionResponse.call)
        videoSession.doctorTokenId = videoSessionResponse.doctorTokenId
        videoSession.patientTokenId = videoSessionResponse.patientTokenId
        videoSession.sessionId = videoSessionResponse.sessionId

        return videoSession
    }

    /**
     * A null response yields a Call with all four fields null, not a null Call, because each safe
     * call below passes the null through.
     */
    private fun mapCallFromRemote(callResponse: CallResponse?): Call {
        val call = Call()

        call.appointmentId = callResponse?.appointmentId
        call.doctorTokenId = callResponse?.doctorTokenId
        call.patientTokenId = callResponse?.patientTokenId
        call.sessionId = callResponse?.sessionId

        return call
    }
}
