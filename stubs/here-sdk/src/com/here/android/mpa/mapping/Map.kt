// Stand-in for the HERE Android SDK 3.x (com.here.android.mpa), which no public registry serves.
package com.here.android.mpa.mapping

import com.here.android.mpa.common.GeoCoordinate
import java.util.EnumSet

/**
 * The state of a map: scheme, centre, traffic, fleet features and the objects placed on it. It
 * draws nothing.
 */
class Map {

    enum class Projection { MERCATOR, GLOBE }
    enum class Animation { NONE, LINEAR }
    enum class FleetFeature { TRUCK_RESTRICTIONS, CONGESTION_ZONES, ENVIRONMENTAL_ZONES }

    private var scheme = "normal.day"
    private var projection = Projection.MERCATOR
    private var extrudedBuildings = true
    private var trafficInfo = false
    private var fleetFeatures = EnumSet.noneOf(FleetFeature::class.java)
    private val objects = mutableListOf<MapObject>()

    @Volatile
    var center: GeoCoordinate? = null
        private set

    val mapTrafficLayer = MapTrafficLayer()

    val mapScheme: String
        get() = scheme

    val isTrafficInfoVisible: Boolean
        get() = trafficInfo

    val fleetFeaturesVisible: EnumSet<FleetFeature>
        get() = EnumSet.copyOf(fleetFeatures)

    val mapObjects: List<MapObject>
        get() = objects.toList()

    fun setMapScheme(scheme: String): Map = apply { this.scheme = scheme }

    fun setProjectionMode(projection: Projection): Map = apply { this.projection = projection }

    fun setExtrudedBuildingsVisible(visible: Boolean): Boolean {
        extrudedBuildings = visible
        return true
    }

    /**
     * The animation argument is ignored and the centre changes at once, whereas the HERE map moves
     * to the new centre with the chosen animation.
     */
    fun setCenter(center: GeoCoordinate, animation: Animation) {
        this.center = center
    }

    fun setTrafficInfoVisible(visible: Boolean): Map = apply { trafficInfo = visible }

    fun setFleetFeaturesVisible(features: EnumSet<FleetFeature>): Map = apply { fleetFeatures = EnumSet.copyOf(features) }

    fun addMapObject(mapObject: MapObject): Boolean = objects.add(mapObject)

    fun removeMapObject(mapObject: MapObject): Boolean = objects.remove(mapObject)
}
