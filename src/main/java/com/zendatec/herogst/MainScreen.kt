/*
 * Shows one of three pages about the manager's plant, chosen by tabs: tank levels, pump totals and
 * dispensings. Elenco fetches each page's list through an Api method, using the plant code from
 * SecureStore, and the page's lambda draws it with Riga and Numero. Tapping the tab that is
 * already open bumps ricarica, which makes Elenco fetch again. The dispensing period is kept in
 * SecureStore and only filters the fetched list on the tablet.
 */
package com.zendatec.herogst

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope

/**
 * The indices match inizioPeriodo: 0 is today, 1 is seven days, 2 is thirty days.
 */
private val PERIODI = listOf("Oggi", "7 giorni", "30 giorni")
/**
 * One day in milliseconds, 86,400,000.
 */
private const val GIORNO = 24 * 60 * 60 * 1000L

// Schermata principale: livelli, totalizzatori ed erogazioni dell'impianto del gestore.
@Composable
fun MainScreen(
    api: Api,
    store: SecureStore,
    scope: CoroutineScope,
    onLog: (String) -> Unit,
    onShowLog: () -> Unit,
    onLogout: () -> Unit,
) {
    var pagina by remember { mutableStateOf(GstPage.LIVELLI) }
    // Cresce a ogni nuovo tocco sulla scheda già aperta, per ricaricarla.
    var ricarica by remember { mutableIntStateOf(0) }
    // Starts from the stored period, so the choice outlasts a logout.
    var periodo by remember { mutableIntStateOf(store.periodo) }
    Column(Modifier.fillMaxSize()) {
        GstHeader(pagina.titolo, onShowLog)
        Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(store.gestoreUser, color = TracColors.Txt, fontFamily = Verdana, fontSize = 18.sp, modifier = Modifier.weight(1f))
            Pill("ESCI", onClick = onLogout)
        }
        Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // A tap on the open tab bumps ricarica and reloads that page. A tap on another tab
            // switches to it, and the new page then loads by itself.
            GstPage.entries.forEach { p ->
                Scelta(p.titolo, p == pagina) { if (p == pagina) ricarica++ else pagina = p }
            }
        }
        Column(Modifier.padding(16.dp).verticalScroll(rememberScrollState())) {
            // Each branch holds its own Elenco at a different place in the composition. Switching
            // page therefore drops the old list's state, and the new one starts with a fresh load.
            when (pagina) {
                GstPage.LIVELLI -> Elenco("cisterne", store.cod, ricarica, onLog, api::cisterne) { lista ->
                    lista.forEach { c ->
                        Riga("${c.locNome} ${c.num} ${c.proNome}") {
                            // String.format uses the default locale, which decides the decimal
                            // separator. The %.0f prints att with no decimals next to the integer
                            // max.
                            Numero("%.0f/%d L".format(c.att, c.max))
                            Numero("${c.liv}%")
                            Text("%.1f °C".format(c.tem), color = TracColors.Txt)
                            if (c.err) Text("ERRORE", color = TracColors.Alarm, fontFamily = Verdana)
                            if (c.acqua) Text("ACQUA", color = TracColors.Orange, fontFamily = Verdana)
                        }
                    }
                }
                GstPage.TOTALIZZATORI -> Elenco("pompe", store.cod, ricarica, onLog, api::pompe) { lista ->
                    lista.forEach { p ->
                        Riga("${p.locNome} ${p.num} ${p.proNome}") {
                            Numero("%.2f".format(p.tot))
                            Text("contalitri %.2f".format(p.cnt), color = TracColors.Txt)
                            Text("operazioni ${p.ope}", color = TracColors.Txt)
                        }
                    }
                }
                GstPage.EROGAZIONI -> {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        PERIODI.forEachIndexed { i, nome ->
                            Scelta(nome, i == periodo) {
                                // Changing the period does not fetch and does not bump ricarica.
                                // MainScreen recomposes, and the list below is filtered again from
                                // the rows already loaded.
                                periodo = i
                                store.periodo = i
                            }
                        }
                    }
                    Elenco("erogazioni", store.cod, ricarica, onLog, api::erogazioni) { lista ->
                        val da = inizioPeriodo(periodo, System.currentTimeMillis())
                        val mostrate = lista.filter { it.ts >= da }
                        mostrate.forEach { e ->
                            Riga("${e.dataora} ${e.veicoloTar} ${e.veicoloDes}") {
                                Text(e.autistaDes, color = TracColors.Txt)
                                Text(e.prodotto, color = TracColors.Txt)
                                Numero("%.2f L".format(e.litri))
                                Text("${e.km} km", color = TracColors.Txt)
                            }
                        }
                        Row(Modifier.padding(top = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                            Text("TOTALE ", color = TracColors.Yellow, fontFamily = Verdana)
                            // Sums only the rows shown, not everything fetched.
                            Numero("%.2f L".format(mostrate.sumOf { it.litri }), TracColors.Yellow)
                        }
                    }
                }
            }
        }
    }
}

