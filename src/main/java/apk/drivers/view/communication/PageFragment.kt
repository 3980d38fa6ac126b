package apk.drivers.view.communication

/**
 * A page of the chat tab; names its layout with getLayoutId().
 */
abstract class PageFragment : apk.drivers.view.BaseFragment()
