package app.core.ui.settings.language

import androidx.annotation.LayoutRes
import app.core.ui.common.BaseFragment

/**
 * Base of the language screen.
 */
abstract class LanguageBaseFragment(@LayoutRes contentLayoutId: Int) : BaseFragment(contentLayoutId)
