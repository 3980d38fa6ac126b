/*
 * One driver in an EcoResponse, with its nullable list of EcoDriverPeriod entries.
 */
package apk.drivers.repository.data.eco

data class EcoDriver(
    var id: Long?,
    var name: String?,
    var periods: List<EcoDriverPeriod>?
)
