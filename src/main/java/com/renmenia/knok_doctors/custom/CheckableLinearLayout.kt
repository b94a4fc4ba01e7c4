/*
 * Implements Checkable on a LinearLayout by keeping a flag and mirroring it in the view's alpha.
 * The row is at 0.4 while unchecked, including right after construction, and fully opaque once
 * checked. toggle goes through setChecked, so the alpha always follows the flag.
 */
package com.renmenia.knok_doctors.custom

import android.content.Context
import android.util.AttributeSet
import android.widget.Checkable
import android.widget.LinearLayout

/**
 * A row that toggles like a checkbox; an unchecked row is dimmed.
 */
class CheckableLinearLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs), Checkable {

    private var checked = false

    init {
        alpha = UNCHECKED_ALPHA
    }

    override fun isChecked(): Boolean = checked

    override fun setChecked(checked: Boolean) {
        this.checked = checked
        alpha = if (checked) 1f else UNCHECKED_ALPHA
    }

    override fun toggle() = setChecked(!checked)

    companion object {
        private const val UNCHECKED_ALPHA = 0.4f
    }
}
