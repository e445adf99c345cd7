/*
 * Every call opens the private app_prefs file through the app context and reads or writes one key.
 * Writes use apply, so they return at once and reach disk later. A later read in the same process
 * still sees the new value.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import com.garrilix.common.app.AppConfig

/** The app's key-value settings. */
object PreferenceStore {
    private val prefs: SharedPreferences
        get() = AppConfig.appContext.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

    @JvmStatic
    fun getInt(key: String, def: Int): Int = prefs.getInt(key, def)

    @JvmStatic
    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    @JvmStatic
    @JvmOverloads
    fun getBoolean(key: String, def: Boolean = false): Boolean = prefs.getBoolean(key, def)

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    /**
     * A stored null falls back to def, so the result is never null.
     */
    @JvmStatic
    fun getString(key: String, def: String): String = prefs.getString(key, def) ?: def

    @JvmStatic
    fun putString(key: String, value: String) = prefs.edit().putString(key, value).apply()

    /**
     * Lists every stored key whatever its value type; a key written as one type makes the other
     * typed getters throw ClassCastException.
     */
    @JvmStatic
    fun getAllKeys(): Array<String>? = prefs.all.keys.toTypedArray()

    @JvmStatic
    fun remove(key: String) = prefs.edit().remove(key).apply()
}
