package apk.drivers.graph

import android.content.Context
import javax.inject.Inject

/**
 * The hand-written object graph: each module registers how to build its objects, every object is
 * built once on first use. View models are built from their constructors with arguments taken
 * from here by type, and @Inject fields are filled the same way.
 */
class AppGraph(val context: Context) {

    private val providers = HashMap<Class<*>, Lazy<Any>>()

    init {
        listOf(
            CoreModule,
            TaskModule,
            EcoModule,
            ChatModule,
            NavigationModule,
            MapsModule,
        ).forEach { it.register(this) }
    }

    fun <T : Any> provide(type: Class<T>, factory: () -> T) {
        providers[type] = lazy(factory)
    }

    fun get(type: Class<*>): Any =
        (providers[type] ?: throw IllegalStateException("Nothing in the graph for ${type.name}")).value

    inline fun <reified T : Any> get(): T = get(T::class.java) as T

    /** Builds [type] with its only constructor; a parameter takes a matching [extras] value first. */
    fun <T> create(type: Class<T>, vararg extras: Any): T {
        val constructor = type.constructors.single()
        val arguments = constructor.parameterTypes.map { parameter ->
            extras.firstOrNull { parameter.isInstance(it) } ?: get(parameter)
        }
        @Suppress("UNCHECKED_CAST")
        return constructor.newInstance(*arguments.toTypedArray()) as T
    }

    fun inject(target: Any) {
        var type: Class<*>? = target.javaClass
        while (type != null) {
            type.declaredFields.filter { it.isAnnotationPresent(Inject::class.java) }.forEach {
                it.isAccessible = true
                it.set(target, get(it.type))
            }
            type = type.superclass
        }
    }
}

/** One part of the graph. */
interface GraphModule {
    fun register(graph: AppGraph)
}

val Context.graph: AppGraph
    get() = (applicationContext as apk.drivers.DriversApplication).graph
