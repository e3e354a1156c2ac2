/*
 * Shows the tablet's device id and its GST id, and on ABILITA asks the server through
 * Api.enrollGst to enable them. The request runs in the caller's scope, and busy blocks further
 * taps until it returns. The answer either sets an error text under the button or marks the tablet
 * enabled in SecureStore and calls onDone. The call and its answer also go to onLog.
 */
package com.zendatec.herogst

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Prima schermata: mostra gli ID del tablet e chiede al server di abilitarlo.
@Composable
fun EnrollScreen(
    api: Api,
    store: SecureStore,
    scope: CoroutineScope,
    onLog: (String) -> Unit,
    onShowLog: () -> Unit,
    onDone: () -> Unit,
) {
    // Set while a request is pending. The button then shows an ellipsis and ignores taps, so only
    // one request runs at a time.
    var busy by remember { mutableStateOf(false) }
    var errore by remember { mutableStateOf("") }
    // Zero-padded to eight digits, so a gstId of 42 reads 00000042. The same text goes into the
    // log line.
    val gst = "%08d".format(store.gstId)
    Column(Modifier.fillMaxSize()) {
        GstHeader("Abilitazione tablet", onShowLog)
        Column(Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text("ID DISPOSITIVO", color = TracColors.TxtDim, fontFamily = Verdana)
            Text(store.deviceId, color = TracColors.Txt, fontFamily = Dseg7, fontSize = 28.sp)
            Text("ID GST", color = TracColors.TxtDim, fontFamily = Verdana)
            Text(gst, color = TracColors.Txt, fontFamily = Dseg7, fontSize = 28.sp)
            Pill(if (busy) "…" else "ABILITA") {
                if (busy) return@Pill
                busy = true
                errore = ""
                onLog("enrollGst device=${store.deviceId} gst=$gst")
                scope.launch {
                    val abi = api.enrollGst(store.deviceId, store.gstId)
                    onLog("enrollGst -> $abi")
                    busy = false
                    // The -2 case must come first because -2 also lies in the range below it. An
                    // answer of zero or less is a refusal, and the refused test tablet logs
                    // enrollGst -> 0. Any positive answer enables the tablet.
                    when (abi) {
                        -2 -> errore = "Connessione fallita"
                        in Int.MIN_VALUE..0 -> errore = "Tablet non abilitato"
                        else -> {
                            // Stored before onDone, because MainActivity chooses its first screen
                            // from this flag on its next start.
                            store.gstEnabled = true
                            onDone()
                        }
                    }
                }
            }
            if (errore.isNotEmpty()) Text(errore, color = TracColors.Alarm, fontFamily = Verdana)
        }
    }
}
