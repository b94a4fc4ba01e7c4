/*
 * Domain sex option; it is Serializable so it can sit inside a Patient.
 */
package com.renmenia.knok_doctors_domain.models

import java.io.Serializable

data class Sex(
    val id: Int,
    val name: String
) : Serializable
