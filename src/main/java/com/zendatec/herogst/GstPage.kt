package com.zendatec.herogst

// Pagine dell'app con il relativo titolo.
enum class GstPage(val titolo: String) {
    /**
     * Declaration order fixes each entry's ordinal and its place in entries.
     */
    LIVELLI("Livelli"), TOTALIZZATORI("Totalizzatori"), EROGAZIONI("Erogazioni")
}
