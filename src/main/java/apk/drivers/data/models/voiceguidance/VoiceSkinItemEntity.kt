/*
 * Holds one voice skin's id, language code, display name and current status.
 */
package apk.drivers.data.models.voiceguidance

data class VoiceSkinItemEntity(
    val id: Long,
    val languageCode: String,
    val name: String,
    val skinStatus: VoiceSkinStatusEntity,
)
