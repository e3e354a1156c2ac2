/*
 * Renders the app's root screen in a fixed-size box: the main content sits inside a dark Material
 * theme built from TracColors, and a full-size log overlay is stacked over it whenever showLog is
 * true. The caller owns all the state passed in. This function reads showLog to decide whether the
 * overlay exists and sets it to false only from the back handler. The log list is shared with the
 * main content, so entries appended there show in the overlay on the next recomposition. Clearing
 * goes through the caller's clearLog lambda rather than editing the list here.
 */
package com.zendatec.herogst

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun MainActivityGstAppContent(
    width: Float,
    height: Float,
    log: SnapshotStateList<String>,
    api: Api,
    store: SecureStore,
    scope: CoroutineScope,
    screen: MutableState<GstScreen>,
    showLog: MutableState<Boolean>,
    clearLog: () -> Unit,
) {
    // Width and height are taken as dp values. Children of a Box draw in order, so the overlay
    // declared after the themed content draws on top of it.
    Box(modifier = Modifier.size(width.dp, height.dp), contentAlignment = Alignment.TopStart) {
        // The theme wraps only the main content; the overlay sets its own colors explicitly.
        MaterialTheme(
            colorScheme = darkColorScheme(
                primary = TracColors.Yellow,
                onPrimary = TracColors.Black,
                background = TracColors.Bg,
                onBackground = TracColors.Txt,
                surface = TracColors.Panel,
                onSurface = TracColors.Txt,
            ),
        ) {
            GstAppMainContent(
                api = api,
                store = store,
                scope = scope,
                screen = screen,
                log = log,
                showLog = showLog,
            )
        }
        if (showLog.value) {
            // Composed only while the overlay is visible, so Back closes the log first and leaves
            // other back handling alone while it is hidden.
            BackHandler { showLog.value = false }
            val logScroll = rememberScrollState()
            // Keep the log scrolled to the newest entry
            LaunchedEffect(log.size, logScroll.maxValue) { logScroll.scrollTo(logScroll.maxValue) }
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color(0xFF0A0F1E))
                    .border(2.dp, TracColors.Viola),
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(8.dp)
                        .verticalScroll(logScroll),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Only the newest 200 entries are drawn; with 250 entries, entries 51–250
                    // appear, and the list itself is not trimmed.
                    log.takeLast(200).forEach { msg ->
                        Text(
                            text = msg,
                            color = TracColors.Ok,
                            fontSize = 11.sp,
                            fontFamily = FontFamily.Monospace,
                            lineHeight = 13.sp,
                        )
                    }
                }
                // Declared after the Column so it sits above the scrolling text. The padding
                // before clip leaves a margin, and the padding after clickable puts the whole chip
                // inside the tap area.
                Text(
                    "CLR",
                    color = TracColors.Black,
                    fontWeight = FontWeight.Black,
                    fontSize = 13.sp,
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(8.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(TracColors.Yellow)
                        .clickable { clearLog() }
                        .padding(horizontal = 12.dp, vertical = 6.dp),
                )
            }
        }
    }
}
