/*
 * Shows one of three screens on a full-screen surface, chosen by a shared screen state. Each
 * screen's completion callback moves the flow forward: enrolment leads to login, login leads to
 * main, and logout returns to login. All screens append log lines to one shared list, and any of
 * them can set the show-log flag.
 */
package com.zendatec.herogst

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope

/**
 * Holds no state of its own; every value it switches on or writes to belongs to the caller.
 */
private class GstAppSurfaceContent(
    private val api: Api,
    private val store: SecureStore,
    private val scope: CoroutineScope,
    private val screenState: MutableState<GstScreen>,
    private val log: SnapshotStateList<String>,
    private val showLogState: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        Surface(modifier = Modifier.fillMaxSize(), color = TracColors.Bg) {
            // Reading the value during composition subscribes to it, so a callback that changes it
            // recomposes and swaps the screen.
            when (screenState.value) {
                GstScreen.ENROLL -> EnrollScreen(api, store, scope, log::add, { showLogState.value = true }) {
                    screenState.value = GstScreen.LOGIN
                }
                GstScreen.LOGIN -> LoginScreen(api, store, scope, log::add, { showLogState.value = true }) {
                    screenState.value = GstScreen.MAIN
                }
                GstScreen.MAIN -> MainScreen(
                    api = api,
                    store = store,
                    scope = scope,
                    onLog = log::add,
                    onShowLog = { showLogState.value = true },
                    onLogout = { screenState.value = GstScreen.LOGIN }
                )
            }
        }
    }
}

@Composable
internal fun GstAppMainContent(
    api: Api,
    store: SecureStore,
    scope: CoroutineScope,
    screen: MutableState<GstScreen>,
    log: SnapshotStateList<String>,
    showLog: MutableState<Boolean>,
) {
    // Creates a new wrapper on each recomposition and calls it at once.
    GstAppSurfaceContent(api, store, scope, screen, log, showLog)()
}
