/*
 * Declares the Retrofit endpoints the driver app calls: driver profile, task and waypoint state,
 * navigation data, eco-driving reports, login sessions, and conversation messages and files. Each
 * path is resolved against the base URL of the Retrofit instance that builds this interface. Path
 * and query parameters fill the URL, and @Body objects are serialized by that instance's
 * converter. Methods returning Single emit the decoded response body, while those returning
 * Completable report only success or error. No request is sent until the returned Rx type is
 * subscribed.
 */
package apk.drivers.remote.services

import apk.drivers.data.models.changetaskstatus.ChangeTaskStatusRequestEntity
import apk.drivers.data.models.waypointcomplete.WaypointCompleteRequestEntity
import apk.drivers.domain.models.task.Task
import apk.drivers.remote.models.task.TaskModel
import apk.drivers.remote.models.taskdirections.TaskDirectionsModel
import apk.drivers.remote.models.taskview.TaskViewCollectionModel
import apk.drivers.repository.data.communication.Conversation
import apk.drivers.repository.data.communication.FileResponse
import apk.drivers.repository.data.communication.Message
import apk.drivers.repository.data.communication.MessageResponse
import apk.drivers.repository.data.driver.Driver
import apk.drivers.repository.data.eco.EcoResponse
import apk.drivers.repository.data.login.LoginParams
import apk.drivers.repository.data.login.LoginResponse
import apk.drivers.repository.data.task.request.NavigationStartedRequest
import apk.drivers.repository.data.task.request.TaskCollectionParams

import io.reactivex.Completable
import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

import okhttp3.RequestBody

/**
 * OnTrack api.
 */
interface OnTrackApi {

	@GET("driver-service/v20160426/drivers/current")
	@Headers("Content-type: application/json;charset=UTF-8")
	fun getDriver(): Single<Driver>

	@GET("driver-task-service/v20200105/tasks/{taskId}/navigation-data")
	@Headers("Content-type: application/json;charset=UTF-8")
	fun getDirectionsForTask(
			@Path("taskId") taskId: Long
	): Single<TaskDirectionsModel>

	/**
	 * Sends a PUT with a NavigationStartedRequest body to the statistics resource of one waypoint
	 * in a task, so both ids must match an existing task and waypoint.
	 */
	@PUT("api/v20201006/tasks/{taskId}/waypoints/{waypointId}/statistics")
	@Headers("Content-type: application/json;charset=UTF-8")
	fun logNavigationStarted(
			@Path("taskId") taskId: Long,
			@Path("waypointId") waypointId: Long,
			@Body request: NavigationStartedRequest
	): Completable

	/**
	 * Calls the same URL as getTaskModelById but decodes the body into the domain Task type
	 * instead of the remote TaskModel.
	 */
	@GET("api/v20200907/task/{taskId}")
	@Headers("Content-type: application/json;charset=UTF-8")
	fun getTaskById(@Path("taskId") taskId: Long): Single<Task>

	@GET("api/v20200907/task/{taskId}")
	@Headers("Content-type: application/json;charset=UTF-8")
	fun getTaskModelById(@Path("taskId") taskId: Long): Single<TaskModel>

	@PUT("driver-task-service/v20200105/tasks/{taskId}/state")
	@Headers("Content-type: application/json;charset=UTF-8")
    fun changeTaskState(
    		@Path("taskId") taskId: Long,
    		@Body request: ChangeTaskStatusRequestEntity
	): Completable

	/**
	 * Marks one waypoint of a task as completed with a WaypointCompleteRequestEntity body, and the
	 * result signals only whether the server accepted it.
	 */
	@PUT("driver-task-service/v20200217/tasks/{taskId}/waypoints/{waypointId}")
	@Headers("Content-type: application/json;charset=UTF-8")
	fun completeWaypoint(
			@Path("taskId") taskId: Long,
			@Path("waypointId") waypointId: Long,
			@Body request: WaypointCompleteRequestEntity
	): Completable

	/**
	 * Uses POST so that the search criteria in TaskCollectionParams travel in the JSON body rather
	 * than in the query string.
	 */
	@POST("driver-task-service/v20200105/tasks/find")
	@Headers("Content-type: application/json;charset=UTF-8")
	fun getTaskViewList(
			@Body params: TaskCollectionParams
	): Single<TaskViewCollectionModel>

	/**
	 * Retrofit leaves a query parameter out of the URL when its value is null, so a null
	 * fromDatetime or toDatetime is simply omitted.
	 */
	@GET("ecodriving-report-service/v20160602/reports/driver-periods")
	@Headers("Content-type: application/json;charset=UTF-8")
	fun getEcoDriving(@Query(value = "fromDatetime") fromDatetime: org.joda.time.DateTime?,
	                  @Query(value = "toDatetime") toDatetime: org.joda.time.DateTime?,
	                  @Query(value = "driverId") driverId: Long,
	                  @Query(value = "splitByHours") splitByHours: Long,
	                  @Query(value = "wastedFuelAlgorithm") wastedFuelAlgorithm: String
	): Single<EcoResponse>

	@POST("api/v20161114/sessions")
	@Headers("Content-type: application/json;charset=UTF-8")
	fun login(@Body params: LoginParams): Single<LoginResponse>

	/**
	 * The session token goes into the URL path, and Retrofit URL-encodes it there.
	 */
	@DELETE("api/v20161114/sessions/{token}")
	@Headers("Content-type: application/json;charset=UTF-8")
	fun logout(@Path("token") token: String): Completable

	@POST("message-service/v20160822/conversations")
	@Headers("Content-type: application/json;charset=UTF-8")
	fun getConversation(): Single<Conversation>

	@POST("message-service/v20160822/conversations/{conversationId}/messages")
	@Headers("Content-type: application/json;charset=UTF-8")
	fun sendMessage(
			@Path("conversationId") conversationId: Long,
			@Body message: Message
	): Single<Message>

	/**
	 * Here fromDatetime is a plain String, so the caller must format it before the call.
	 */
	@GET("message-service/v20160822/conversations/{conversationId}/messages")
	@Headers("Content-type: application/json;charset=UTF-8")
	fun getMessages(
			@Path("conversationId") conversationId: Long,
			@Query(value = "fromDatetime") fromDatetime: String
	): Single<MessageResponse>

	/**
	 * The bucket id is fixed in the relative URL, and the declared content type is text/plain
	 * rather than the JSON type used by the other endpoints.
	 */
	@Headers("Content-type: text/plain")
	@POST("file-service/v20160906/buckets/message-service/files?bucketId=message-service")
	fun sendFile(@Body body: RequestBody): Single<FileResponse>

	@POST("message-service/v20201111/conversations/{conversationId}/seen")
	@Headers("Content-type: application/json;charset=UTF-8")
	fun markConversationMessagesAsSeen(@Path("conversationId") conversationId: Long): Completable

	@POST("message-service/v20201111/conversations/{conversationId}/message/{messageId}/delivered")
	@Headers("Content-type: application/json;charset=UTF-8")
	fun markMessageAsDelivered(
			@Path("conversationId") conversationId: Long,
			@Path("messageId") messageId: Long
	): Completable
}
