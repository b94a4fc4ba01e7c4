/*
 * Base fragment with injected Analytics; its toasts cancel both the host activity's toast and the
 * fragment's previous toast before showing, so new messages don't queue behind older ones.
 */
package com.renmenia.knok_doctors

import android.widget.Toast

import com.renmenia.knok_doctors_domain.Analytics

import dagger.android.support.DaggerFragment

import javax.inject.Inject

open class BaseFragment : DaggerFragment() {

    @Inject
    lateinit var analytics: Analytics

    private var mToast: Toast? = null

    fun displayToast(message: String) {
        // Only a BaseActivity host has clearToasts; other hosts are skipped.
        if(activity is BaseActivity) {
           clearParentToast()
        }
        mToast?.cancel()
        mToast = Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT)
        mToast?.run {
            show()
        }
    }

    private fun clearParentToast() {
        (activity as BaseActivity).clearToasts()
    }

    override fun onStop() {
        super.onStop()
        mToast?.run {
            cancel()
        }
    }
}
