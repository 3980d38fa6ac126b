/*
 * Three install states a MapDownloadItem can hold in its installationState field.
 */
package apk.drivers.domain.models.offlinemaps

enum class MapInstallationState {
    INSTALLED,
    NOT_INSTALLED,
    DOWNLOADING
}
