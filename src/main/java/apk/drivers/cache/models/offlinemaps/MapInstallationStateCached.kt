/*
 * Lists the install states an offline map record can be in.
 */
package apk.drivers.cache.models.offlinemaps

enum class MapInstallationStateCached {
    INSTALLED, NOT_INSTALLED, DOWNLOADING
}
