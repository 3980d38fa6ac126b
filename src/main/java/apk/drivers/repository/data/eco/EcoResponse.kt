/*
 * Top-level eco result pairing per-driver entries with an overall summary.
 */
package apk.drivers.repository.data.eco

data class EcoResponse (
    var drivers: List<EcoDriver> = listOf(),
    var summary: EcoSummary?
)
