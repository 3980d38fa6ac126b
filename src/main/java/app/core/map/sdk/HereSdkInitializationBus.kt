package app.core.map.sdk

import com.here.android.mpa.common.OnEngineInitListener
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

/**
 * Carries the HERE engine's init result from the init service to the launch screen.
 */
class HereSdkInitializationBus {

    val initResults: Subject<OnEngineInitListener.Error> = BehaviorSubject.create()

    val hereInitResult: Observable<OnEngineInitListener.Error>
        get() = initResults
}
