/*
 * Waits for a pointer press, accepting it even when another handler has already consumed it.
 */
package com.zendatec.herogst

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputChange

private suspend fun AwaitPointerEventScope.awaitDownUnconsumed(): PointerInputChange {
    return awaitFirstDown(requireUnconsumed = false)
}
