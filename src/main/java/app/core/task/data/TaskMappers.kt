/*
 * Converts task models between layers with extension functions, each one a field-by-field
 * constructor call. Server models become data entities, entities become Room cache rows, cache
 * rows become domain models, and a waypoint-complete request goes back to an entity. Nested types
 * go through the smaller mappers. A constant missing from a target enum makes valueOf throw
 * IllegalArgumentException, which fails the whole conversion.
 */
package app.core.task.data

import apk.drivers.cache.models.task.TaskCached
import apk.drivers.cache.models.task.TaskStateCached
import apk.drivers.cache.models.task.TaskWithRouteCached
import apk.drivers.cache.models.task.route.RouteCached
import apk.drivers.cache.models.task.route.RouteWithLegsCached
import apk.drivers.cache.models.task.route.leg.LegCached
import apk.drivers.cache.models.task.route.leg.shape.ShapeCached
import apk.drivers.cache.models.task.route.leg.shape.ShapeTypeCached
import apk.drivers.cache.models.task.route.leg.waypoint.AddressCached
import apk.drivers.cache.models.task.route.leg.waypoint.LatLong as LatLongCached
import apk.drivers.cache.models.task.route.leg.waypoint.WaypointCached
import apk.drivers.cache.models.task.route.restpoint.RestPointCached
import apk.drivers.cache.models.task.route.restpoint.RestPointTypeCached
import apk.drivers.cache.models.task.route.routingparameters.BooleanParameterCached
import apk.drivers.cache.models.task.route.routingparameters.DecimalParameterCached
import apk.drivers.cache.models.task.route.routingparameters.IntegerParameterCached
import apk.drivers.cache.models.task.route.routingparameters.MultiStringParameterCached
import apk.drivers.cache.models.task.route.routingparameters.RoutingParametersCached
import apk.drivers.cache.models.task.route.routingparameters.RoutingTypeCached
import apk.drivers.cache.models.task.route.routingparameters.SingleStringParameterCached
import apk.drivers.cache.models.taskview.RouteAttributesCached
import apk.drivers.cache.models.taskview.TaskViewCached
import apk.drivers.cache.models.taskview.TaskViewWithWaypointsCached
import apk.drivers.cache.models.taskview.waypoint.TaskViewWaypointCached
import apk.drivers.data.models.task.AddressEntity
import apk.drivers.data.models.task.BooleanParameterEntity
import apk.drivers.data.models.task.DecimalParameterEntity
import apk.drivers.data.models.task.IntegerParameterEntity
import apk.drivers.data.models.task.LatLongEntity
import apk.drivers.data.models.task.MultiStringParameterEntity
import apk.drivers.data.models.task.RestPointEntity
import apk.drivers.data.models.task.RestPointTypeEntity
import apk.drivers.data.models.task.RouteEntity
import apk.drivers.data.models.task.RouteLegEntity
import apk.drivers.data.models.task.RoutingParametersEntity
import apk.drivers.data.models.task.RoutingTypeEntity
import apk.drivers.data.models.task.ShapeEntity
import apk.drivers.data.models.task.ShapeTypeEntity
import apk.drivers.data.models.task.SingleStringParameterEntity
import apk.drivers.data.models.task.TaskEntity
import apk.drivers.data.models.task.TaskStateEntity
import apk.drivers.data.models.task.WaypointEntity
import apk.drivers.data.models.taskview.RouteAttributesEntity
import apk.drivers.data.models.taskview.TaskViewEntity
import apk.drivers.data.models.taskview.TaskViewWaypointEntity
import apk.drivers.data.models.waypointcomplete.WaypointCompleteRequestEntity
import apk.drivers.domain.models.task.Address
import apk.drivers.domain.models.task.BooleanParameter
import apk.drivers.domain.models.task.DecimalParameter
import apk.drivers.domain.models.task.IntegerParameter
import apk.drivers.domain.models.task.LatLong
import apk.drivers.domain.models.task.MultiStringParameter
import apk.drivers.domain.models.task.RestPoint
import apk.drivers.domain.models.task.RestPointType
import apk.drivers.domain.models.task.Route
import apk.drivers.domain.models.task.RouteAttributes
import apk.drivers.domain.models.task.RouteLeg
import apk.drivers.domain.models.task.RoutingParameters
import apk.drivers.domain.models.task.RoutingType
import apk.drivers.domain.models.task.Shape
import apk.drivers.domain.models.task.ShapeType
import apk.drivers.domain.models.task.SingleStringParameter
import apk.drivers.domain.models.task.Task
import apk.drivers.domain.models.task.TaskState
import apk.drivers.domain.models.task.Waypoint
import apk.drivers.domain.models.taskview.TaskView
import apk.drivers.domain.models.taskview.TaskViewWaypoint
import apk.drivers.domain.models.waypointcomplete.WaypointCompleteRequest
import apk.drivers.remote.models.task.AddressModel
import apk.drivers.remote.models.task.LatLongModel
import apk.drivers.remote.models.task.RestPointModel
import apk.drivers.remote.models.task.RouteLegModel
import apk.drivers.remote.models.task.RoutingParametersModel
import apk.drivers.remote.models.task.TaskModel
import apk.drivers.remote.models.task.WaypointModel
import apk.drivers.remote.models.taskview.TaskViewModel
import apk.drivers.remote.models.taskview.TaskViewWaypointModel

