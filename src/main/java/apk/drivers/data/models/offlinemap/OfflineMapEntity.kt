/*
 * Holds one offline map's size, install state and download progress, which defaults to 0.
 */
package apk.drivers.data.models.offlinemap

data class OfflineMapEntity(
    val id: Int,
    val title: String,
    val size: Long,
    val installationState: MapInstallationStateEntity,
    val downloadProgress: Int = 0,
)
