package apk.drivers.view.communication

import android.widget.ImageView
import apk.drivers.graph.graph
import apk.drivers.remote.ApiSettings
import apk.drivers.repository.data.communication.FileResponse
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import com.stfalcon.imageviewer.loader.ImageLoader

/**
 * Loads a chat file into the image viewer (and the message rows) from the file service.
 */
object ImagesViewContract : ImageLoader<FileResponse> {

    private var picasso: Picasso? = null

    /** Where the file service serves [file]; the API address is a setting. */
    fun url(file: FileResponse): String =
        ApiSettings.baseUrl + "file-service/v20160906/buckets/message-service/files/" + file.fileId

    override fun loadImage(imageView: ImageView, image: FileResponse) {
        val context = imageView.context.applicationContext
        val loader = picasso ?: Picasso.Builder(context).downloader(OkHttp3Downloader(context.graph.get<okhttp3.OkHttpClient>()))
            .build().also { picasso = it }
        loader.load(url(image)).into(imageView)
    }
}
