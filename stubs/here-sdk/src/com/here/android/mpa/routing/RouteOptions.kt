// Stand-in for the HERE Android SDK 3.x (com.here.android.mpa), which no public registry serves.
package com.here.android.mpa.routing

import java.util.EnumSet

/**
 * How a route is wanted: transport mode, type and the truck's size, load and restrictions.
 */
class RouteOptions {

    enum class TransportMode { CAR, TRUCK, PEDESTRIAN }
    enum class Type { FASTEST, SHORTEST, BALANCED }
    enum class TruckRestrictionsMode { NO_VIOLATIONS, PENALIZE_VIOLATIONS }
    enum class TruckType { NONE, TRUCK, TRACTOR_TRUCK }
    enum class TunnelCategory { UNDEFINED, B, C, D, E }
    enum class HazardousGoodType {
        EXPLOSIVE, GAS, FLAMMABLE, COMBUSTIBLE, ORGANIC, POISON, RADIOACTIVE, CORROSIVE,
        POISONOUS_INHALATION, HARMFUL_TO_WATER, OTHER
    }

    var routeCount = 1
    var transportMode = TransportMode.CAR
    var routeType = Type.FASTEST
    var isTruckDifficultTurnsAllowed = true
    var truckRestrictionsMode = TruckRestrictionsMode.NO_VIOLATIONS
    var truckType = TruckType.NONE
    var isTunnelsAllowed = true
    var isTollRoadsAllowed = true
    var isFerriesAllowed = true
    var truckTunnelCategory = TunnelCategory.UNDEFINED
    var truckWidth = 0f
    var truckTrailersCount = 0
    var truckWeightPerAxle = 0f
    var truckHeight = 0f
    var truckLength = 0f
    var truckLimitedWeight = 0f
    var truckShippedHazardousGoods: EnumSet<HazardousGoodType> = EnumSet.noneOf(HazardousGoodType::class.java)
}
