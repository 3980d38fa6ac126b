/*
 * Fetches eco-driving data for the stored driver over a time range and exposes the latest response
 * through ecoLiveData. Each request is kept in a disposable set that is cleared with the
 * ViewModel.
 */
package apk.drivers.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import apk.drivers.repository.data.ApplicationPreferences
import apk.drivers.repository.data.eco.EcoResponse
import app.core.data.repository.EcoRepository
import org.joda.time.DateTime
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

class EcoViewModel(
    private val ecoRepository: EcoRepository,
    private val applicationPreferences: ApplicationPreferences
) : ViewModel() {

    var ecoLiveData = MutableLiveData<EcoResponse>()
    private val compositeDisposable = CompositeDisposable()

    /**
     * Work runs on Schedulers.io(). The result reaches ecoLiveData on the main thread, and errors go
     * to EcoErrorLogger.
     */
    fun loadEcoData(from: DateTime, to: DateTime) {
        // Each call starts its own request without cancelling earlier ones, so overlapping loads
        // set ecoLiveData in the order they finish.
        ecoRepository.ecoApi.getEcoDriving(from, to, applicationPreferences.driverId, 24L, "ADVANCED")
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { eco -> ecoLiveData.value = eco },
                EcoErrorLogger
            )
            .addTo(compositeDisposable)
    }

    override fun onCleared() {
        // Clearing disposes pending requests, so no result is posted after the ViewModel is gone.
        compositeDisposable.clear()
    }

}
