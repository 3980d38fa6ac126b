// Stand-in for the Stfalcon image viewer library (com.stfalcon.imageviewer), which no registry
// serves: the members the app calls, written from the callers. Shows the images full screen in a
// dialog; a tap moves to the next image, back closes it.
package com.stfalcon.imageviewer

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import android.widget.ImageView
import com.stfalcon.imageviewer.loader.ImageLoader

class StfalconImageViewer<T> private constructor(private val builder: Builder<T>) {

    private var position = builder.startPosition

    /** The image view showing the current image. */
    val imageView = ImageView(builder.context).apply {
        setBackgroundColor(Color.BLACK)
        scaleType = ImageView.ScaleType.FIT_CENTER
        setOnClickListener { if (builder.images.isNotEmpty()) show(position + 1) }
    }

    val dialog = Dialog(builder.context, android.R.style.Theme_Black_NoTitleBar_Fullscreen).apply {
        setContentView(imageView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    /** Index of the image shown. */
    fun currentPosition(): Int = position

    fun dismiss() = dialog.dismiss()

    private fun show(index: Int) {
        position = index.mod(builder.images.size)
        builder.imageLoader.loadImage(imageView, builder.images[position])
    }

    private fun open(): StfalconImageViewer<T> {
        if (builder.images.isNotEmpty()) show(position)
        dialog.show()
        return this
    }

    class Builder<T>(val context: Context, val images: List<T>, val imageLoader: ImageLoader<T>) {

        internal var startPosition = 0

        fun withStartPosition(position: Int): Builder<T> = apply { startPosition = position }

        fun show(): StfalconImageViewer<T> = StfalconImageViewer(this).open()
    }
}
