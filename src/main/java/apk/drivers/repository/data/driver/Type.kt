/*
 * Phases a TrailerAssignation can report through its type field.
 */
package apk.drivers.repository.data.driver

enum class Type {
    START,
    END,
    UNKNOWN
}
