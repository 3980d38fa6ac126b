package app.core.data.repository

import apk.drivers.remote.services.OnTrackApi

/**
 * The eco-driving report service.
 */
class EcoRepository(val ecoApi: OnTrackApi)
