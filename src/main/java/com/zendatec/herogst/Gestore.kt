package com.zendatec.herogst

// Gestore: cod = codice, user = utente, liv = livello.
data class Gestore(val cod: String, val user: String, val liv: String)
