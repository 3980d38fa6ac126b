package shared.app.view.settings

/**
 * A section heading of the offline map list.
 */
class MapHeaderItem(val title: String)
