/*
 * Defines the two actions a map list item can take.
 */
package apk.drivers.view.settings.maps.download

enum class MapItemActions {
    DOWNLOAD,
    DELETE
}
