/*
 * Suspends until the pointer lifts and returns that change, or returns null when the gesture is
 * cancelled.
 */
package com.zendatec.herogst

import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputChange

private suspend fun AwaitPointerEventScope.awaitReleaseOrCancellation(): PointerInputChange? {
    return waitForUpOrCancellation()
}
