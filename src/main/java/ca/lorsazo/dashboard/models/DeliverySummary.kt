/*
 * Bundles an optional courier with the MapSettings to use alongside it.
 */
package ca.lorsazo.dashboard.models

import ca.lorsazo.dashboard.helpers.MapSettings

data class DeliverySummary(
  val courier: Courier?,
  val mapSettings: MapSettings
)
