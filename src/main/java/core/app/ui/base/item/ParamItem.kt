package core.app.ui.base.item

/**
 * A row of the eco-driving report.
 */
interface ParamItem
