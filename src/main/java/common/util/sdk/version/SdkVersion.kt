package common.util.sdk.version

import android.os.Build

/** True from Android 8.0 (API 26), where background services must be started in the foreground. */
val isAtLeastO: Boolean
    get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
