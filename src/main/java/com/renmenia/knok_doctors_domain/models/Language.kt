package com.renmenia.knok_doctors_domain.models

import java.io.Serializable

/**
 * Travels in a Serializable extra to the language settings screen.
 */
data class Language(
    val id: String,
    val name: String
) : Serializable
