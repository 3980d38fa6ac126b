package apk.drivers.task

/** Whether a connection to the network is there (NetworkConnectionResult.isConnected). */
const val STATE_IS_AVAILABLE = true
const val STATE_IS_LOST = false
