// Stand-in for the settings SDK: the settings last pushed by the settings server, saved in SharedPreferences.
package g.base

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONObject

class SettingsManager private constructor(private val preferences: SharedPreferences) {

    private var settings = JSONObject()

    private val listeners = mutableListOf<(JSONObject) -> Unit>()

    fun load() = apply { settings = JSONObject(preferences.getString("settings", "{}")!!) }

    fun getSettings() = settings

    fun addSettingsListener(listener: (JSONObject) -> Unit) {
        listeners.add(listener)
    }

    /** The settings server's push. */
    fun update(newSettings: JSONObject) {
        preferences.edit().putString("settings", newSettings.toString()).apply()
        settings = newSettings
        listeners.forEach { it(newSettings) }
    }

    companion object {
        private var instance: SettingsManager? = null

        fun getInstance(context: Context) = instance
            ?: SettingsManager(context.getSharedPreferences("settings", Context.MODE_PRIVATE)).also { instance = it }
    }
}
