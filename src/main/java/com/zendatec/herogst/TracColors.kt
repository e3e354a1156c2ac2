/*
 * Holds a fixed dark palette of opaque Compose colors: near-black backgrounds and panels, grey
 * lines and text, plus yellow, green, red, orange and violet accents.
 */
package com.zendatec.herogst

import androidx.compose.ui.graphics.Color

object TracColors {
    val Bg = Color(0xFF0D0D0D)
    val Panel = Color(0xFF1A1A1A)
    val Line = Color(0xFF333333)
    val Txt = Color(0xFFF2F2F2)
    val TxtDim = Color(0xFF9A9A9A)
    val Yellow = Color(0xFFFFD600)
    val Ok = Color(0xFF22C55E)
    val Alarm = Color(0xFFE03030)
    val Orange = Color(0xFFFF7A00)
    val Viola = Color(0xFF9C5CFF)
    val Black = Color(0xFF000000)
    val White = Color(0xFFFFFFFF)
}
