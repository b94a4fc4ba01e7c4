/*
 * Declares only the input for a slot change, with no execute method.
 */
package com.renmenia.knok_doctors_domain.use_cases

class UpdateSlotUseCase {

  data class Params(
    val id: Int,
    val appointmentTypes: ArrayList<String>,
    val startTime: String,
    val endTime: String
  )
}