// The task models pass remote (server JSON) -> data -> cache (Room) -> domain (screens).
// Enums cross layers by constant name; the parameter lists keep null apart from empty.

// ---- remote -> data ----

fun LatLongModel.toEntity() = LatLongEntity(latitude, longitude)

/**
 * Arguments are positional. Two same-typed fields such as street and locality would compile if
 * swapped, so the order must follow the AddressEntity constructor exactly.
 */
fun AddressModel.toEntity() =
    AddressEntity(country, countryCode, county, region, locality, street, houseNumber, zip)

/**
 * The coordinate goes through toEntity with no null check, unlike the task-view waypoint below,
 * whose coordinate may be missing.
 */
fun WaypointModel.toEntity() =
    WaypointEntity(id, coordinate.toEntity(), arrivalPlannedAt, visitedAt, address.toEntity(), notes)

/**
 * The shape is rebuilt inline: its data passes unchanged and its type crosses by name.
 */
fun RouteLegModel.toEntity() = RouteLegEntity(
    id, start.toEntity(), end.toEntity(), ShapeEntity(shape.data, ShapeTypeEntity.valueOf(shape.type.name)),
    duration, distance
)

fun RestPointModel.toEntity() =
    RestPointEntity(RestPointTypeEntity.valueOf(type.name), duration, coordinate.toEntity())

/**
 * Each list is converted element by element into key/value entities. A multi-select entry keeps
 * its whole values list.
 */
fun RoutingParametersModel.toEntity() = RoutingParametersEntity(
    RoutingTypeEntity.valueOf(type.name),
    booleanParameters?.map { BooleanParameterEntity(it.key, it.value) },
    integerParameters?.map { IntegerParameterEntity(it.key, it.value) },
    singleSelectParameters?.map { SingleStringParameterEntity(it.key, it.value) },
    multiSelectParameters?.map { MultiStringParameterEntity(it.key, it.values) },
    decimalParameters?.map { DecimalParameterEntity(it.key, it.value) }
)

/**
 * orEmpty turns a missing restpoint list into an empty one, so the entity always holds a list.
 * Legs, restpoints and routing parameters go through their own mappers.
 */
fun TaskModel.toEntity() = TaskEntity(
    id, title, notes, arrivalDatetime, currentLegId, TaskStateEntity.valueOf(state.name),
    RouteEntity(
        route.legs.map { it.toEntity() },
        route.restpoints.orEmpty().map { it.toEntity() },
        route.duration,
        route.distance,
        route.routingParams.toEntity()
    )
)

/**
 * coordinate?.toEntity() keeps a missing coordinate as null instead of failing.
 */
fun TaskViewWaypointModel.toEntity() =
    TaskViewWaypointEntity(id, coordinate?.toEntity(), arrivalPlannedAt, visitedAt, address.toEntity(), notes)

/**
 * Missing waypoints become an empty list. Only duration and distance of the route are kept, and
 * only when the server sent a route, otherwise null.
 */
fun TaskViewModel.toEntity() = TaskViewEntity(
    id, title, arrivalDatetime, eta, lateness, TaskStateEntity.valueOf(state.name),
    waypoints.orEmpty().map { it.toEntity() },
    route?.let { RouteAttributesEntity(it.duration, it.distance) }
)

// ---- data -> cache ----

fun LatLongEntity.toCached() = LatLongCached(latitude, longitude)

fun AddressEntity.toCached() =
    AddressCached(country, countryCode, county, region, locality, street, houseNumber, zip)

fun WaypointEntity.toCached() =
    WaypointCached(id, coordinate.toCached(), arrivalPlannedAt, visitedAt, address.toCached(), notes)

/**
 * Same steps as the remote-to-data conversion: the routing type goes by name, and each list is
 * mapped element by element.
 */
