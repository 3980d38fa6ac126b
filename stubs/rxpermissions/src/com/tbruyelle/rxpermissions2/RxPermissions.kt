// Stand-in for RxPermissions 2 (com.tbruyelle.rxpermissions2, served only by JitPack): the members
// the app calls, written from its callers.
package com.tbruyelle.rxpermissions2

import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable
import java.util.concurrent.atomic.AtomicInteger

/**
 * Asks for runtime permissions through the activity's own permission request.
 */
class RxPermissions(private val activity: FragmentActivity) {

    /**
     * Emits once: true when every permission is granted (at once when they already are), false
     * when any is denied.
     */
    fun request(vararg permissions: String): Observable<Boolean> = Observable.create { emitter ->
        val launcher = activity.activityResultRegistry.register(
            "rxpermissions#" + requests.incrementAndGet(),
            ActivityResultContracts.RequestMultiplePermissions()
        ) { results ->
            emitter.onNext(permissions.all { results[it] == true })
            emitter.onComplete()
        }
        emitter.setCancellable { launcher.unregister() }
        launcher.launch(arrayOf(*permissions))
    }

    private companion object {
        val requests = AtomicInteger()
    }
}
