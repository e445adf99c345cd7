// Stand-in for EventBus 3 (org.greenrobot:eventbus): where a subscriber runs.
package org.greenrobot.eventbus

enum class ThreadMode { POSTING, MAIN, MAIN_ORDERED, BACKGROUND, ASYNC }
