/*
 * A lazily made single instance that swaps the shared config for a default one, so readers of
 * AdSwitchConfig.instance see defaults until a load succeeds again.
 */
package unnamed

import com.garrilix.common.bean.AppConfigBean

class ReloadManager private constructor() {

    /** Drops the loaded config so that the next load starts afresh. */
    fun reload() {
        AdSwitchConfig.instance = AppConfigBean()
    }

    companion object {
        private val shared by lazy { ReloadManager() }

        @JvmStatic
        fun getInstance(): ReloadManager = shared
    }
}
