/*
 * Caches an offline map's country, title, size, install state and download progress.
 */
package apk.drivers.cache.models.offlinemaps

data class OfflineMapCached(
        val id: Long = 0,
        val countryId: Int,
        val title: String,
        val size: Long,
        val installationState: MapInstallationStateCached,
        val downloadProgress: Int
)
