package com.zendatec.herogst

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Recognises the gestures on the header logo:
 *
 *  - **3-second hold** -> [onLogoLongPress]. The press's own release is
 *    then awaited before returning.
 *  - **double tap** -> [onLogoDoubleTap]: the first press is released
 *    within 3 s and a second press follows within the standard
 *    double-tap timeout.
 * Returns once a gesture completes (or the press is cancelled, or no second tap arrives in time),
 * so the caller's loop re-arms for the next gesture.
 */
suspend fun AwaitPointerEventScope.awaitLogoGesture(
    onLogoLongPress: (() -> Unit)?,
    onLogoDoubleTap: (() -> Unit)?
) {
    // Consumed presses still count, so other handlers on the logo cannot hide the gesture.
    awaitFirstDown(requireUnconsumed = false)
    var cancelled = false
    val firstRelease = withTimeoutOrNull(3000L) { waitForUpOrCancellation().also { cancelled = it == null } }
    if (cancelled) return // slid off or consumed before 3 s: no gesture
    if (firstRelease == null) { // still held after 3 seconds
        onLogoLongPress?.invoke()
        waitForUpOrCancellation() // drain the long-press's own release
        return
    }
    // Released before 3 s: a second press within the standard
    // double-tap timeout counts as a double tap.
    if (onLogoDoubleTap != null) {
        val windowMillis = viewConfiguration.doubleTapTimeoutMillis
        // Null means no second press within the window; returning lets the caller's loop re-arm.
        withTimeoutOrNull(windowMillis) { awaitFirstDown(requireUnconsumed = false) }?.let {
            onLogoDoubleTap.invoke()
            // Awaiting the second release means the next call begins with a fresh press.
            waitForUpOrCancellation()
        }
    }
}
