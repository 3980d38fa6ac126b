/*
 * Decodes a photo at a power-of-two reduced size and writes it as a JPEG into the cache directory.
 * The work runs only when the Single is subscribed.
 */
package app.core.files.domain.usecase

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import io.reactivex.Single
import java.io.File
import java.io.FileOutputStream

/**
 * Makes a photo small enough to send: at most [MAX_SIDE] pixels on its longer side, as a JPEG in
 * the app's cache.
 */
class CompressFileUseCase(private val context: Context) {

    fun execute(path: String): Single<File> = Single.fromCallable {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // loaded.
        BitmapFactory.decodeFile(path, bounds)
        var sampleSize = 1
        // The sample size doubles until the longer side fits. For a 4000 x 3000 photo: 4000/1 and
        // 4000/2 exceed 1600, and 4000/4 = 1000 does not, so sampleSize is 4. An unreadable file
        // stops the loop at 1, and the decode then gives null.
        while (maxOf(bounds.outWidth, bounds.outHeight) / sampleSize > MAX_SIDE) sampleSize *= 2
        val bitmap = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sampleSize })
            ?: throw IllegalArgumentException("Not a picture: $path")
        // The output is named after the source without its extension, so two sources with the same
        // base name write one output file.
        val output = File(context.cacheDir, File(path).nameWithoutExtension + ".jpg")
        FileOutputStream(output).use { bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, it) }
        // Recycling frees the pixels at once; the bitmap must not be used afterwards.
        bitmap.recycle()
        output
    }

    private companion object {
        const val MAX_SIDE = 1600
        const val QUALITY = 80
    }
}
