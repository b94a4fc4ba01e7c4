/*
 * Gson model for one appointment file. Every field is exposed, and the serialized names map the
 * asset_* and created_at keys to shorter properties; created stays a raw string.
 */
package com.renmenia.knok_doctors_data.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AppointmentFileResponse (
        @Expose
        var id: Int,

        @Expose
        @SerializedName("asset_file_name")
        var fileName: String,

        @Expose
        @SerializedName("created_at")
        var created: String,

        @Expose
        @SerializedName("asset_content_type")
        var contentType: String,

        @Expose
        @SerializedName("asset_url")
        var assetUrl: String
)
