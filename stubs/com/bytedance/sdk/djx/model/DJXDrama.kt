// Stand-in for the DJX short-drama SDK's drama (not served here): its id, title, category, episodes and the episode
// last watched.
package com.bytedance.sdk.djx.model

class DJXDrama(val id: Long = 0, val title: String = "", val type: String = "", val total: Int = 0, var index: Int = 1)
