package apk.drivers.remote.usecase

/**
 * Represents current network type
 */
enum class NetworkType { UNAVAILABLE, WI_FI, MOBILE }
