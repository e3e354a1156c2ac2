package com.zendatec.herogst

// Risultato generico: dato oppure messaggio di errore.
sealed class ApiResult<out T> {
    data class Ok<T>(val data: T) : ApiResult<T>()
    /**
     * Err is an ApiResult<Nothing>, so with out T it fits any ApiResult<T>.
     */
    data class Err(val message: String) : ApiResult<Nothing>()
}
