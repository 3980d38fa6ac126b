/*
 * Names the three installation states an offline map can have.
 */
package apk.drivers.data.models.offlinemap

enum class MapInstallationStateEntity {
    INSTALLED,
    NOT_INSTALLED,
    DOWNLOADING
}
