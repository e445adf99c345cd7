/*
 * Builds the red-envelope screen from a RedEnvelopesView and a RedEnvelopesPresenter that point at
 * each other. The view is created with the presenter and the click listener, then set as the
 * presenter's view before its own onCreateView runs, and only then does its rootView become the
 * content. The activity's resume, pause and destroy calls are passed on to the view.
 */
package com.brivalio.v.show.plays.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import unnamed.HongBaoClickListener
import unnamed.RedEnvelopesPresenter
import unnamed.RedEnvelopesView

/** The red-envelope group screen: hosts RedEnvelopesView; a tapped envelope is opened on the backend. */
class RedEnvelopesActivity : AppCompatActivity() {
    private val presenter = RedEnvelopesPresenter()
    private lateinit var redEnvelopesView: RedEnvelopesView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Drawn under a transparent status bar: the view's own spacer takes its height.
        window.statusBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        // A tap opens the envelope by its hongbao_id, and the presenter's result goes straight
        // back to the view.
        val clickListener = HongBaoClickListener { bean ->
            presenter.openHongBao(bean.hongbao_id) { redEnvelopesView.onHongBaoOpened(it) }
        }
        redEnvelopesView = RedEnvelopesView(this, presenter, clickListener)
        presenter.view = redEnvelopesView
        redEnvelopesView.onCreateView(savedInstanceState)
        setContentView(redEnvelopesView.rootView)
    }

    override fun onResume() {
        super.onResume()
        redEnvelopesView.onResume()
    }

    override fun onPause() {
        super.onPause()
        redEnvelopesView.onPause()
    }

    override fun onDestroy() {
        redEnvelopesView.onDestroy()
        // Cleared after the view is destroyed, so the presenter no longer holds it.
        presenter.view = null
        super.onDestroy()
    }
}
