/*
 * Every branch turns a failed loader or catalogue call into a value through onErrorReturn or
 * onErrorReturnItem, so the returned Single only succeeds and the failure arrives as a JobResult
 * rather than as an error. The source comes from MapActionObservables or MapDownloadObservables.
 * Progress and results are written into MapStateObservables and the notification as they come. The
 * Outcome is wrapped with its action for JobActionConsumer. currentJobAction is set here and read
 * by NetworkFlatMapper to decide whether a Wi-Fi loss cancels the loader.
 */
package core.app.maps

import apk.drivers.R
import apk.drivers.cache.models.voiceguidance.VoiceSkinStatusCached
import apk.drivers.service.HereMapUtilService
import apk.drivers.service.messages.InfoMessageType
import apk.drivers.service.messages.MapsServiceError
import app.core.map.message.MapLoadMessage
import com.here.android.mpa.odml.MapLoader
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function

/**
 * Runs one job of the map service on the map loader (or the voice catalogue) and leaves its
 * state; the job is the service's current one while it runs. A failed job ends with its message
 * for the main screen, a cancelled one (Wi-Fi lost) without.
 */
class JobActionMapper(private val service: HereMapUtilService) : Function<JobAction, SingleSource<JobResult>> {

    override fun apply(action: JobAction): SingleSource<JobResult> {
        // Set when the job is mapped, not when it is subscribed, so it names this job from this
        // point on.
        service.currentJobAction = action
        val state = service.mapStateObservables
        val maps = service.mapActionObservables
        val downloads = service.mapDownloadObservables
        val notification = service.mapNotificationObservables
        val job: Single<Outcome> = when (action) {
            JobAction.GetMapList -> maps.mapPackages()
                .map { root ->
                    state.saveMapList(root)
                    // takeIf yields null for a non-empty list, which picks the nullable-error
                    // overload and gives no message: 0 children posts COUNTRIES_LIST_IS_EMPTY, 5
                    // children posts nothing.
                    message(MapsServiceError.COUNTRIES_LIST_IS_EMPTY.takeIf { root.children.isEmpty() })
                }
                .onErrorReturnItem(message(MapsServiceError.COUNTRIES_LIST_DOWNLOAD_UNSUCCESSFUL))
            is JobAction.DownloadCountry, is JobAction.DownloadBulkMaps -> {
                // Both download jobs share one path, and a single country becomes a one-element
                // list, e.g. DownloadCountry(7) installs [7].
                val countryIds = if (action is JobAction.DownloadCountry) listOf(action.countryId)
                else (action as JobAction.DownloadBulkMaps).countryIds
                // Deferred so the countries are marked and the install begins only on
                // subscription, not while apply assembles the chain.
                Single.defer {
                    // Shows 0% before the first loader callback; mapsDownloading leaves countries
                    // already installed untouched.
                    state.mapsDownloading(countryIds, 0)
                    downloads.install(countryIds) {
                        state.mapsDownloading(countryIds, it)
                        notification.progress(R.string.notification_downloading_map, it)
                    }
                }
                    .map { root ->
                        state.saveMapList(root)
                        message(InfoMessageType.MAP_DOWNLOAD_SUCCESS)
                    }
                    .onErrorReturn {
                        state.downloadStopped()
                        // A cancel comes from the Wi-Fi watch, which queues the job again later,
                        // so it posts nothing; downloadStopped above resets the list in both
                        // cases.
                        if (it.isCancel()) message() else message(MapsServiceError.COUNTRY_DOWNLOAD_FAILED)
                    }
            }
            is JobAction.DeleteCountry -> downloads.uninstall(listOf(action.countryId))
                .map { root ->
                    state.saveMapList(root)
                    message()
                }
                .onErrorReturnItem(message(MapsServiceError.UNKNOWN_ERROR))
            // A failed update check is silent and leaves the bus's update state as it was.
            JobAction.CheckForUpdate -> maps.checkForUpdate()
                .map {
                    state.updateAvailable(it)
                    message()
                }
                .onErrorReturnItem(message())
            // Deferred for the same reason as the install: Pending(0) is posted only when the
            // update really starts.
            JobAction.UpdateMaps -> Single.defer {
                state.updateStarted()
                downloads.update {
                    state.updateProgress(it)
                    notification.progress(R.string.notification_updating_maps, it)
                }
            }
                .map { root ->
                    state.saveMapList(root)
                    // With success the bus gets Available(false), so no update is offered any
                    // more.
                    state.updateFinished(true)
                    message(InfoMessageType.MAPS_UPDATE_SUCCESS)
                }
                .onErrorReturn {
                    // With failure or cancel the bus gets Available(true), so the update stays
                    // offered.
                    state.updateFinished(false)
                    if (it.isCancel()) message() else message(InfoMessageType.MAPS_UPDATE_FAILURE)
                }
            JobAction.GetVoiceList -> maps.voicePackages()
                .map {
                    state.voiceGuidance.saveSkins(it)
                    message()
                }
                .onErrorReturnItem(message(MapsServiceError.UNKNOWN_ERROR))
            is JobAction.DownloadSkin -> Single.defer {
                state.voiceGuidance.setStatus(action.voiceId, VoiceSkinStatusCached.Downloading)
                // The Completable becomes a Single of Unit so this job shares the map and
                // onErrorReturn shape of the others.
                maps.downloadVoice(action.voiceId).toSingleDefault(Unit)
            }
                .map {
                    state.voiceGuidance.setStatus(action.voiceId, VoiceSkinStatusCached.Downloaded)
                    message(InfoMessageType.VOICE_DOWNLOAD_SUCCESS)
                }
                .onErrorReturn {
                    state.voiceGuidance.setStatus(action.voiceId, VoiceSkinStatusCached.NotDownloaded)
                    message(InfoMessageType.VOICE_DOWNLOAD_FAILURE)
                }
        }
        // Cleared before the result travels on, so the next job (started right after) is not touched
        return job.map { JobResult(action, it.message) }
            .doOnSuccess { service.currentJobAction = null }
    }

    /** Carries a message, or none, through a Single (which cannot emit null). */
    private class Outcome(val message: MapLoadMessage?)

    /**
     * The argument-free overload avoids an ambiguous message(null) and is the plain way to say no
     * message.
     */
    private fun message(): Outcome = Outcome(null)
    private fun message(type: InfoMessageType) = Outcome(MapLoadMessage.Info(type))
    private fun message(error: MapsServiceError?) = Outcome(error?.let { MapLoadMessage.Error(it) })

    /**
     * Only a MapLoaderException carrying OPERATION_CANCELLED counts; one with a null code (a
     * refused start or a voice error) counts as a failure.
     */
    private fun Throwable.isCancel() =
        this is MapLoaderException && resultCode == MapLoader.ResultCode.OPERATION_CANCELLED
}
