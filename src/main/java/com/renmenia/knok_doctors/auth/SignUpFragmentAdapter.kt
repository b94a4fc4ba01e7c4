/*
 * Supplies the sign-up pages in fixed order; BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only
 * the visible page.
 */
package com.renmenia.knok_doctors.auth

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class SignUpFragmentAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int {
        return 3
    }

    /**
     * Any position other than 0 or 1 yields the resume page.
     */
    override fun getItem(position: Int): Fragment {
        return if (position == 0) {
            SignUpCredentialsFragment()
        } else if (position == 1) {
            SignUpSettingsFragment()
        } else {
            SignUpResumeFragment()
        }
    }
}
