package app.core.extensions

import android.content.Context
import androidx.core.content.ContextCompat
import apk.drivers.R
import apk.drivers.domain.models.task.LatLong
import apk.drivers.domain.models.task.RestPoint
import apk.drivers.domain.models.task.RouteLeg
import apk.drivers.domain.models.task.Waypoint
import app.core.util.map.FlexiblePolyline
import app.core.util.marker.MarkerState
import com.google.android.libraries.maps.GoogleMap
import com.google.android.libraries.maps.model.LatLng
import com.google.android.libraries.maps.model.MarkerOptions
import com.here.android.mpa.common.GeoCoordinate
import com.here.android.mpa.common.GeoPolyline
import com.here.android.mpa.common.Image
import com.here.android.mpa.mapping.Map as HereMap
import com.here.android.mpa.mapping.MapMarker
import com.here.android.mpa.mapping.MapObject
import com.here.android.mpa.mapping.MapPolyline

/** A leg's shape as points; an unreadable shape gives the straight line between its ends. */
private fun shapePoints(shape: String, start: LatLong?, end: LatLong?): List<Pair<Double, Double>> =
    try {
        FlexiblePolyline.decode(shape)
    } catch (e: IllegalArgumentException) {
        listOfNotNull(start, end).map { Pair(it.latitude, it.longitude) }
    }

private fun hereMarker(context: Context, coordinate: GeoCoordinate, drawable: Int) =
    MapMarker(coordinate, Image().apply { setImageResource(drawable) })

/**
 * The HERE map objects of a task's route: one line per leg along its shape and a marker per
 * waypoint.
 */
fun routesFrom(map: HereMap, context: Context, legs: List<RouteLeg>, waypoints: List<Waypoint>): List<MapObject> =
    legs.map { leg ->
        MapPolyline(GeoPolyline(shapePoints(leg.shape.data, leg.start.coordinate, leg.end.coordinate)
            .map { GeoCoordinate(it.first, it.second) })).apply {
            lineColor = ContextCompat.getColor(context, R.color.primary)
            lineWidth = 6
        }
    } + waypoints.map {
        hereMarker(context, GeoCoordinate(it.coordinate.latitude, it.coordinate.longitude), R.drawable.task_waypoint_marker)
    }

/**
 * Puts the driver's marker for [state] on [map] in place of [oldMarker]; no location, no marker.
 */
fun markerFrom(map: HereMap, context: Context, state: MarkerState?, oldMarker: MapMarker?): MapMarker? {
    oldMarker?.let { map.removeMapObject(it) }
    val location = state?.location ?: return null
    return hereMarker(context, GeoCoordinate(location.latitude, location.longitude), R.drawable.task_position_marker)
        .also { map.addMapObject(it) }
}

/** Shows only the route and the driver's marker on the map, centred on the route's start. */
fun HereMap.drawHereRoute(routeShapes: List<MapObject>, marker: MapMarker?) {
    mapObjects.forEach { removeMapObject(it) }
    routeShapes.forEach { addMapObject(it) }
    marker?.takeIf { it !in mapObjects }?.let { addMapObject(it) }
    routeShapes.filterIsInstance<MapPolyline>().firstOrNull()?.polyline?.allPoints?.firstOrNull()
        ?.let { setCenter(it, HereMap.Animation.NONE) }
}

/**
 * Puts a marker per waypoint and rest point on the Google map and gives the route's points, along
 * the legs' [shapes] (straight between the waypoints where a shape can't be read).
 */
fun pointsFrom(
    map: GoogleMap,
    context: Context,
    restPoints: List<RestPoint>,
    waypoints: List<Waypoint>,
    shapes: List<String>
): List<LatLng> {
    waypoints.forEach {
        map.addMarker(MarkerOptions().position(LatLng(it.coordinate.latitude, it.coordinate.longitude))
            .title(it.address.formatAddress()))
    }
    restPoints.forEach {
        map.addMarker(MarkerOptions().position(LatLng(it.coordinate.latitude, it.coordinate.longitude))
            .title(context.getString(R.string.rest_point)))
    }
    return shapes.withIndex().flatMap { (i, shape) ->
        shapePoints(shape, waypoints.getOrNull(i)?.coordinate, waypoints.getOrNull(i + 1)?.coordinate)
    }.map { LatLng(it.first, it.second) }
}
