package com.zendatec.herogst

/**
 * Plain value holder; locNome, pro and proNome are optional and default to empty or 0.
 */
data class Pompa(
    val loc: Int,            // numero della cisterna
    val num: Int,            // numero interno
    val cnt: Double,         // contalitri
    val off: Double,         // contalitri cumulativo
    val tot: Double,         // totalizzatore
    val ope: Long,           // operazioni
    val cis: Int,            // livello cisterna
    val locNome: String = "",
    val pro: Int = 0,        // id prodotto
    val proNome: String = "" // nome del prodotto
)
