package com.zendatec.herogst

// Riga del giornale erogazioni: uno spillamento.
data class Erogazione(
    val rec: Long,
    val ts: Long,
    val dataora: String,
    val veicoloDes: String, val veicoloTar: String,
    val autistaDes: String,
    val prodotto: String,
    val km: Long, val litri: Double,
    val impianto: Int, val pompa: Int,
    val locNome: String = "",     // nome luogo
    val veiNum: String = "",      // numero veicolo
    val autNum: String = ""       // numero autista
)
