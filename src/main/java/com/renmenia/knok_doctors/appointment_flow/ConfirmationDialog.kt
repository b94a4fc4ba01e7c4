/*
 * Shows an OK/Cancel alert and runs the action only when OK is pressed.
 */
package com.renmenia.knok_doctors.appointment_flow

import android.content.Context
import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog

import com.renmenia.knok_doctors.R

fun showConfirmationDialog(context: Context, message:  String, action: () -> Unit) {
  val builder = AlertDialog.Builder(context)
  builder.setMessage(message)
  builder.setPositiveButton(context.getString(R.string.ok), object : DialogInterface.OnClickListener {
    // AlertDialog closes itself after a button click, so the action needs no dismiss call.
    override fun onClick(di: DialogInterface?, i: Int) = action()
  })
  builder.setNegativeButton(context.getString(R.string.cancel), object : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
      di.dismiss()
    }
  })
  // The dialog stays cancelable, so back or an outside tap also closes it without running the
  // action.
  builder.create().show()
}
