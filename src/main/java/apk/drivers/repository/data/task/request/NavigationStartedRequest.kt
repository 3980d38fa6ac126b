/*
 * Request body carrying a navigation-started flag that defaults to true.
 */
package apk.drivers.repository.data.task.request

data class NavigationStartedRequest(val navigationStarted: Boolean = true)
