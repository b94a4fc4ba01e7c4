/*
 * Shows the About screen, where each row opens an external destination: the app's store page, a
 * Facebook page, legal terms, the website or the FAQ. The links come from string resources, and
 * the store link is built from the package name. onCreate inflates the layout and then wires the
 * listeners. onResume reports a page view to the inherited analytics each time the screen comes to
 * the foreground, not only when it is first created.
 */
package com.renmenia.knok_doctors

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout

import com.renmenia.knok_doctors.utils.Constants

class AboutActivity : BaseActivity() {

    private val playStoreLinearLayout: LinearLayout by bindView(R.id.play_store_container)
    private val facebookLinearLayout: LinearLayout by bindView(R.id.facebook_container)
    private val legalInformationLinearLayout: LinearLayout by bindView(R.id.legal_information_container)
    private val websiteLinearLayout: LinearLayout by bindView(R.id.website_container)
    private val faqLinearLayout: LinearLayout by bindView(R.id.faq_container)
    private val backButtonImageView: ImageView by bindView(R.id.backButtonImageView)



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)

        // Runs after setContentView so that the id-bound views exist in the inflated layout when
        // their listeners are attached.
        setClickListeners()
    }

    override fun onResume() {
        super.onResume()
        analytics.triggerViewPageEvent(Constants.PageNames.ABOUT.pageName)
    }

    private fun setClickListeners() {
        playStoreLinearLayout.setOnClickListener {
            val uri = Uri.parse("market://details?id=$packageName")
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            // NO_HISTORY keeps the store screen out of the back stack once the user leaves it.
            goToMarket.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY or
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            )
            try {
                startActivity(
                    goToMarket
                )
            } catch (e: ActivityNotFoundException) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=$packageName")
                    )
                )
            }
        }

        facebookLinearLayout.setOnClickListener {
            // These rows send a plain ACTION_VIEW for a URL from resources and let the system
            // choose the handling app; unlike the store row, they have no fallback.
            Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(getString(R.string.facebook_url))
                startActivity(this)
            }
        }

        legalInformationLinearLayout.setOnClickListener {
            Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(getString(R.string.terms_of_service_url))
                startActivity(this)
            }
        }

        websiteLinearLayout.setOnClickListener {
            Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(getString(R.string.knok_url))
                startActivity(this)
            }
        }

        faqLinearLayout.setOnClickListener {
            Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(getString(R.string.faq_link))
                startActivity(this)
            }
        }

        // Behaves like the system back key.
        backButtonImageView.setOnClickListener { onBackPressed() }

    }

}
