/*
 * Non-UI tests of the rules behind the task screens, using objects the app's graph creates against
 * an API stub seeded from a file. They check how TaskListViewModel splits tasks into a map item
 * and a list, and how the task list follows the local cache through fetches and after the server
 * is gone. They also check how TaskCompletionViewModel tells network failures apart from other
 * errors. The stub starts before each test and stops after it, and ApiSettings points at the stub
 * before any graph object issues a request.
 */
package apk.drivers.task

import apk.drivers.DriversApplication
import apk.drivers.domain.models.task.TaskState
import apk.drivers.domain.models.taskview.TaskView
import apk.drivers.remote.ApiSettings
import apk.drivers.remote.services.OnTrackApi
import apk.drivers.repository.data.ApplicationPreferences
import apk.drivers.repository.data.login.LoginParams
import apk.drivers.view.task.list.TaskListViewModel
import apk.drivers.view.task.list.TaskListViewModel.TaskItems
import apk.drivers.viewmodel.TaskCompletionViewModel
import apk.drivers.viewmodel.TaskCompletionViewModel.ViewAction
import app.core.domain.usecase.FetchTasksUseCase
import core.shared.tasks.list.usecase.GetTasksUseCase
import io.reactivex.observers.TestObserver
import io.reactivex.schedulers.Schedulers
import ontrack.stub.OnTrackApiStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.IOException
import java.nio.file.Paths

/** The rules the task screens rest on: list split, cache refresh, completion error messages. */
@RunWith(RobolectricTestRunner::class)
class TaskRulesTest {

    private lateinit var stub: OnTrackApiStub
    private val graph get() = (RuntimeEnvironment.getApplication() as DriversApplication).graph

    @Before
    fun startStub() {
        stub = OnTrackApiStub.start(0, Paths.get("stubs/ontrack-api/seed.json"))
        ApiSettings.baseUrl = stub.baseUrl()
    }

    @After
    fun stopStub() = stub.stop()

    /**
     * Polls every 20 ms for up to 10 seconds and fails at once if the observer has any error. Only
     * the latest value is checked, so an earlier matching value that has since been replaced does
     * not count. On timeout it throws an AssertionError listing all values seen.
     */
    private fun <T> TestObserver<T>.awaitValue(check: (T) -> Boolean): T {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            assertEquals(emptyList<Throwable>(), errors())
            values().lastOrNull()?.takeIf(check)?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("no such value in ${values()}")
    }

    @Test
    fun theFirstTaskGoesOnTheMapAndTheOthersAreListed() {
        val viewModel = graph.create(TaskListViewModel::class.java)
        fun view(id: Long) = TaskView(id, "t$id", null, null, null, TaskState.NEW, emptyList(), null)
        fun itemsFor(vararg ids: Long): TaskItems {
            // Feeds the given ids as received tasks and reads back the resulting split.
            viewModel.handleEvent(TaskListViewModel.ViewEvent.ReceivedTasks(ids.map { view(it) }, null))
            return viewModel.viewState.value!!.tasks
        }
        // The first task becomes the map item and the rest are listed. A single task gives
        // SingleItem, and no tasks give Empty.
        assertEquals(TaskItems.MultipleItems(view(1), listOf(view(2), view(3))), itemsFor(1, 2, 3))
        assertEquals(TaskItems.SingleItem(view(4)), itemsFor(4))
        assertEquals(TaskItems.Empty, itemsFor())
    }

    @Test
    fun theListShowsTheCacheFollowsEachFetchAndStaysWhenTheServerIsGone() {
        // Logs in through the API directly and stores the token and driver id in the preferences
        // the task use cases read.
        val login = graph.get<OnTrackApi>().login(LoginParams("7001", "jan.novak", "truck101", null)).blockingGet()
        graph.get<ApplicationPreferences>().apply {
            authToken = login.token
            driverId = login.user.mappings.driverId
        }
        val list = graph.get<GetTasksUseCase>()().subscribeOn(Schedulers.io()).test()
        val (tasks, mapTask) = list.awaitValue { it.first.isNotEmpty() }
        // Tasks arrive in the order 5002, 5001, 5004. The map task is the second value of the pair
        // and has two route legs.
        assertEquals(listOf(5002L, 5001L, 5004L), tasks.map { it.id })
        assertEquals(3, mapTask!!.route.legs.size + 1)

        stub.state().tasks()[6001]!!.driverId = 101
        // fetchAndSave writes the server's current tasks to the cache. The existing subscription
        // then emits the new list with 6001 second.
        graph.get<FetchTasksUseCase>().fetchAndSave(0).subscribeOn(Schedulers.io()).blockingAwait()
        list.awaitValue { (tasks, _) -> tasks.map { it.id } == listOf(5002L, 6001L, 5001L, 5004L) }

        stub.stop()
        val offline = graph.get<GetTasksUseCase>()().subscribeOn(Schedulers.io()).test()
        // With the server stopped, a new subscription still gets all four tasks from the cache.
        assertEquals(4, offline.awaitValue { it.first.isNotEmpty() }.first.size)
        list.dispose()
        offline.dispose()
    }

    @Test
    fun aCompletionFailureWithoutConnectionIsToldApartFromOthers() {
        val viewModel = graph.create(TaskCompletionViewModel::class.java)
        // An IOException sets only the offline message. Any other exception sets the
        // unexpected-error message.
        viewModel.handleAction(ViewAction.TaskCompleteFailure(IOException("no route to host")))
        assertNotNull(viewModel.state.value!!.showOfflineNetworkRequestError)
        assertNull(viewModel.state.value!!.showUnexpectedError)
        viewModel.handleAction(ViewAction.TaskCompleteFailure(IllegalStateException("409")))
        assertNotNull(viewModel.state.value!!.showUnexpectedError)
    }
}
