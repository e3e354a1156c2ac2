package com.zendatec.herogst

// Cisterna: luogo, numero, prodotto, livelli, temperatura, errore.
data class Cisterna(
    val loc: Int, val num: Int, val pro: Int,
    val max: Int, val att: Double, val liv: Int,
    val tem: Double, val err: Boolean, val acqua: Boolean, val rio: Int, val min: Int,
    val locNome: String = "", val proNome: String = ""
)
