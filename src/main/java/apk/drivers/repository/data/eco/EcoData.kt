/*
 * Carries one record of driving, speed, braking, idling and fuel statistics that Gson fills from
 * JSON, with each property read from the JSON key given in its @SerializedName annotation.
 */
package apk.drivers.repository.data.eco

import com.google.gson.annotations.SerializedName

/**
 * Every property is a nullable Double with no default, so Gson leaves a property null when its key
 * is absent or holds JSON null, and callers must handle null for each one. Counts are also typed
 * Double, so a JSON count of 3 is read as 3.0. The "Braking" and "Breaking" keys are decoded
 * independently: a payload that carries only harshBrakingEventCount leaves harshBreakingEventCount
 * null. Because every property is a constructor var, the generated equals, hashCode and copy cover
 * all of them.
 */
data class EcoData (
    @SerializedName("averageSpeed")   var averageSpeed   : Double?,
    @SerializedName("cruiseControlPercentage")   var cruiseControlPercentage   : Double?,
    @SerializedName("dangerousDrivingPointCount")   var dangerousDrivingPointCount   : Double?,
    @SerializedName("dangerousDrivingPointRate")   var dangerousDrivingPointRate   : Double?,
    @SerializedName("distance")   var distance   : Double?,
    @SerializedName("drivingDuration")   var drivingDuration   : Double?,
    @SerializedName("excessIdlingPercentage")   var excessIdlingPercentage   : Double?,
    @SerializedName("extremeBrakingEventCount")   var extremeBrakingEventCount   : Double?,
    @SerializedName("extremeBrakingEventRate")   var extremeBrakingEventRate   : Double?,
    @SerializedName("fuelConsumedCount")   var fuelConsumedCount   : Double?,
    @SerializedName("fuelConsumptionRate")   var fuelConsumptionRate   : Double?,
    @SerializedName("fuelWastingRate")   var fuelWastingRate   : Double?,
    @SerializedName("harshAccelerationEventCount")   var harshAccelerationEventCount   : Double?,
    @SerializedName("harshAccelerationEventRate")   var harshAccelerationEventRate   : Double?,
    @SerializedName("harshBrakingEventCount")   var harshBrakingEventCount   : Double?,
    @SerializedName("harshBrakingEventRate")   var harshBrakingEventRate   : Double?,
    @SerializedName("harshBreakingEventCount")   var harshBreakingEventCount   : Double?,
    @SerializedName("harshBreakingEventRate")   var harshBreakingEventRate   : Double?,
    @SerializedName("idlingDuration")   var idlingDuration   : Double?,
    @SerializedName("maximumRpm")   var maximumRpm   : Double?,
    @SerializedName("maximumSpeed")   var maximumSpeed   : Double?,
    @SerializedName("normalBrakingEventCount")   var normalBrakingEventCount   : Double?,
    @SerializedName("normalBrakingEventRate")   var normalBrakingEventRate   : Double?,
    @SerializedName("normalBreakingEventCount")   var normalBreakingEventCount   : Double?,
    @SerializedName("normalBreakingEventRate")   var normalBreakingEventRate   : Double?,
    @SerializedName("overspeedingDuration")   var overspeedingDuration   : Double?,
    @SerializedName("overspeedingPercentage")   var overspeedingPercentage   : Double?,
    @SerializedName("rpmInRedBandPercentage")   var rpmInRedBandPercentage   : Double?,
    @SerializedName("wastedFuelCount")   var wastedFuelCount   : Double?,
    @SerializedName("wastedFuelPercentage")   var wastedFuelPercentage   : Double?

)
