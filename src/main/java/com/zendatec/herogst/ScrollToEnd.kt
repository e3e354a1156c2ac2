/*
 * Jumps a log's scroll position to its current maximum offset.
 */
package com.zendatec.herogst

import androidx.compose.foundation.ScrollState

private suspend fun scrollToEnd(logScroll: ScrollState) {
    logScroll.scrollTo(logScroll.maxValue)
}
