// Stand-in for JetpackMvvm's BaseViewModel (me.hgj.jetpackmvvm, not served here): the members the app calls.
package me.hgj.jetpackmvvm.base.viewmodel

import androidx.lifecycle.ViewModel

/**
 * It is empty here, unlike the library's, which holds loading-state events.
 */
open class BaseViewModel : ViewModel()
