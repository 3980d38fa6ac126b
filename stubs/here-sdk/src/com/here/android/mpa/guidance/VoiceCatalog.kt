// Stand-in for the HERE Android SDK 3.x (com.here.android.mpa), which no public registry serves.
package com.here.android.mpa.guidance

import java.util.concurrent.Executors

/**
 * The voice catalogue: the voice packages the server offers (the catalogue must be downloaded
 * first), the voice skins on the device (English ships with it) and the skin guidance speaks with.
 * Downloads run on the catalogue's own thread and take time in proportion to their size.
 */
class VoiceCatalog {

    fun interface OnDownloadDoneListener {
        fun onDownloadDone(error: Error)
    }

    enum class Error { NONE, NOT_FOUND }

    private val offered = listOf(
        VoicePackage(10101, "English", "en", 1_200),
        VoicePackage(10102, "Deutsch", "de", 1_400),
        VoicePackage(10103, "Čeština", "cs", 1_100),
        VoicePackage(10104, "Français", "fr", 1_300),
        VoicePackage(10105, "Polski", "pl", 1_250)
    )
    private val local = java.util.Collections.synchronizedSet(hashSetOf(10101L))
    private val executor = Executors.newSingleThreadExecutor { Thread(it, "VoiceCatalog").apply { isDaemon = true } }

    /** The packages of the last downloaded catalogue, empty before the first download. */
    @Volatile var catalogList: List<VoicePackage> = emptyList()
        private set

    val localVoiceSkins: List<VoiceSkin>
        get() = offered.filter { it.id in local }.map { VoiceSkin(it.id, it.localizedLanguage, it.bcp47Code) }

    @Volatile var selectedVoiceSkin: VoiceSkin? = null
        private set

    fun downloadCatalog(listener: OnDownloadDoneListener): Boolean {
        executor.execute {
            Thread.sleep(MILLIS_PER_100_KB)
            catalogList = offered.map { it.copy(isLocal = it.id in local) }
            listener.onDownloadDone(Error.NONE)
        }
        return true
    }

    fun downloadVoice(id: Long, listener: OnDownloadDoneListener): Boolean {
        val voice = catalogList.firstOrNull { it.id == id } ?: return false
        executor.execute {
            Thread.sleep(voice.downloadSize / 100 * MILLIS_PER_100_KB)
            local.add(id)
            catalogList = catalogList.map { if (it.id == id) it.copy(isLocal = true) else it }
            listener.onDownloadDone(Error.NONE)
        }
        return true
    }

    /** Guidance speaks with the skin [id] from now on; false when that skin is not on the device. */
    fun selectVoiceSkin(id: Long): Boolean {
        selectedVoiceSkin = localVoiceSkins.firstOrNull { it.id == id } ?: return false
        return true
    }

    private companion object {
        const val MILLIS_PER_100_KB = 20L
    }
}

/** A voice the server offers; [downloadSize] in kilobytes. */
data class VoicePackage(
    val id: Long,
    val localizedLanguage: String,
    val bcp47Code: String,
    val downloadSize: Long,
    val isLocal: Boolean = false
)

/** A voice on the device. */
class VoiceSkin(val id: Long, val language: String, val languageCode: String)
