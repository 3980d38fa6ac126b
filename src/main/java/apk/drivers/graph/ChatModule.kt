/*
 * Registers the chat repository and the file use cases. Each entry is built lazily on its first
 * get, with constructor arguments looked up by type.
 */
package apk.drivers.graph

import app.core.data.repository.ChatRepository
import app.core.files.domain.usecase.CompressFileUseCase
import app.core.files.domain.usecase.SendFileUseCase

/**
 * Chat: the conversation repository and the file use cases.
 */
object ChatModule : GraphModule {

    override fun register(graph: AppGraph) = with(graph) {
        provide(ChatRepository::class.java) { ChatRepository(get(), get()) }
        provide(CompressFileUseCase::class.java) { CompressFileUseCase(get()) }
        provide(SendFileUseCase::class.java) { SendFileUseCase(get()) }
    }
}
