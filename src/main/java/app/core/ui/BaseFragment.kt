/*
 * Builds the screen's view by inflating the layout its subclass names in layoutId, on top of the
 * common base that fills injected fields.
 */
package app.core.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * A screen that names its layout with [layoutId].
 */
abstract class BaseFragment : app.core.ui.common.BaseFragment() {

    abstract val layoutId: Int

    val attachedContext: Context?
        get() = context

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutId, container, false)
}
