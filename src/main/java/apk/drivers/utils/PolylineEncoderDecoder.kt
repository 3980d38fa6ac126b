package apk.drivers.utils

/**
 * Reads HERE flexible polylines: a version, a header with the precisions, then zig-zag deltas of
 * latitude, longitude and (when present) a third dimension, each in base-64 groups of five bits.
 */
object PolylineEncoderDecoder {

    data class LatLngZ(val lat: Double, val lng: Double, val z: Double)

    private const val TABLE = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_"
    private const val VERSION = 1L

    fun decode(encoded: String): List<LatLngZ> {
        val values = unsignedValues(encoded).iterator()
        require(values.hasNext() && values.next() == VERSION) { "Not a flexible polyline of version $VERSION" }
        val header = values.next()
        val factor = Math.pow(10.0, (header and 15).toDouble())
        val hasZ = (header shr 4) and 7 != 0L
        val zFactor = Math.pow(10.0, ((header shr 7) and 15).toDouble())
        var lat = 0L
        var lng = 0L
        var z = 0L
        val points = mutableListOf<LatLngZ>()
        while (values.hasNext()) {
            lat += signed(values.next())
            lng += signed(values.next())
            if (hasZ) z += signed(values.next())
            points.add(LatLngZ(lat / factor, lng / factor, z / zFactor))
        }
        return points
    }

    private fun unsignedValues(encoded: String): List<Long> {
        val values = mutableListOf<Long>()
        var value = 0L
        var shift = 0
        for (char in encoded) {
            val chunk = TABLE.indexOf(char).toLong()
            require(chunk >= 0) { "Invalid character '$char' in polyline" }
            value = value or ((chunk and 0x1F) shl shift)
            if (chunk and 0x20 == 0L) {
                values.add(value)
                value = 0
                shift = 0
            } else {
                shift += 5
            }
        }
        require(shift == 0) { "Polyline ends inside a value" }
        return values
    }

    private fun signed(value: Long) = if (value and 1 == 0L) value shr 1 else value.inv() shr 1
}
