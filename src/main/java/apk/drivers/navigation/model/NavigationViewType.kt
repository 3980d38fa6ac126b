/*
 * Names the two navigation view styles, Night and Day.
 */
package apk.drivers.navigation.model

enum class NavigationViewType {
    Night,
    Day
}
