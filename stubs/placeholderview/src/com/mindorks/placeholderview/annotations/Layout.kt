// Stand-in for PlaceHolderView (com.mindorks.placeholderview), which no reachable registry serves.
package com.mindorks.placeholderview.annotations

/** The layout an item class is shown with. */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Layout(val value: Int)
