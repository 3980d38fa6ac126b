package apk.drivers.rx

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.Scheduler
import io.reactivex.functions.Predicate
import java.util.concurrent.TimeUnit

/**
 * Lets at most one item matching [condition] through per period (the first at once, the latest of
 * the period at its end); other items pass unchanged.
 */
class ChatMessageThrottle<T>(
    private val condition: Predicate<in T>,
    private val period: Long,
    private val unit: TimeUnit,
    private val scheduler: Scheduler
) : ObservableTransformer<T, T> {

    override fun apply(upstream: Observable<T>): ObservableSource<T> = upstream.publish { items ->
        Observable.merge(
            items.filter { !condition.test(it) },
            items.filter(condition).throttleLatest(period, unit, scheduler)
        )
    }
}
