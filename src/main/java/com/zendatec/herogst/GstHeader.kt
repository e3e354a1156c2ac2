/*
 * Holds the pieces the screens share: two font families loaded from resources, the header row
 * drawn at the top of every screen, and the yellow pill button. In the header, the logo's pointer
 * input passes every touch sequence to awaitLogoGesture together with the screen's two callbacks.
 * The title takes the width left between the logo and the version text.
 */
package com.zendatec.herogst

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Titoli ed etichette in verdana_bold, numeri in dseg7_bold_italic.
val Verdana = FontFamily(Font(R.font.verdana_bold))
val Dseg7 = FontFamily(Font(R.font.dseg7_bold_italic))

// Intestazione comune: logo (pressione di 3 s = log, doppio tocco = azione della schermata),
// titolo e versione.
@Composable
fun GstHeader(titolo: String, onShowLog: () -> Unit, onLogoDoubleTap: (() -> Unit)? = null) {
    Row(
        modifier = Modifier.fillMaxWidth().background(TracColors.Panel).padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Image(
            painter = painterResource(R.drawable.hero_logo),
            contentDescription = "logo",
            modifier = Modifier.size(56.dp).pointerInput(onShowLog, onLogoDoubleTap) {
                awaitPointerEventScope {
                    // Calls awaitLogoGesture again after each return, for as long as the modifier
                    // stays attached, so every later gesture on the logo is also handled.
                    while (true) awaitLogoGesture(onShowLog, onLogoDoubleTap)
                }
            },
        )
        Text(
            titolo, color = TracColors.Yellow, fontFamily = Verdana, fontSize = 26.sp,
            modifier = Modifier.weight(1f).padding(horizontal = 16.dp),
        )
        Text(
            "${BuildConfig.VERSION_NAME} ${BuildConfig.BUILD_DATE}",
            color = TracColors.TxtDim, fontFamily = Verdana, fontSize = 12.sp,
        )
    }
}

// Pulsante a pillola, come CLR del log: parola in nero su giallo.
@Composable
fun Pill(testo: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    Text(
        testo,
        color = TracColors.Black,
        fontWeight = FontWeight.Black,
        fontFamily = Verdana,
        fontSize = 18.sp,
        modifier = modifier
            .clip(RoundedCornerShape(8.dp))
            .background(TracColors.Yellow)
            .clickable(onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 10.dp),
    )
}
