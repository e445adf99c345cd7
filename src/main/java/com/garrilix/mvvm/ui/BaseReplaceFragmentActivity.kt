/*
 * Hosts any fragment as a page of its own. The launcher puts the fragment's class name and an
 * argument bundle in the intent; onCreate creates a new instance by that name through the
 * FragmentManager's factory and puts it in the content area.
 */
package com.garrilix.mvvm.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

/** A page of its own for one fragment, given by its class and arguments. */
class BaseReplaceFragmentActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the FragmentManager has already restored the fragment; adding again
        // would stack a second copy.
        if (savedInstanceState != null) return
        // The class-name extra must be present, and the default factory needs a public no-argument
        // constructor.
        val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, intent.getStringExtra(KEY_FRAGMENT)!!)
        fragment.arguments = intent.getBundleExtra(KEY_ARGS)
        supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commit()
    }

    companion object {
        const val KEY_FRAGMENT = "fragment"
        const val KEY_ARGS = "args"

        /**
         * Only the fragment's class name is sent; the passed instance itself is never shown, and
         * the page gets a new one.
         */
        fun start(fragment: Fragment, activity: Activity, args: Bundle? = null) = activity.startActivity(intent(fragment, activity, args))

        fun startForResult(fragment: Fragment, activity: Activity, args: Bundle, launcher: ActivityResultLauncher<Intent>) =
            launcher.launch(intent(fragment, activity, args))

        /**
         * A null args bundle leaves the new fragment with null arguments.
         */
        private fun intent(fragment: Fragment, activity: Activity, args: Bundle?) =
            Intent(activity, BaseReplaceFragmentActivity::class.java).putExtra(KEY_FRAGMENT, fragment.javaClass.name).putExtra(KEY_ARGS, args)
    }
}
