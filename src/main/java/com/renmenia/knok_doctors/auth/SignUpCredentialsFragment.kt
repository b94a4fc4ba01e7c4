/*
 * Shows the first sign-up page: four fields (first name, last name, email, password). On each
 * field, an Enter key moves focus down the form and ends on the activity's credentials Next
 * button. After each edit, the page tells the host activity whether all four fields are non-empty.
 * The host is captured in onAttach as EnableCredentialsButtonListener, and attaching to any other
 * context throws. Field listeners are installed in onResume, so the view must exist by then.
 */
package com.renmenia.knok_doctors.auth

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.renmenia.knok_doctors.R

class SignUpCredentialsFragment : Fragment() {

    /*
   * The activity that creates an instance of this fragment must implement this interface
   * in order to receive event callbacks. This mechanism allows activities to be flexible
   * for any number of fragments rather than binding statically to only one.
   */
    private lateinit var mCallback: EnableCredentialsButtonListener

    /*
    * this interface must be implemented by the parent activity.
    * it sends a request to enable the credentials button to that activity.
    * `enableButton` sets the button enabled state.
    * should be set to `true` if and only if all the credentials fields are filled.
    */
    interface EnableCredentialsButtonListener {
        fun enableCredentialsButton(enableButton : Boolean)
    }

    /**
     * One watcher is shared by all four fields and rechecks every field on each change. For
     * example, with three fields filled, typing one character into the fourth sends true, and
     * deleting it sends false.
     */
    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            mCallback.enableCredentialsButton(isFormValid())
        }
    }

    /**
     * mCallback is set before the view exists, so the text watcher can call it from the first edit
     * on.
     */
    override fun onAttach(context: Context) {
        if (context is EnableCredentialsButtonListener) {
            mCallback = context
        } else {
            throw RuntimeException(context.toString()
                    + " must implement EnableCredentialsButtonListener")
        }
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                                    savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_sign_up_credentials, container, false)
        return rootView
    }

    override fun onResume() {
        // Only an Enter key event moves focus; a null event leaves focus where it is. Returning
        // false leaves the action unconsumed, so the default handling still runs.
        view!!.findViewById<EditText>(R.id.first_name_ev).setOnEditorActionListener { v: TextView?, actionId: Int, event: KeyEvent? ->
            if(event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) {
                view!!.findViewById<EditText>(R.id.last_name_ev).requestFocus()
            }
            false
        }

        view!!.findViewById<EditText>(R.id.last_name_ev).setOnEditorActionListener { v: TextView?, actionId: Int, event: KeyEvent? ->
            if(event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) {
                view!!.findViewById<EditText>(R.id.email_signup_ev).requestFocus()
            }
            false
        }

        view!!.findViewById<EditText>(R.id.email_signup_ev).setOnEditorActionListener {  v: TextView?, actionId: Int, event: KeyEvent? ->
            if(event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) {
                view!!.findViewById<EditText>(R.id.password_signup_ev).requestFocus()
            }
            false
        }

        view!!.findViewById<EditText>(R.id.password_signup_ev).setOnEditorActionListener {  v: TextView?, actionId: Int, event: KeyEvent? ->
            if(event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) {
                // The Next button belongs to the activity layout, so it is looked up through the
                // activity rather than this page's view.
                activity!!.findViewById<Button>(R.id.sign_up_credentials_next_button).requestFocus()
            }
            false
        }

        view!!.findViewById<EditText>(R.id.first_name_ev).addTextChangedListener(textWatcher)
        view!!.findViewById<EditText>(R.id.last_name_ev).addTextChangedListener(textWatcher)
        view!!.findViewById<EditText>(R.id.email_signup_ev).addTextChangedListener(textWatcher)
        view!!.findViewById<EditText>(R.id.password_signup_ev).addTextChangedListener(textWatcher)
        super.onResume()
    }

    /**
     * Only emptiness is checked, so a field holding just a space counts as filled.
     */
    private fun isFormValid(): Boolean {
        if (
            view!!.findViewById<EditText>(R.id.first_name_ev).text.isNotEmpty() &&
            view!!.findViewById<EditText>(R.id.last_name_ev).text.isNotEmpty() &&
            view!!.findViewById<EditText>(R.id.email_signup_ev).text.isNotEmpty() &&
            view!!.findViewById<EditText>(R.id.password_signup_ev).text.isNotEmpty()
        ) {
            return true
        }
        return false
    }

}
