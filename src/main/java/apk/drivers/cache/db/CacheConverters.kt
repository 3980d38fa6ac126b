/*
 * Room type converters for the cache models. Dates are stored as epoch milliseconds, with null
 * kept as null. Addresses, rest-point lists and routing parameters are stored as JSON text through
 * one shared Gson. Each from/to pair has to stay the inverse of the other so that a stored row
 * reads back as the same value.
 */
package apk.drivers.cache.db

import androidx.room.TypeConverter
import apk.drivers.cache.models.task.route.leg.waypoint.AddressCached
import apk.drivers.cache.models.task.route.restpoint.RestPointCached
import apk.drivers.cache.models.task.route.routingparameters.RoutingParametersCached
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Date

/**
 * Column forms of the cache models' values: dates as epoch milliseconds, the structured parts as
 * JSON.
 */
class CacheConverters {

    @TypeConverter
    fun fromDate(date: Date?): Long? = date?.time

    @TypeConverter
    fun toDate(time: Long?): Date? = time?.let { Date(it) }

    @TypeConverter
    fun fromAddress(address: AddressCached): String = gson.toJson(address)

    @TypeConverter
    fun toAddress(json: String): AddressCached = gson.fromJson(json, AddressCached::class.java)

    @TypeConverter
    fun fromRestPoints(restPoints: List<RestPointCached>): String = gson.toJson(restPoints)

    /**
     * The TypeToken type carries the element class, so Gson builds RestPointCached items rather
     * than generic maps.
     */
    @TypeConverter
    fun toRestPoints(json: String): List<RestPointCached> = gson.fromJson(json, restPointsType)

    @TypeConverter
    fun fromRoutingParameters(parameters: RoutingParametersCached): String = gson.toJson(parameters)

    @TypeConverter
    fun toRoutingParameters(json: String): RoutingParametersCached =
        gson.fromJson(json, RoutingParametersCached::class.java)

    /**
     * One Gson and one list Type are shared by every converter instance Room creates.
     */
    private companion object {
        val gson = Gson()
        val restPointsType = object : TypeToken<List<RestPointCached>>() {}.type
    }
}
