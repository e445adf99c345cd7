/*
 * Starts a scale animation around the view's centre. With the defaults the view shrinks from full
 * size to 95% over 300 ms and swings back and forth without end, since repeatCount -1 loops and
 * REVERSE plays every other pass backwards.
 */
package com.brivalio.video.utils

import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation

object ViewAnimUtil {

    /**
     * 为指定View添加缩放动画
     * @param target 要添加动画的目标View
     * @param scaleValue 缩放的目标值（0.0f表示缩小到0，1.0f保持原样，0.8f表示缩小到80%，1.1f表示放大到110%）
     * @param duration 动画持续时间（毫秒）
     * @param repeatCount 重复次数（-1表示无限循环）
     * @param repeatMode 重复模式（ScaleAnimation.REVERSE表示来回播放，ScaleAnimation.RESTART表示重新开始）
     */
    fun startScaleAnimation(
        target: View,
        scaleValue: Float = 0.95f,
        duration: Long = 300,
        repeatCount: Int = -1,
        repeatMode: Int = Animation.REVERSE
    ) {
        val animation = ScaleAnimation(
            1.0f, scaleValue, // 水平缩放起始值和目标值
            1.0f, scaleValue, // 垂直缩放起始值和目标值
            Animation.RELATIVE_TO_SELF, 0.5f, // 水平缩放中心点
            Animation.RELATIVE_TO_SELF, 0.5f  // 垂直缩放中心点
        )

        animation.apply {
            fillAfter = true  // 动画结束后保持在最终状态
            setDuration(duration)
            this.repeatCount = repeatCount
            this.repeatMode = repeatMode
        }

        // Starting a new animation on the same view replaces any animation it is already running.
        target.startAnimation(animation)
    }
}
