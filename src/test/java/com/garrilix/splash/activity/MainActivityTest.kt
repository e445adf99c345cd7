/*
 * Builds MainActivity against TestBackend and checks its update check. It expects version 1.1.0 in
 * the view model and a shown dialog carrying the backend's update text. settle runs after setup so
 * the version reply reaches the view model and dialog before the asserts.
 */
package com.garrilix.splash.activity

import android.widget.TextView
import com.brivalio.backend.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun versionCheckShowsTheNewerVersion() {
        TestBackend.start()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestBackend.settle()
        assertEquals("1.1.0", main.mViewModel.getUpdateInfo().value!!.version_name)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("修复已知问题，提升播放体验", dialog.findViewById<TextView>(android.R.id.message).text.toString())
    }
}
