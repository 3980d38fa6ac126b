/*
 * Gson-free model of one route shape, holding its data string and a tag for its format.
 */
package apk.drivers.remote.models.taskdirections

data class DirectionsShapeModel(
    val data: String,
    val type: ShapeTypeModel
)
