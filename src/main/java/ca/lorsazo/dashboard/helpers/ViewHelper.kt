/*
 * Converts dp to pixels using screen density, rounding to nearest: 10 dp at density 2.75 gives 28.
 */
package ca.lorsazo.dashboard.helpers

import android.content.res.Resources
import kotlin.math.roundToInt

object ViewHelper {
  fun dpToPx(resources: Resources, dp: Int): Int {
    val density = resources.displayMetrics.density
    return (density * dp).roundToInt()
  }
}
