/*
 * The login screen's view: progress and messages from ProgressView, plus a call that ends the
 * login step.
 */
package com.renmenia.knok_doctors.auth

import com.renmenia.knok_doctors.ProgressView

interface LoginContract {
    interface View : ProgressView {
        fun finishLogin()
    }
}
