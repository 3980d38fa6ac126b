/*
 * Holds a routing type plus typed parameter lists, grouped by value kind.
 */
package apk.drivers.data.models.task

/**
 * Every list is nullable, so consumers must handle both null and empty.
 */
data class RoutingParametersEntity (
    val type: RoutingTypeEntity,
    val booleanParameters: List<BooleanParameterEntity>?,
    val integerParameters: List<IntegerParameterEntity>?,
    val singleSelectParameters: List<SingleStringParameterEntity>?,
    val multiSelectParameters: List<MultiStringParameterEntity>?,
    val decimalParameters: List<DecimalParameterEntity>?
)
