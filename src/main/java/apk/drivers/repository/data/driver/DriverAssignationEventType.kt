/*
 * Kinds of event a DriverAssignation carries in its eventType field.
 */
package apk.drivers.repository.data.driver

enum class DriverAssignationEventType{
    START,
    STOP,
    UNKNOWN
}
