/*
 * Gson maps the JSON strings "GOOGLE" and "HERE" to these constants.
 */
package apk.drivers.remote.models.task

import com.google.gson.annotations.SerializedName

enum class RoutingTypeModel {
    @SerializedName("GOOGLE")
    GOOGLE,
    @SerializedName("HERE")
    HERE,
}
