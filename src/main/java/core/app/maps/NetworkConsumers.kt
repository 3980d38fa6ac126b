package core.app.maps

import io.reactivex.functions.Consumer

/**
 * Runs, on the main thread, the work [NetworkFlatMapper] decided on.
 */
class NetworkConsumers private constructor() : Consumer<Runnable> {

    override fun accept(work: Runnable) = work.run()

    companion object {
        @JvmField
        val INSTANCE = NetworkConsumers()
    }
}
