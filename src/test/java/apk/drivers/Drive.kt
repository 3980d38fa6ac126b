package apk.drivers

import android.app.Activity
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import apk.drivers.remote.ApiSettings
import app.core.data.repository.TrackRepository
import ontrack.stub.OnTrackApiStub
import ontrack.stub.State
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.file.Paths

/**
 * The host's part of a run: the API stand-in, the main looper, started activities and services,
 * permission answers, and what a screen shows.
 */
object Drive {

    val app: DriversApplication
        get() = RuntimeEnvironment.getApplication() as DriversApplication

    /**
     * Binds Firebase's session service as Android would: Robolectric hands out no binder by itself,
     * and the app may have asked for it already while starting.
     */
    fun bindServices() {
        @Suppress("UNCHECKED_CAST")
        val sessions = Class.forName("com.google.firebase.sessions.SessionLifecycleService") as Class<Service>
        val intent = Intent(app, sessions)
        val binder = Robolectric.buildService(sessions, intent).create().get().onBind(intent)
        shadowOf(app).setComponentNameAndServiceForBindService(intent.component, binder)
        val bound = { shadowOf(app).boundServiceConnections.filter { it.javaClass.name.startsWith("com.google.firebase.sessions") } }
        runCatching { waitFor(5_000) { bound().isNotEmpty() } }
        settle(100)
        bound().forEach { it.onServiceConnected(intent.component, binder) }
    }

    /** Starts the API stand-in on a free port of this machine and points the app at it. */
    fun start(): OnTrackApiStub {
        bindServices()
        return OnTrackApiStub.start(0, Paths.get("stubs/ontrack-api/seed.json")).also { ApiSettings.baseUrl = it.baseUrl() }
    }

    /** The seeded driver jan.novak signs in through the app's session repository. */
    fun signIn() {
        app.graph.get<TrackRepository>().login("7001", "jan.novak", "truck101").blockingGet()
    }

    /** The API stand-in around each test: started before it (see [start]), stopped after it. */
    class ApiStandIn(private val signedIn: Boolean = false) : ExternalResource() {
        private lateinit var stub: OnTrackApiStub

        fun state(): State = stub.state()

        fun baseUrl(): String = stub.baseUrl()

        fun stop() = stub.stop()

        override fun before() {
            stub = start()
            if (signedIn) signIn()
        }

        override fun after() = stub.stop()
    }

    /** Runs the main looper until [done] holds (replies arrive from Rx io threads). */
    fun waitFor(millis: Long = 30_000, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + millis
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < deadline) { "timed out" }
            Thread.sleep(10)
        }
    }

    /** Lets the app run for [millis]. */
    fun settle(millis: Long) {
        runCatching { waitFor(millis) { false } }
    }

    private val answered = HashSet<Any>()

    /** The driver taps "Allow" on the permission request [activity] shows, if it shows one. */
    fun allowPermissions(activity: Activity) {
        val request = shadowOf(activity).lastRequestedPermission ?: return
        if (!answered.add(request)) return
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
    }

    /** Runs the services the app asked to start, as Android would. */
    fun runStartedServices() {
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Service>
            Robolectric.buildService(type, intent).create().startCommand(0, 1)
        }
    }

    /**
     * The next activity the app starts from [from] within [millis] (allowing what it asks and
     * running its services), launched as Android would.
     */
    fun next(from: Activity, millis: Long = 30_000): Activity? {
        var intent: Intent? = null
        runCatching {
            waitFor(millis) {
                allowPermissions(from)
                runStartedServices()
                val started = shadowOf(app).nextStartedActivity
                if (started != null && started.component == null) println("(outside the app: ${started.action})")
                intent = started?.takeIf { it.component != null }
                intent != null
            }
        }
        val started = intent?.component ?: return null
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(started.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Texts of the visible text views, top to bottom; an empty field shows its hint in brackets. */
    fun texts(activity: Activity): List<String> =
        views(activity.window.decorView).filterIsInstance<TextView>().filter { it.isShown }
            .map { if (it is EditText && it.text.isEmpty()) "[${it.hint}]" else it.text.toString() }
            .filter { it.isNotBlank() }

    fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    fun text(activity: Activity, text: String): TextView? = views(activity.window.decorView)
        .filterIsInstance<TextView>().firstOrNull { it.isShown && it.text.toString() == text }

    /** Draws [activity] on a 480x800 screen into [file] (needs @GraphicsMode(NATIVE)). */
    fun render(activity: Activity, file: File) {
        val root = activity.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 480, 800)
        val bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
