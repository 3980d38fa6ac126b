/*
 * Lists the four statuses a VoiceSkinItemEntity can hold in skinStatus.
 */
package apk.drivers.data.models.voiceguidance

enum class VoiceSkinStatusEntity {
    Downloading,
    Downloaded,
    NotDownloaded,
    Selected,
}
