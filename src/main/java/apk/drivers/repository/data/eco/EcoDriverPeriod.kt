/*
 * Gson-mapped time window with nullable start and end dates and the EcoData for it.
 */
package apk.drivers.repository.data.eco

import com.google.gson.annotations.SerializedName

import java.util.Date

data class EcoDriverPeriod(
    @SerializedName("fromDatetime")
    var fromDatetime: Date?,

    @SerializedName("toDatetime")
    var toDatetime: Date?,

    @SerializedName("data")
    var data: EcoData?
)
