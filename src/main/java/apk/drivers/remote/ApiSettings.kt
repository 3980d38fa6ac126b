package apk.drivers.remote

import com.chibatching.kotpref.KotprefModel

/**
 * Where the fleet API is; runs and tests point it at the stand-in on this machine.
 */
object ApiSettings : KotprefModel() {
    var baseUrl by stringPref("https://api.fleet.example/")
}
