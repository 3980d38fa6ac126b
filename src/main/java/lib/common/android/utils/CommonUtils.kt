package lib.common.android.utils

import android.os.Build
import io.reactivex.Flowable
import org.reactivestreams.Publisher
import java.util.concurrent.TimeUnit

object CommonUtils {

    /** Notification channels exist from Android 8 on. */
    fun supportsNotificationChannels(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    /**
     * For retryWhen: retries up to [maxRetries] times, waiting one more second before each retry
     * (1 s, 2 s, ...); after that the last error goes through.
     */
    fun retryWithDelay(errors: Flowable<Throwable>, maxRetries: Int): Publisher<*> =
        errors.zipWith(Flowable.range(1, maxRetries + 1)) { error: Throwable, attempt: Int -> error to attempt }
            .flatMap { (error, attempt) ->
                if (attempt > maxRetries) Flowable.error<Long>(error)
                else Flowable.timer(attempt.toLong(), TimeUnit.SECONDS)
            }
}
