/*
 * Distance units, each paired with its abbreviation, km or m.
 */
package apk.drivers.navigation.model

enum class DistanceUnit(val unit : String) {
    KILOMETERS("km"),
    METERS("m")
}
