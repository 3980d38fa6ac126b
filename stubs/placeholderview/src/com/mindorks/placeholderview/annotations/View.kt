// Stand-in for PlaceHolderView (com.mindorks.placeholderview), which no reachable registry serves.
package com.mindorks.placeholderview.annotations

/** A field that receives the view with this id from the item's inflated layout. */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class View(val value: Int)
