package com.renmenia.knok_doctors

/**
 * A screen that swaps its content for a progress view while work runs, and shows messages.
 */
interface ProgressView {
    fun showMessage(message: String)
    fun showProgress()
    fun hideProgress()
}
