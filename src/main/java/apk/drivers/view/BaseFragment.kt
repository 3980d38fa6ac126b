/*
 * A fragment base that inflates the layout its subclass names.
 */
package apk.drivers.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * A screen that names its layout with [getLayoutId].
 */
abstract class BaseFragment : app.core.ui.common.BaseFragment() {

    abstract fun getLayoutId(): Int

    /**
     * Inflates against the container for layout params but does not attach, because the fragment
     * manager adds the view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)
}
