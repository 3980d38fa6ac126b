// Stand-in for the HERE Android SDK 3.x (com.here.android.mpa), which no public registry serves.
package com.here.android.mpa.guidance

/**
 * Traffic events met on the route. This stand-in has no traffic feed, so none arrive.
 */
class TrafficNotification(val infoList: List<TrafficNotificationInfo>)
