/*
 * Shows an alert saying the location could not be derived from the zip code and offers to define
 * it manually or go back. The listener is first taken from the parent fragment in onAttach, then
 * replaced in onCreateDialog when the host context implements the interface. The positive button
 * passes this fragment to that listener, and the negative button only dismisses the dialog.
 */
package com.renmenia.knok_doctors.auth

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.DialogFragment
import com.renmenia.knok_doctors.R

class ZipCodeDialogFragment : DialogFragment() {

    private lateinit var mListener: ZipCodeDialogListener

    override fun onAttach(context: Context) {
        super.onAttach(context)


        try {
            // A parent fragment that implements the listener is used here; if there is none or the
            // cast fails, the field stays unset.
            mListener = parentFragment as ZipCodeDialogListener
        } catch (e: RuntimeException) {
            Log.d("cenas","estou excepcional")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(context)

        try {
            // When the host context implements the listener, it takes precedence over the parent
            // fragment set in onAttach; otherwise the earlier value is kept.
            mListener = context as ZipCodeDialogListener
        } catch (e: ClassCastException) {
        }

        builder.setMessage("We could not determine your location based on your zip code. Please define your location manually.")
                .setPositiveButton("Define location") { dialogInterface, i ->
                    mListener.onDialogPositiveClick(this@ZipCodeDialogFragment)}
                .setNegativeButton("Go back") { di, i -> this@ZipCodeDialogFragment.dismiss() }

        val dialog = builder.create()

        // AlertDialog buttons exist only once the dialog is shown, so the colors are applied in
        // the show listener rather than right after create.
        dialog.setOnShowListener({
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(resources.getColor(R.color.knok_color))
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(resources.getColor(R.color.knok_red))
        })
        return dialog
    }

    /**
     * Implemented by whatever opens this dialog, and called with this fragment instance when the
     * positive button is pressed.
     */
    interface ZipCodeDialogListener {
        fun onDialogPositiveClick(dialogFragment: DialogFragment)
    }
}
