/*
 * Routes app start-up: with a saved auth token it requests location permissions, starts the map
 * SDK initialization service and waits for the view model's state, and without one it opens login.
 * The init result comes in as an event read through getContentIfNotHandled, so success opens the
 * main screen, passing on any received bundle, and failure offers a retry that restarts the
 * service.
 */
package apk.drivers

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelLazy
import apk.drivers.repository.data.AppData
import apk.drivers.service.heresdkinit.HereSdkInitializationService
import apk.drivers.viewmodel.LaunchViewModel
import app.core.BaseActivity
import app.core.util.permissions.PermissionRequester
import com.google.android.material.snackbar.Snackbar
import com.here.android.mpa.common.OnEngineInitListener
import com.tbruyelle.rxpermissions2.RxPermissions
import common.util.sdk.version.isAtLeastO
import io.reactivex.disposables.Disposable

class LaunchActivity : BaseActivity() {

    private val viewModelLazy = ViewModelLazy(LaunchViewModel::class, { viewModelStore }, { defaultViewModelProviderFactory })
    /**
     * Null when the launch intent lacks this extra or it is not a Bundle; it is read only on
     * success and passed on under the same key.
     */
    private val mainBundleLazy = lazy { intent?.extras?.get("MAIN_ACTIVITY_BUNDLE") as? Bundle }

    val permissionRequester = PermissionRequester(this)

    private var permissionSubscription: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (viewModel.applicationPreferences.authToken != null) {
            viewModel.viewState.observe(this, Observer { onHereInitResult(it) })

            // The granted flag is ignored, so the service starts once the permission request
            // answers, whether or not access was granted; the disposable is released in onDestroy.
            permissionSubscription = RxPermissions(permissionRequester.fragmentActivity).request(*viewModel.locationPermissions).subscribe { _: Boolean -> startHereSdkService() }
        } else {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }
    }

    private fun onHereInitResult(viewState: LaunchViewModel.ViewState) {
        with(viewState) {
            hereInitError?.getContentIfNotHandled()?.let { error ->
                if (error == OnEngineInitListener.Error.NONE) {
                    AppData.isHereInitialized = true
                    startActivity(Intent(this@LaunchActivity, MainActivity::class.java).also {
                        if (mainBundleLazy.value != null) {
                            it.putExtra("MAIN_ACTIVITY_BUNDLE", mainBundleLazy.value)
                        }
                    })
                    finish()
                } else {
                    AppData.isHereInitialized = false
                    viewModel.logger.log("$error: Here SDK initialization error for client ID ${viewModel.applicationPreferences.clientId}")
                    Snackbar.make(findViewById(android.R.id.content), getString(R.string.we_cannot_initialize_app), Snackbar.LENGTH_INDEFINITE)
                            .apply {
                                // Retry only starts the service again; the observer registered in
                                // onCreate receives the next result.
                                setAction(getString(R.string.retry)) { this@LaunchActivity.startHereSdkService() }
                            }.show()
                }
            }
        }
    }

    override fun onDestroy() {
        permissionSubscription?.dispose()
        super.onDestroy()
    }

    private fun startHereSdkService() {
        with(Intent(this, HereSdkInitializationService::class.java)) {
            // From Android O startForegroundService is used, which requires the service to call
            // startForeground soon after it starts.
            if (isAtLeastO) {
                startForegroundService(this@with)
            } else {
                startService(this@with)
            }
        }
    }

    private val viewModel: LaunchViewModel
        get() = viewModelLazy.value
}
