package apk.drivers.graph

import app.core.data.repository.EcoRepository

/**
 * The eco-driving report.
 */
object EcoModule : GraphModule {

    /**
     * Registers the eco-driving repository, built on first use with one argument looked up by
     * type.
     */
    override fun register(graph: AppGraph) = with(graph) {
        provide(EcoRepository::class.java) { EcoRepository(get()) }
    }
}
