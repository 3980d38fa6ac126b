/*
 * Postal address of a waypoint; every part is nullable, so any may be missing.
 */
package apk.drivers.cache.models.task.route.leg.waypoint

data class AddressCached(
    val country: String?,
    val countryCode: String?,
    val county: String?,
    val region: String?,
    val locality: String?,
    val street: String?,
    val houseNumber: String?,
    val zip: String?
)
