/*
 * Holds one cached voice skin: its voice, language, name and download status.
 */
package apk.drivers.cache.models.voiceguidance

data class VoiceSkinItemCached(
    val id: Long = 0,
    val voiceId: Long,
    val languageCode: String,
    val name: String,
    val skinStatus: VoiceSkinStatusCached,
)
