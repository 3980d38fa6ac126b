// Stand-in for PlaceHolderView (com.mindorks.placeholderview), which no reachable registry serves.
package com.mindorks.placeholderview.annotations

/** A method called once the item's views are bound. */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class Resolve
