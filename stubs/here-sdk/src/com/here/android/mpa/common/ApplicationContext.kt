// Stand-in for the HERE Android SDK 3.x (com.here.android.mpa), which no public registry serves.
package com.here.android.mpa.common

import android.content.Context

class ApplicationContext(val context: Context)
