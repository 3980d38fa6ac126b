/*
 * Wraps the aggregate EcoData for an EcoResponse; data may be null.
 */
package apk.drivers.repository.data.eco

data class EcoSummary(
    var data: EcoData?
)
