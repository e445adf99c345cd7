// Stand-in for JetpackMvvm's log extensions (not served here): the one the app calls.
package me.hgj.jetpackmvvm.ext.util

import android.util.Log

fun String.loge(tag: String = "JetpackMvvm") {
    // This always logs; the library logs only while its log switch is on.
    Log.e(tag, this)
}
