/*
 * Logs the manager in. The user name comes from a text field and the password only from an
 * on-screen keypad; RICORDA decides whether the credentials stay stored. ENTRA sends
 * Api.loginGestore in the caller's scope. On success, the credentials, the manager user and the
 * plant code go into SecureStore before onDone; on failure, the server's message is shown. While
 * it is composed, the screen owns a KeyTonePlayer, placed on MainActivity.keyToner, that sounds
 * each keypad tap.
 */
package com.zendatec.herogst

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Login del gestore: utente da tastiera di sistema, password dal tastierino numerico.
// Doppio tocco sul logo: scelta del tono dei tasti.
@Composable
fun LoginScreen(
    api: Api,
    store: SecureStore,
    scope: CoroutineScope,
    onLog: (String) -> Unit,
    onShowLog: () -> Unit,
    onDone: () -> Unit,
) {
    // Null when the host is anything other than MainActivity. Every keyToner use goes through ?.
    // and is then skipped.
    val activity = LocalContext.current as? MainActivity
    // From here on, remember names this Boolean state, not the Compose function. It starts from
    // the stored choice.
    var remember by remember { mutableStateOf(store.remember) }
    // User and password are prefilled only when the stored choice was to remember them; otherwise
    // both start empty.
    var user by remember { mutableStateOf(if (store.remember) store.savedUser else "") }
    var pass by remember { mutableStateOf(if (store.remember) store.savedPass else "") }
    var busy by remember { mutableStateOf(false) }
    var errore by remember { mutableStateOf("") }
    var toni by remember { mutableStateOf(false) }

    // Keyed on Unit, so the player is made once when the screen enters composition. The returned
    // KeyToneDisposer is what runs when the screen leaves, and the tests expect keyToner to be
    // null after a login.
    DisposableEffect(Unit) {
        val player = KeyTonePlayer()
        player.setTone(store.keyTone)
        activity?.keyToner = player
        KeyToneDisposer(activity, player)
    }

    Column(Modifier.fillMaxSize()) {
        GstHeader("Accesso gestore", onShowLog) { toni = !toni }
        // While the tone list is open it replaces the whole screen below the header, and
        // return@Column skips the form.
        if (toni) {
            Column(Modifier.padding(24.dp).verticalScroll(rememberScrollState())) {
                KeyTones.NAMES.forEachIndexed { i, nome ->
                    Text(
                        nome,
                        color = if (i == store.keyTone) TracColors.Yellow else TracColors.Txt,
                        fontFamily = Verdana, fontSize = 20.sp,
                        modifier = Modifier.clickable {
                            // Stores the index in KeyTones.NAMES; the test's pick of Click stores
                            // 2. The player switches tone and plays a sample in the caller's
                            // scope, then the list closes.
                            store.keyTone = i
                            activity?.keyToner?.let { player ->
                                player.setTone(i)
                                scope.launch { playKeyTones(player) }
                            }
                            toni = false
                        }.padding(8.dp),
                    )
                }
            }
            return@Column
        }
        Row(Modifier.padding(24.dp), horizontalArrangement = Arrangement.spacedBy(48.dp)) {
            Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
                OutlinedTextField(user, { user = it }, label = { Text("UTENTE", fontFamily = Verdana) }, singleLine = true)
                Text("PASSWORD", color = TracColors.TxtDim, fontFamily = Verdana)
                // Draws one dot per typed digit, so 2468 shows as four dots and the digits
                // themselves never appear.
                Text("●".repeat(pass.length), color = TracColors.Txt, fontSize = 28.sp)
                // The whole row is the toggle and the switch has no handler of its own. A tap on
                // either the label or the switch flips the same state, and the merged semantics
                // let a click on RICORDA reach it.
                Row(
                    Modifier.toggleable(remember) { remember = it },
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    Switch(checked = remember, onCheckedChange = null)
                    Text("RICORDA", color = TracColors.Txt, fontFamily = Verdana)
                }
                Pill(if (busy) "…" else "ENTRA") {
                    if (busy) return@Pill
                    busy = true
                    errore = ""
                    onLog("loginGestore user=$user")
                    scope.launch {
                        val r = api.loginGestore(user, pass)
                        busy = false
                        when (r) {
                            is ApiResult.Ok -> {
                                onLog("loginGestore ok cod=${r.data.cod} liv=${r.data.liv}")
                                // Saved with the RICORDA setting at the moment of success. With
                                // RICORDA off, the test expects the saved user and password to be
                                // empty afterwards.
                                store.saveCreds(remember, user, pass)
                                store.gestoreUser = r.data.user
                                // A code that is not a number becomes 0: "7" gives 7, and "" gives
                                // 0.
                                store.cod = r.data.cod.toIntOrNull() ?: 0
                                onDone()
                            }
                            is ApiResult.Err -> {
                                onLog("loginGestore errore: ${r.message}")
                                errore = r.message
                            }
                        }
                    }
                }
                if (errore.isNotEmpty()) Text(errore, color = TracColors.Alarm, fontFamily = Verdana)
            }
            // Tastierino: 1-9, poi cancella e 0.
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                listOf("123", "456", "789", "<0").forEach { riga ->
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        riga.forEach { tasto ->
                            Box(
                                Modifier.size(72.dp).clip(RoundedCornerShape(8.dp)).background(TracColors.Panel)
                                    .clickable {
                                        activity?.keyToner?.tap()
                                        // The < key drops the last digit and leaves an empty
                                        // password empty. Any other key appends its character.
                                        pass = if (tasto == '<') pass.dropLast(1) else pass + tasto
                                    },
                                contentAlignment = Alignment.Center,
                            ) {
                                Text(tasto.toString(), color = TracColors.Yellow, fontFamily = Dseg7, fontSize = 30.sp)
                            }
                        }
                    }
                }
            }
        }
    }
}
