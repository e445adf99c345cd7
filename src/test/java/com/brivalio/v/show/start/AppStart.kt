/*
 * Walks through a first run of the app in Robolectric's native graphics mode and saves each screen
 * as a PNG: the splash, the agreement dialog, the splash ad and the web page it leads to. Each
 * next activity is built from the intent the previous one started, so the steps must run in this
 * order. Permission answers and timers are supplied by hand. The shot method measures, lays out
 * and draws views into a bitmap itself. StartApp runs this class outside Surefire.
 */
package com.brivalio.v.show.start

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import com.brivalio.backend.TestBackend
import com.garrilix.splash.R
import com.garrilix.splash.activity.AgreementActivity
import com.garrilix.splash.activity.HomeSplashActivity
import com.garrilix.splash.dialog.UserAgreementDialog
import com.garrilix.tool.ToolWebActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The app as a person meets it on a first run, screen by screen, each written to target/screens/ as a PNG.
 * Not a Surefire test (the name does not end in Test): [StartApp] runs it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {
    /**
     * The screens.dir system property overrides the output folder, and target/screens is used
     * otherwise.
     */
    private val out = File(System.getProperty("screens.dir", "target/screens"))

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Draws [activity]'s window, and [dialog]'s centred over it, into [name].png. */
    private fun shot(name: String, activity: Activity, dialog: Dialog? = null) {
        val root = activity.window.decorView
        // 720x1280 pixels is 360x640 dp at xhdpi's 2x density, matching the @Config qualifiers.
        val bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // The activity window is measured EXACTLY so it fills the bitmap. The dialog window is
        // measured AT_MOST so it keeps its own size and is centred.
        draw(root, canvas, bitmap.width, bitmap.height, true)
        dialog?.window?.decorView?.let { draw(it, canvas, bitmap.width, bitmap.height, false) }
        out.mkdirs()
        val file = File(out, "$name.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("SCREEN: ${file.absolutePath}")
    }

    private fun draw(view: View, canvas: Canvas, width: Int, height: Int, fill: Boolean) {
        val mode = if (fill) View.MeasureSpec.EXACTLY else View.MeasureSpec.AT_MOST
        view.measure(View.MeasureSpec.makeMeasureSpec(width, mode), View.MeasureSpec.makeMeasureSpec(height, mode))
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        // save and restore keep this translation from carrying over to the next view drawn on the
        // same canvas.
        canvas.save()
        // A 600x400 dialog in 720x1280 is shifted by ((720-600)/2, (1280-400)/2) = (60, 440),
        // while a full-size view is shifted by (0, 0).
        canvas.translate((width - view.measuredWidth) / 2f, (height - view.measuredHeight) / 2f)
        view.draw(canvas)
        canvas.restore()
    }

    @Test
    fun firstRun() {
        TestBackend.start()
        // visible() attaches the activity's window so its decor view can be drawn.
        val splash = Robolectric.buildActivity(HomeSplashActivity::class.java).setup().visible().get()
        shot("1-splash", splash)

        // The agreement screen is built from the intent the splash started, so the splash's launch
        // extras reach it.
        val agreement = Robolectric.buildActivity(AgreementActivity::class.java, shadowOf(splash).nextStartedActivity)
            .setup().visible().get()
        // 300 ms lets the agreement dialog fragment be added before it is looked up by tag.
        idle(300)
        val dialog = agreement.supportFragmentManager.findFragmentByTag("UserAgreementDialog") as UserAgreementDialog
        shot("2-agreement", agreement, dialog.dialog)
        dialog.requireView().findViewById<View>(R.id.btn_agree).performClick()
        val request = shadowOf(agreement).lastRequestedPermission
        // An IntArray starts as zeros, and 0 is PERMISSION_GRANTED, so every requested permission
        // is answered as granted.
        agreement.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size))
        idle(100)
        TestBackend.settle()

        val adSplash = Robolectric.buildActivity(HomeSplashActivity::class.java, shadowOf(agreement).nextStartedActivity)
            .setup().visible().get()
        TestBackend.settle()
        idle(100)
        shot("3-splash-ad", adSplash)
        // 7000 ms lets the splash ad run out, so the splash starts the activity that is built
        // next.
        idle(7000)

        val web = Robolectric.buildActivity(ToolWebActivity::class.java, shadowOf(adSplash).nextStartedActivity)
            .setup().visible().get()
        // The URL comes from Robolectric's web view shadow and is printed next to the screenshot
        // paths.
        println("H5 page: ${shadowOf(web.webView).lastLoadedUrl}")
        shot("4-h5-page", web)
    }
}
