package app.core.files.domain.usecase

import apk.drivers.remote.services.OnTrackApi

/**
 * Uploads a file and sends it as a chat message.
 */
class SendFileUseCase(private val api: OnTrackApi)
