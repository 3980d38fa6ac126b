// Stand-in for the Stfalcon image viewer library (com.stfalcon.imageviewer), which no registry
// serves: the members the app calls, written from the callers.
package com.stfalcon.imageviewer.loader

import android.widget.ImageView

/** Puts one image of the viewer's list into an ImageView. */
interface ImageLoader<T> {
    fun loadImage(imageView: ImageView, image: T)
}
