/*
 * Enum constants name keys in a private SharedPreferences file opened by getPreferences, and the
 * companion keeps a default printer model string.
 */
package ca.lorsazo.dashboard.helpers

import android.content.Context
import android.content.SharedPreferences

enum class AppPreferences {

    FIREBASE_TOKEN,
    PREF_KEY_PRINTER_MODEL,
    PREF_KEY_PRINTER_ENABLED;

    companion object {

        private const val PREF_FILE = "RestaurantPrefs"

        val DEFAULT_PREF_KEY_PRINTER_MODEL = if("false" == "true") "je" else "alley"

        fun getPreferences(context: Context): SharedPreferences {
            return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
        }
    }
}
