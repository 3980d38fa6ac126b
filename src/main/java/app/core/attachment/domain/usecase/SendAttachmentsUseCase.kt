/*
 * Compresses a bitmap to PNG bytes and uploads them through OnTrackApi.sendFile.
 */
package app.core.attachment.domain.usecase

import android.graphics.Bitmap
import apk.drivers.remote.services.OnTrackApi
import io.reactivex.Completable
import io.reactivex.Single
import okhttp3.MediaType
import okhttp3.RequestBody
import java.io.ByteArrayOutputStream

/** Uploads a picture (the driver's signature) to the file service as PNG. */
class SendAttachmentsUseCase(private val api: OnTrackApi) {

    /**
     * Compression runs inside fromCallable, so it happens on subscription. The server's response
     * is dropped, and only success or failure reaches the caller.
     */
    operator fun invoke(bitmap: Bitmap): Completable =
        Single.fromCallable {
            ByteArrayOutputStream().use {
                // PNG is lossless, so the quality argument has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
                it.toByteArray()
            }
        }
            .flatMap { api.sendFile(RequestBody.create(MediaType.parse("image/png"), it)) }
            .ignoreElement()
}
