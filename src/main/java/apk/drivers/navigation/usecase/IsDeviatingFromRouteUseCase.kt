package apk.drivers.navigation.usecase

/**
 * The navigation view model is built with it but leaves route deviation to the guidance's
 * rerouting, so it has no members.
 */
class IsDeviatingFromRouteUseCase
