/*
 * Domain patient with a parsed birthdate and sex; only the name is required.
 */
package com.renmenia.knok_doctors_domain.models

import java.io.Serializable

import org.joda.time.LocalDate

data class Patient(
    var name: String,
    var birthdate: LocalDate? = null,
    var sex: Sex? = null,
    var phoneNumber: String? = null
) : Serializable
