/*
 * Names the two kinds, SHORT or LONG, a cached rest point can have.
 */
package apk.drivers.cache.models.task.route.restpoint

enum class RestPointTypeCached {
   SHORT,
   LONG
}
