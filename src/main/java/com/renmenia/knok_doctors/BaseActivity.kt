/*
 * Acts as the base for the app's activities. It holds the Analytics instance injected by Dagger,
 * hides the soft keyboard when a touch falls outside the focused text field, and keeps a reference
 * to its last toast so it can cancel it on request or when the activity stops.
 */
package com.renmenia.knok_doctors

import android.app.Activity
import android.content.Context
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast

import com.renmenia.knok_doctors_domain.Analytics

import dagger.android.support.DaggerAppCompatActivity

import javax.inject.Inject

open class BaseActivity : DaggerAppCompatActivity() {
    /**
     * Set by Dagger inside super.onCreate; reading it earlier throws, because it is lateinit.
     */
    @Inject lateinit var analytics : Analytics
    private var mToast : Toast? = null

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {

        val view = currentFocus

        if (view != null && (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_MOVE) && view is EditText) {
            val name = view.javaClass.name
            //exclude keyboard hiding for web view fields
            if (!name.startsWith("android.webkit.")) {

                val scrcoords = IntArray(2)
                view.getLocationOnScreen(scrcoords)
                // Converts the screen-space touch into the parent's coordinates, where left,
                // right, top and bottom are measured. Example: field at screen x 100 with left 20,
                // touch at rawX 50 gives x = 50 + 20 - 100 = -30, which is left of 20 and so
                // outside.
                val x = ev.rawX + view.left - scrcoords[0]
                val y = ev.rawY + view.top - scrcoords[1]

                if (x < view.left || x > view.right || y < view.top || y > view.bottom)
                    hideKeyboard(this)
            }
        }
        // The event is always passed on, so hiding the keyboard never consumes the touch.
        return super.dispatchTouchEvent(ev)
    }


    private fun hideKeyboard(activity: Activity?) {
        if (activity != null && activity.window != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // The decor view's token covers the whole window, so the keyboard closes whichever
            // field holds focus.
            imm.hideSoftInputFromWindow(activity.window.decorView.windowToken, 0)
        }
    }

    fun displayToast(message: String) {
        // Replaces the tracked reference, so clearToasts and onStop cancel only the most recent
        // toast.
        mToast = Toast.makeText(this, message, Toast.LENGTH_SHORT)
        mToast?.run {
            show()
        }
    }

    fun clearToasts(){
        mToast?.run {
            cancel()
        }
    }

    /**
     * Cancels the pending toast so it does not keep showing after the activity is no longer
     * visible.
     */
    override fun onStop() {
        super.onStop()
        mToast?.run {
            cancel()
        }
    }

}
