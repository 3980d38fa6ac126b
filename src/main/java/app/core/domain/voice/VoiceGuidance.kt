package app.core.domain.voice

import android.content.Context
import androidx.lifecycle.LiveData
import apk.drivers.cache.models.voiceguidance.VoiceSkinItemCached
import apk.drivers.cache.models.voiceguidance.VoiceSkinStatusCached
import apk.drivers.navigation.preference.NavigationPrefs
import apk.drivers.navigation.voiceGuidance.VoiceSkinStatus
import app.core.ui.settings.maps.download.service.ServiceAction
import com.here.android.mpa.guidance.VoiceCatalog
import com.here.android.mpa.guidance.VoicePackage
import helpers.android.app.extensions.startMapService
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject

/**
 * The voice skins (cached from the HERE voice catalogue by the map service), downloading one and
 * choosing the one guidance speaks with (kept in [NavigationPrefs]). The settings screen and the
 * navigation screen share it.
 */
class VoiceGuidance(
    private val context: Context,
    private val voiceCatalog: VoiceCatalog,
    private val navigationPrefs: NavigationPrefs
) {
    val disposables = CompositeDisposable()

    val subscriptions: CompositeDisposable
        get() = disposables

    private val skins = BehaviorSubject.create<List<VoiceSkinItemCached>>()

    /** The skins while observed; asks the map service for the list when none is cached yet. */
    val options: LiveData<List<VoiceSkin>> = whileObserved(provideGetVoiceSkinsUseCase())

    fun provideGetVoiceSkinsUseCase(): Observable<List<VoiceSkin>> = skins
        .map { list -> list.map { VoiceSkin(it.voiceId, it.languageCode, it.name, VoiceSkinStatus.valueOf(it.skinStatus.name)) } }
        .doOnSubscribe { if (!skins.hasValue()) context.startMapService(ServiceAction("get_voice_list")) }

    fun download(skinId: Long) = context.startMapService(ServiceAction("download_skin", voiceId = skinId))

    /** Guidance speaks with the skin from now on; only a skin on the device can be chosen. */
    fun selectVoiceSkin(skinId: Long) {
        val skin = voiceCatalog.localVoiceSkins.firstOrNull { it.id == skinId } ?: return
        voiceCatalog.selectVoiceSkin(skinId)
        navigationPrefs.selectedGuidanceLanguageId = skinId
        navigationPrefs.selectedGuidanceLanguage = skin.languageCode
        synchronized(this) {
            skins.value?.let { list ->
                skins.onNext(list.map {
                    it.copy(skinStatus = when {
                        it.voiceId == skinId -> VoiceSkinStatusCached.Selected
                        it.skinStatus == VoiceSkinStatusCached.Selected -> VoiceSkinStatusCached.Downloaded
                        else -> it.skinStatus
                    })
                })
            }
        }
    }

    /** Stops the voice work in progress (the skins asked for guidance). */
    fun stop() = disposables.clear()

    /** Caches the catalogue's packages; a skin still downloading stays so. */
    fun saveSkins(packages: List<VoicePackage>) = synchronized(this) {
        val downloading = skins.value.orEmpty()
            .filter { it.skinStatus == VoiceSkinStatusCached.Downloading }.map { it.voiceId }
        skins.onNext(packages.map {
            VoiceSkinItemCached(
                voiceId = it.id,
                languageCode = it.bcp47Code,
                name = it.localizedLanguage,
                skinStatus = when {
                    it.isLocal && it.id == navigationPrefs.selectedGuidanceLanguageId -> VoiceSkinStatusCached.Selected
                    it.isLocal -> VoiceSkinStatusCached.Downloaded
                    it.id in downloading -> VoiceSkinStatusCached.Downloading
                    else -> VoiceSkinStatusCached.NotDownloaded
                }
            )
        })
    }

    /** A LiveData that follows [source] while it is observed, on the main thread. */
    private fun <T> whileObserved(source: Observable<T>): LiveData<T> = object : LiveData<T>() {
        private var subscription: Disposable? = null

        override fun onActive() {
            subscription = source.observeOn(AndroidSchedulers.mainThread()).subscribe { value = it }
        }

        override fun onInactive() {
            subscription?.dispose()
        }
    }

    fun setStatus(skinId: Long, status: VoiceSkinStatusCached) = synchronized(this) {
        skins.value?.let { list -> skins.onNext(list.map { if (it.voiceId == skinId) it.copy(skinStatus = status) else it }) }
    }
}
