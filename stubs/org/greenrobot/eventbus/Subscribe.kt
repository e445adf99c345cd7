// Stand-in for EventBus 3 (org.greenrobot:eventbus): the subscriber annotation.
package org.greenrobot.eventbus

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class Subscribe(val threadMode: ThreadMode = ThreadMode.POSTING, val sticky: Boolean = false)
