/*
 * Describes one map entry: id, title, size, install state, and progress defaulting to zero.
 */
package apk.drivers.domain.models.offlinemaps

data class MapDownloadItem(
    val id: Int,
    val title: String,
    val size: Long,
    val installationState: MapInstallationState,
    val downloadProgress: Int = 0
)
