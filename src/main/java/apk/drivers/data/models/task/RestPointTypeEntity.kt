/*
 * the two kinds of rest point, held in RestPointEntity's type field.
 */
package apk.drivers.data.models.task

enum class RestPointTypeEntity {
    SHORT, LONG
}
