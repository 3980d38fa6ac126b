/*
 * Message delivery states; NEW and DELIVERED mark dispatcher messages as unseen.
 */
package apk.drivers.repository.data.communication

enum class MessageStatus {
    NEW,
    SEEN,
    SENDING,
    UNKNOWN,
    DELIVERED,
}
