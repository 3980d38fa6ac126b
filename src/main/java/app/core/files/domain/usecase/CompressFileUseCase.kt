package app.core.files.domain.usecase

import android.content.Context

/**
 * Makes a photo small enough to send.
 */
class CompressFileUseCase(private val context: Context)
