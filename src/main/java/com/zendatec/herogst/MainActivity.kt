/*
 * The only activity. Each onCreate builds the Api, the SecureStore, the shared log list and the
 * states for the screen and the log's visibility, then hands them all to
 * MainActivityGstAppContent. It opens on enrolment until the store says the tablet is enabled.
 */
package com.zendatec.herogst

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope

// Attività unica: sceglie la schermata iniziale e disegna l'app in Compose.
class MainActivity : ComponentActivity() {
    // Il suono della tastiera della schermata di login, se mostrata.
    var keyToner: KeyTonePlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val api = Api(this)
        val store = SecureStore(this)
        val log = mutableStateListOf<String>()
        val screen = mutableStateOf(if (store.gstEnabled) GstScreen.LOGIN else GstScreen.ENROLL)
        val showLog = mutableStateOf(false)
        val metrics = resources.displayMetrics
        setContent {
            // Passes the screen size in dp, computed as pixels over density: 1600 px at density
            // 2.0 is 800 dp. The trailing lambda empties the shared log list.
            MainActivityGstAppContent(
                metrics.widthPixels / metrics.density, metrics.heightPixels / metrics.density,
                log, api, store, rememberCoroutineScope(), screen, showLog,
            ) { log.clear() }
        }
    }
}
