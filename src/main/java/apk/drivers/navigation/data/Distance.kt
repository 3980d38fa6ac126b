package apk.drivers.navigation.data

/**
 * A distance for display: the number as text and its unit ("m" or "km").
 */
data class Distance(val value: String, val unit: String)
