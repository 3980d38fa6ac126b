package app.main.ui.list.item

import core.app.ui.base.item.ParamItem

/**
 * A list row that fills its bound views when resolved.
 */
interface Resolvable : ParamItem
