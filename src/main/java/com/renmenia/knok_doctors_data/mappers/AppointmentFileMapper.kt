/*
 * Turns a file response into the domain file, parsing its created text as an ISO date-time.
 */
package com.renmenia.knok_doctors_data.mappers

import com.renmenia.knok_doctors_data.models.AppointmentFileResponse
import com.renmenia.knok_doctors_domain.models.AppointmentFile
import org.joda.time.DateTime

object AppointmentFileMapper {
    /**
     * An unreadable created value makes parse throw.
     */
    fun mapFromRemote(response: AppointmentFileResponse): AppointmentFile {
        return AppointmentFile(
            response.fileName,
            DateTime.parse(response.created),
            response.assetUrl,
            response.contentType
        )
    }
}
