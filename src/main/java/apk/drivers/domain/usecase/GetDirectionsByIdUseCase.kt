/*
 * Loads a task's directions from the API and maps them into domain models. The legs keep their
 * order, and each shape keeps its data.
 */
package apk.drivers.domain.usecase

import apk.drivers.domain.models.taskdirections.DirectionsShape
import apk.drivers.domain.models.taskdirections.LegDirections
import apk.drivers.domain.models.taskdirections.ShapeType
import apk.drivers.domain.models.taskdirections.TaskDirections
import apk.drivers.remote.services.OnTrackApi
import io.reactivex.Single

/**
 * The dispatcher's shape of each leg of a task.
 */
class GetDirectionsByIdUseCase(private val api: OnTrackApi) {

    operator fun invoke(taskId: Long): Single<TaskDirections> =
        api.getDirectionsForTask(taskId).map { directions ->
            TaskDirections(directions.taskId, directions.legs.map {
                // The shape type is converted by enum name; a remote name with no matching
                // ShapeType makes valueOf throw, which fails the Single.
                LegDirections(it.legId, DirectionsShape(it.shape.data, ShapeType.valueOf(it.shape.type.name)))
            })
        }
}
