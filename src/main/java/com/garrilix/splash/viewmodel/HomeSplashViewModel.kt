/*
 * View model for the splash screen; it adds nothing to BaseViewModel.
 */
package com.garrilix.splash.viewmodel

import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

class HomeSplashViewModel : BaseViewModel()
