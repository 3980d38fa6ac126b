package apk.drivers

import android.app.Activity
import android.content.Intent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command (kept out of the test run): starts the API stand-in, launches the app
 * from its launcher entry, follows the screens it opens, and writes and prints each one.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val stub = Drive.start()
        println("API stand-in: ${stub.baseUrl()}")
        try {
            val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(Drive.app.packageName)
            val entry = Drive.app.packageManager.resolveActivity(launcher, 0)!!.activityInfo.name
            @Suppress("UNCHECKED_CAST")
            var screen: Activity? = Robolectric.buildActivity(Class.forName(entry) as Class<Activity>,
                launcher.setClassName(Drive.app, entry)).setup().get()
            var n = 0
            while (screen != null) {
                Drive.settle(500)
                val file = File("target/screen-${++n}-${screen.javaClass.simpleName}.png")
                Drive.render(screen, file)
                println("${screen.javaClass.simpleName}${if (screen.isFinishing) " (finished)" else ""} -> $file")
                Drive.texts(screen).forEach { println("  $it") }
                screen = Drive.next(screen, 5_000)
            }
        } finally {
            stub.stop()
        }
    }
}
