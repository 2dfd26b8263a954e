/*
 * Exposes SkipMapView to React Native as RNTMap. It creates the view, declares the direct event
 * onDirectionsCallNeeded and maps JavaScript command names to integer ids, which receiveCommand
 * dispatches. Each command reads its first argument as a map and converts nested values into
 * LatLng, Courier, MapSettings or GoogleDirections before calling the matching view method. The
 * conversion helpers turn a failed parse into null and a missing coordinate map into (0, 0).
 */
package ca.lorsazo.dashboard.viewManagers

import ca.lorsazo.dashboard.customViews.SkipMapView
import ca.lorsazo.dashboard.helpers.MapSettings
import ca.lorsazo.dashboard.models.Courier
import ca.lorsazo.dashboard.models.GoogleDirections
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.common.MapBuilder
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp
import com.google.android.gms.maps.model.LatLng
import java.util.Locale

/**
 * SkipMapViewManager is the link between SkipMapView and React Native.
 */
class SkipMapViewManager(private val appContext: ReactApplicationContext) : SimpleViewManager<SkipMapView>() {

  companion object {
    private const val MANAGER_NAME = "RNTMap"
    private const val DATA = "data"
    private const val MAP_SETTINGS = "mapSettings"
    private const val COURIER = "courier"
    private const val ORDER_NUMBER = "orderNumber"
    private const val RESTAURANT_LAT_LONG = "restaurantLatLng"
    private const val GOOGLE_DIRECTIONS = "googleDirections"
    /**
     * These ids are the values published by getCommandsMap, so each id and its when branch in
     * receiveCommand must stay in step.
     */
    private const val SET_INITIAL_DATA = 1
    private const val SET_DIRECTIONS_CALL_RESULT = 2
    private const val SET_LOCATION_UPDATE = 3
    private const val CLEAR_OT_MAP = 4
    private const val RESET_OT = 7
    private const val SET_ORDER_UNASSIGNED = 5
    private const val SET_ORDER_ASSIGNED = 6


  }

  override fun createViewInstance(themedReactContext: ThemedReactContext): SkipMapView {
    return SkipMapView(themedReactContext, appContext)
  }

  override fun getName(): String {
    return MANAGER_NAME
  }

  override fun getExportedCustomDirectEventTypeConstants(): Map<String, Any> {
    val registrationName = MapBuilder.of("registrationName", "onDirectionsCallNeeded")
    return MapBuilder.of("onDirectionsCallNeeded", registrationName)
  }

  override fun getCommandsMap(): Map<String, Int> {
    return MapBuilder.of(
      "setInitialData", SET_INITIAL_DATA,
      "setDirectionsCallResult", SET_DIRECTIONS_CALL_RESULT,
      "setLocationUpdate", SET_LOCATION_UPDATE,
      "clearOtMap", CLEAR_OT_MAP,
      "resetOtMethod", RESET_OT,
      "setOrderUnassigned", SET_ORDER_UNASSIGNED,
      "setOrderAssigned", SET_ORDER_ASSIGNED
    )
  }

  override fun receiveCommand(view: SkipMapView, commandType: Int, args: ReadableArray?) {
    // With null args every command is dropped, an unsupported id included, so nothing is thrown.
    if (args == null) return

    when (commandType) {
      SET_INITIAL_DATA -> setInitialData(view, args.getMap(0))
      SET_DIRECTIONS_CALL_RESULT -> setDirectionsCallResult(view, args.getMap(0))
      SET_LOCATION_UPDATE -> setLocationUpdate(view, args.getMap(0))
      CLEAR_OT_MAP -> clearOtMap(view, args.getMap(0))
      // resetOtMethod is accepted from JavaScript but performs no action.
      RESET_OT -> return
      SET_ORDER_UNASSIGNED -> setOrderUnassigned(view, args.getMap(0))
      SET_ORDER_ASSIGNED -> setOrderAssigned(view, args.getMap(0))
      else -> throw IllegalArgumentException(String.format(Locale.CANADA, "Unsupported command %d.", commandType))
    }
  }

  /**
   * Set from the restaurantCoordinates prop; a null map yields LatLng(0.0, 0.0).
   */
  @ReactProp(name = "restaurantCoordinates")
  fun setRestaurantCoordinates(view: SkipMapView, data: ReadableMap?) {
    view.setRestaurantCoordinates(mapLatLng(data))
  }

  private fun setOrderUnassigned(view: SkipMapView, args: ReadableMap?) {
    if (args == null) return

    view.setOrderUnassigned(args.getInt(ORDER_NUMBER))
  }

  private fun setOrderAssigned(view: SkipMapView, args: ReadableMap?) {
    // Null args, a missing data map or a failed parse all pass a null courier to the view.
    view.setOrderAssigned(mapCourier(args?.getMap(DATA)))
  }

  private fun clearOtMap(view: SkipMapView, args: ReadableMap?) {
    if (args == null) return

    view.clearOtMap(args.getInt(ORDER_NUMBER))
  }

  private fun setLocationUpdate(view: SkipMapView, args: ReadableMap?) {
    view.setLocationUpdate(mapLatLng(args?.getMap(DATA)))
  }

  private fun setDirectionsCallResult(view: SkipMapView, args: ReadableMap?) {
    view.directionsCallResult(mapGoogleDirections(args?.getMap(GOOGLE_DIRECTIONS)))
  }



  private fun setInitialData(view: SkipMapView, args: ReadableMap?) {
    if (args == null) return

    // The courier is optional: an absent key gives null, and so does a present map that
    // Courier.create rejects.
    view.setInitialData(
      mapMapSettings(args.getMap(MAP_SETTINGS)),
      if (args.hasKey(COURIER)) mapCourier(args.getMap(COURIER)) else null,
      mapLatLng(args.getMap(RESTAURANT_LAT_LONG)),
      args.getInt(ORDER_NUMBER)
    )
  }

  private fun mapGoogleDirections(map: ReadableMap?): GoogleDirections? {
    return map?.let {
      // Any exception from create is swallowed and becomes a null result, so the view gets null
      // instead of a crash.
      try {
        return@let GoogleDirections.create(it)
      } catch (ex: Exception) {
      }
      return null
    }
  }

  private fun mapMapSettings(map: ReadableMap?): MapSettings? {
    return map?.let {
      try {
        return@let MapSettings.create(it)
      } catch (ex: Exception) {
      }
      return null
    }
  }

  private fun mapCourier(map: ReadableMap?): Courier? {
    return map?.let {
      try {
        return@let Courier.create(it)
      } catch (ex: Exception) {
      }
      return null
    }
  }

  /**
   * For example, {latitude: 45.5, longitude: -73.6} gives LatLng(45.5, -73.6); a null map gives
   * (0.0, 0.0).
   */
  private fun mapLatLng(map: ReadableMap?): LatLng {
    return map?.let {
      LatLng(it.getDouble("latitude"), it.getDouble("longitude"))
    } ?: LatLng(0.0, 0.0)
  }
}
