/*
 * Lists the states a voice skin can be in, from downloading to selected.
 */
package apk.drivers.navigation.voiceGuidance

enum class VoiceSkinStatus {
    Downloading, Downloaded, NotDownloaded, Selected
}
