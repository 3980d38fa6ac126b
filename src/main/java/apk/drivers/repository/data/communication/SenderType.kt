/*
 * Kinds of message author; DRIVER is the Message default, and only DISPATCHER messages can be
 * unseen.
 */
package apk.drivers.repository.data.communication

enum class SenderType{
    DRIVER,
    DISPATCHER
}
