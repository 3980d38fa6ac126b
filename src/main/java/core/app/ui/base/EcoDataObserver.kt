package core.app.ui.base

import androidx.lifecycle.Observer
import apk.drivers.repository.data.eco.EcoResponse

/**
 * Hands each loaded report to [handler].
 */
class EcoDataObserver(private val handler: EcoDataHandler) : Observer<EcoResponse> {
    override fun onChanged(eco: EcoResponse) = handler.handle(eco)
}
