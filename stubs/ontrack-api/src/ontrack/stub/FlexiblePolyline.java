/*
 * Part of the stand-in for the fleet REST API (OnTrackApi): encodes the leg shapes it serves as
 * HERE flexible polylines (2D, no third dimension), the format the app decodes for stick-to-route.
 */
package ontrack.stub;

import java.util.List;

final class FlexiblePolyline {
    private static final String TABLE = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
    private static final int VERSION = 1;

    private FlexiblePolyline() {
    }

    /** points are [lat, lng]; precision is the number of decimal places kept (0..15). */
    static String encode(List<double[]> points, int precision) {
        StringBuilder out = new StringBuilder();
        unsigned(VERSION, out);
        unsigned(precision, out); // header: precision, third dimension ABSENT (0), its precision 0
        double factor = Math.pow(10, precision);
        long lastLat = 0;
        long lastLng = 0;
        for (double[] p : points) {
            long lat = scale(p[0], factor);
            long lng = scale(p[1], factor);
            signed(lat - lastLat, out);
            signed(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    /** Rounds half away from zero. */
    private static long scale(double value, double factor) {
        return (long) Math.signum(value) * Math.round(Math.abs(value * factor));
    }

    private static void signed(long value, StringBuilder out) {
        long zigzag = value << 1;
        if (value < 0) zigzag = ~zigzag;
        unsigned(zigzag, out);
    }

    private static void unsigned(long value, StringBuilder out) {
        while (value > 0x1F) {
            out.append(TABLE.charAt((int) ((value & 0x1F) | 0x20)));
            value >>>= 5;
        }
        out.append(TABLE.charAt((int) value));
    }
}
