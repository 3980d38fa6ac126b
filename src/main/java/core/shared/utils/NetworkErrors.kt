/*
 * Null counts as no network error; other throwables are judged by ErrorUtils.
 */
package core.shared.utils

import app.core.util.ErrorUtils

fun Throwable?.isNetworkError(): Boolean = this != null && ErrorUtils.isNetworkError(this)
