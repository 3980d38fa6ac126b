// Stand-in for the HERE Android SDK 3.x (com.here.android.mpa), which no public registry serves.
package com.here.android.mpa.guidance

import com.here.android.mpa.mapping.TrafficEvent

class TrafficNotificationInfo(val severity: TrafficEvent.Severity)