fun RoutingParametersEntity.toCached() = RoutingParametersCached(
    RoutingTypeCached.valueOf(type.name),
    booleanParameters?.map { BooleanParameterCached(it.key, it.value) },
    integerParameters?.map { IntegerParameterCached(it.key, it.value) },
    singleSelectParameters?.map { SingleStringParameterCached(it.key, it.value) },
    multiSelectParameters?.map { MultiStringParameterCached(it.key, it.values) },
    decimalParameters?.map { DecimalParameterCached(it.key, it.value) }
)

fun TaskEntity.toCached() = TaskWithRouteCached(
    TaskCached(id, title, notes, arrivalDatetime, currentLegId, TaskStateCached.valueOf(state.name)),
    RouteWithLegsCached(
        RouteCached(
            id,
            route.restpoints.map {
                RestPointCached(RestPointTypeCached.valueOf(it.type.name), it.duration, it.coordinate.toCached())
            },
            route.duration,
            route.distance,
            route.routingParams.toCached()
        ),
        route.legs.map {
            // it.id is the leg's own id and id is the receiver task's, which links each leg row to
            // its task.
            LegCached(
                it.id, id, it.start.toCached(), it.end.toCached(),
                ShapeCached(it.shape.data, ShapeTypeCached.valueOf(it.shape.type.name)), it.duration, it.distance
            )
        }
    )
)

/**
 * Same split for the list model. The task-view row holds the optional route attributes, and every
 * waypoint row carries the task-view id beside its own.
 */
fun TaskViewEntity.toCached() = TaskViewWithWaypointsCached(
    TaskViewCached(
        id, title, arrivalDatetime, eta, lateness, TaskStateCached.valueOf(state.name),
        route?.let { RouteAttributesCached(it.duration, it.distance) }
    ),
    waypoints.map {
        TaskViewWaypointCached(
            it.id, id, it.coordinate?.toCached(), it.arrivalPlannedAt, it.visitedAt, it.address.toCached(), it.notes
        )
    }
)

// ---- cache -> domain ----

fun LatLongCached.toDomain() = LatLong(latitude, longitude)

fun AddressCached.toDomain() = Address(country, countryCode, county, region, locality, street, houseNumber, zip)

fun WaypointCached.toDomain() =
    Waypoint(id, coordinate.toDomain(), arrivalPlannedAt, visitedAt, address.toDomain(), notes)

/**
 * The inverse of the cache conversion: the routing type and each parameter list come back one to
 * one.
 */
fun RoutingParametersCached.toDomain() = RoutingParameters(
    RoutingType.valueOf(type.name),
    booleanParameters?.map { BooleanParameter(it.key, it.value) },
    integerParameters?.map { IntegerParameter(it.key, it.value) },
    singleSelectParameters?.map { SingleStringParameter(it.key, it.value) },
    multiSelectParameters?.map { MultiStringParameter(it.key, it.values) },
    decimalParameters?.map { DecimalParameter(it.key, it.value) }
)

/**
 * Rebuilds a task from the joined cache rows. routeWithLegs is destructured into its route row and
 * leg list, and rest points are rebuilt inline. The id stored on the route row is not passed to
 * Route and is dropped here.
 */
fun TaskWithRouteCached.toDomain() = Task(
    task.id, task.title, task.notes, task.arrivalDatetime, task.currentLegId, TaskState.valueOf(task.state.name),
    routeWithLegs.let { (route, legs) ->
        Route(
            legs.map {
                // The leg row's task id is not part of the domain leg and is dropped.
                RouteLeg(
                    it.id, it.start.toDomain(), it.end.toDomain(),
                    Shape(it.shape.data, ShapeType.valueOf(it.shape.type.name)), it.duration, it.distance
                )
            },
            route.restPoints.map { RestPoint(RestPointType.valueOf(it.type.name), it.duration, it.coordinate.toDomain()) },
            route.duration,
            route.distance,
            route.routingParams.toDomain()
        )
    }
)

/**
 * Reverses TaskViewEntity.toCached. Each waypoint row's task-view id is dropped, an absent
 * coordinate stays null, and the route attributes stay null when none were cached.
 */
fun TaskViewWithWaypointsCached.toDomain() = TaskView(
    taskView.id, taskView.title, taskView.arrivalDatetime, taskView.eta, taskView.lateness,
    TaskState.valueOf(taskView.state.name),
    taskViewWaypoints.map {
        TaskViewWaypoint(it.id, it.coordinate?.toDomain(), it.arrivalPlannedAt, it.visitedAt, it.address.toDomain(), it.notes)
    },
    taskView.route?.let { RouteAttributes(it.duration, it.distance) }
)

// ---- domain -> data (requests) ----

fun WaypointCompleteRequest.toEntity() = WaypointCompleteRequestEntity(visitedAt)
