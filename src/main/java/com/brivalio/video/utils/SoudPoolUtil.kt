/*
 * Keeps one shared SoundPool that loads the bundled sound resources once and plays the first of
 * them on demand. loadSounds must run before playSound so that the pool id is in place.
 */
package com.brivalio.video.utils

import android.content.Context
import android.media.SoundPool
import com.brivalio.v.show.R

class SoudPoolUtil {
    var context: Context? = null
        private set
    private var loaded = false
    private val soundPool: SoundPool = SoundPool.Builder().build()
    private val soundResIds = arrayOf(R.raw.add_red_sound)
    private val soundIds: Array<Int> = arrayOf(soundResIds.size)

    fun loadSounds(context: Context) {
        this.context = context
        // Later calls only replace the stored context, so the resources are never loaded twice.
        if (!loaded) {
            for (i in soundResIds.indices) {
                soundIds[i] = soundPool.load(context, soundResIds[i], 1)
            }
            loaded = true
        }
    }

    fun playSound() {
        soundPool.play(soundIds[0], 1.0f, 1.0f, 1, 0, 1.0f)
    }

    companion object {
        // 获取全局单例
        val INSTANCE: SoudPoolUtil by lazy { SoudPoolUtil() }
    }
}