// Inizio del periodo scelto: 0 = da mezzanotte (ora locale), 1 = ultimi 7 giorni, altrimenti 30.
private fun inizioPeriodo(periodo: Int, ora: Long): Long = when (periodo) {
    // Example: at 12:00 this gives 00:00 of the same day, 12 hours earlier. For 1 the result is
    // ora minus 604,800,000 ms.
    0 -> Calendar.getInstance().apply {
        timeInMillis = ora
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis
    1 -> ora - 7 * GIORNO
    else -> ora - 30 * GIORNO
}

// Carica un elenco dal server all'apertura della pagina e a ogni ricarica; "…" mentre carica.
@Composable
private fun <T> Elenco(
    nome: String,
    imp: Int,
    ricarica: Int,
    onLog: (String) -> Unit,
    carica: suspend (Int) -> ApiResult<List<T>>,
    contenuto: @Composable (List<T>) -> Unit,
) {
    var esito by remember { mutableStateOf<ApiResult<List<T>>?>(null) }
    // Keyed only on ricarica, so it runs when Elenco first composes and again on each bump, but
    // not when imp or carica change. Setting esito to null first makes the ellipsis show during a
    // reload.
    LaunchedEffect(ricarica) {
        esito = null
        onLog("$nome imp=$imp")
        val r = carica(imp)
        // Any result that is not Ok is treated as Err.
        onLog(if (r is ApiResult.Ok) "$nome: ${r.data.size} righe" else "$nome errore: ${(r as ApiResult.Err).message}")
        esito = r
    }
    when (val r = esito) {
        null -> Text("…", color = TracColors.TxtDim, fontSize = 24.sp)
        is ApiResult.Err -> Text(r.message, color = TracColors.Alarm, fontFamily = Verdana)
        is ApiResult.Ok -> contenuto(r.data)
    }
}

@Composable
private fun Scelta(testo: String, scelta: Boolean, onClick: () -> Unit) {
    // The selected choice is black on yellow; the others are normal text on the panel colour.
    Text(
        testo,
        color = if (scelta) TracColors.Black else TracColors.Txt,
        fontFamily = Verdana,
        modifier = Modifier.background(if (scelta) TracColors.Yellow else TracColors.Panel)
            .clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 8.dp),
    )
}

@Composable
private fun Riga(titolo: String, valori: @Composable () -> Unit) {
    // The padding before background leaves a 6 dp gap outside each panel, and the padding after it
    // gives 10 dp inside.
    Column(Modifier.fillMaxWidth().padding(vertical = 6.dp).background(TracColors.Panel).padding(10.dp)) {
        Text(titolo, color = TracColors.Txt, fontFamily = Verdana)
        Row(horizontalArrangement = Arrangement.spacedBy(24.dp), verticalAlignment = Alignment.CenterVertically) { valori() }
    }
}

@Composable
private fun Numero(testo: String, colore: Color = TracColors.Txt) {
    Text(testo, color = colore, fontFamily = Dseg7, fontSize = 22.sp)
}
