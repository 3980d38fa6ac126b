/*
 * Gson-mapped payload pairing a routing type with optional typed parameter lists, one per value
 * kind; each list is nullable, so a missing JSON key gives null rather than an empty list.
 */
package apk.drivers.remote.models.task

import com.google.gson.annotations.SerializedName

data class RoutingParametersModel(
    @SerializedName("type")
    val type: RoutingTypeModel,
    @SerializedName("booleanParameters")
    val booleanParameters: List<BooleanParameterModel>?,
    @SerializedName("integerParameters")
    val integerParameters: List<IntegerParameterModel>?,
    @SerializedName("singleSelectParameters")
    val singleSelectParameters: List<SingleStringParameterModel>?,
    @SerializedName("multiSelectParameters")
    val multiSelectParameters: List<MultiStringParameterModel>?,
    @SerializedName("decimalParameters")
    val decimalParameters: List<DecimalParameterModel>?
)
