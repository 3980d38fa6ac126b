/*
 * Lists the download and selection states a cached voice skin can have.
 */
package apk.drivers.cache.models.voiceguidance

enum class VoiceSkinStatusCached {
    Downloading, Downloaded, NotDownloaded, Selected
}
