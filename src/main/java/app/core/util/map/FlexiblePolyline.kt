/*
 * Decodes an encoded polyline string into coordinate pairs: unsigned first splits the text into
 * variable-length integers, then decode reads the header, undoes the zigzag sign coding and sums
 * the deltas into absolute positions.
 */
package app.core.util.map

/**
 * Reads the leg shapes the server sends: HERE flexible polylines (version 1, any precision, an
 * optional third dimension that is skipped), as (latitude, longitude) pairs.
 */
object FlexiblePolyline {

    private const val TABLE = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_"

    fun decode(encoded: String): List<Pair<Double, Double>> {
        val values = unsigned(encoded)
        require(values.size >= 2 && values[0] == 1L) { "not a flexible polyline" }
        val header = values[1]
        // The low four header bits give the decimal precision; for example, 5 gives a factor of
        // 100000.
        val factor = Math.pow(10.0, (header and 15).toDouble())
        // Any nonzero third-dimension type makes each point three values; the third is read but
        // never used.
        val dimensions = if ((header shr 4) and 7 == 0L) 2 else 3
        // Odd values are negative: for example, 3 becomes -2 and 4 becomes 2.
        val deltas = values.drop(2).map { if (it and 1 == 1L) (it shr 1).inv() else it shr 1 }
        require(deltas.size % dimensions == 0) { "incomplete point" }
        var latitude = 0L
        var longitude = 0L
        return deltas.chunked(dimensions).map {
            latitude += it[0]
            longitude += it[1]
            Pair(latitude / factor, longitude / factor)
        }
    }

    private fun unsigned(encoded: String): List<Long> {
        val values = mutableListOf<Long>()
        var value = 0L
        var shift = 0
        encoded.forEach { char ->
            val chunk = TABLE.indexOf(char).toLong()
            require(chunk >= 0) { "bad character $char" }
            // Each character adds five bits, lowest bits first; bit 0x20 means more characters
            // follow for the same value.
            value = value or ((chunk and 0x1F) shl shift)
            if (chunk and 0x20 == 0L) {
                values += value
                value = 0
                shift = 0
            } else {
                shift += 5
            }
        }
        // A string that ends on a continuation character is rejected.
        require(shift == 0) { "unfinished value" }
        return values
    }
}
