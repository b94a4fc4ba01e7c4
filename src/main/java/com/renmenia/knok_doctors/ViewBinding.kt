package com.renmenia.knok_doctors

import android.app.Activity
import android.view.View

/**
 * Looks the view up on first use, once the activity's content is set.
 */
fun <V : View> Activity.bindView(id: Int): Lazy<V> = lazy(LazyThreadSafetyMode.NONE) { findViewById<V>(id) }
