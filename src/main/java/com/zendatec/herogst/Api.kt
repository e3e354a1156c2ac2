/*
 * Api sends JSON POST requests to one HTTPS server whose self-signed certificate is bundled as a
 * raw resource, and turns the replies into app objects. The constructor builds an OkHttpClient
 * that trusts only that certificate. Each public suspend method moves to the IO dispatcher and
 * calls postJson. It then reads the reply's "ok" flag and returns either mapped data or an error.
 * enrollGst reports its outcome as an Int code, while the other methods wrap results in ApiResult.
 */
package com.zendatec.herogst

import android.content.Context
import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/** Chiamate al server con certificato self-signed. */
class Api(context: Context) {

    companion object { const val BASE_URL = "https://srv26.server.example:8444" }

    /**
     * Built once per Api instance, so constructing Api reads and parses the certificate resource
     * and throws if it cannot.
     */
    private val client: OkHttpClient = buildPinnedClient(context)
    private val JSON = "application/json; charset=utf-8".toMediaType()

    /** OkHttpClient che accetta SOLO il certificato self-signed del server. */
    private fun buildPinnedClient(ctx: Context): OkHttpClient {
        val cf = CertificateFactory.getInstance("X.509")
        val cert = ctx.resources.openRawResource(R.raw.hero_cert).use { cf.generateCertificate(it) }
        // The empty store must be initialised with load(null, null) before an entry is added; the
        // bundled certificate becomes its only trust anchor.
        val ks = KeyStore.getInstance(KeyStore.getDefaultType()).apply { load(null, null); setCertificateEntry("hero", cert) }
        val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(ks) }
        // first throws if the factory yields no X509TrustManager.
        val tm = tmf.trustManagers.first { it is X509TrustManager } as X509TrustManager
        // Passing null key managers means no client certificate is offered; the hostname verifier
        // stays at OkHttp's default, so the certificate must still match the host.
        val ssl = SSLContext.getInstance("TLS").apply { init(null, arrayOf(tm), null) }
        return OkHttpClient.Builder()
            .sslSocketFactory(ssl.socketFactory, tm)
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    /**
     * execute() blocks, so this runs only inside withContext(Dispatchers.IO) here; the HTTP status
     * is not checked and any body is parsed.
     */
    private fun postJson(path: String, body: JSONObject): JSONObject {
        val req = Request.Builder().url(BASE_URL + path)
            .post(body.toString().toRequestBody(JSON)).build()
        client.newCall(req).execute().use { resp ->
            val s = resp.body?.string() ?: ""
            // A missing or blank body becomes an empty object, whose "ok" reads false; a non-JSON
            // body throws JSONException to the caller.
            return JSONObject(s.ifBlank { "{}" })
        }
    }

    /**
     * An exception with no message gives, for example, "Connessione fallita:
     * SocketTimeoutException".
     */
    private fun netMsg(e: Exception) = "Connessione fallita: " + (e.message ?: e.javaClass.simpleName)

    /** Valore "abi" del server se ok, 0 se rifiutato, -2 in caso di errore di rete */
    suspend fun enrollGst(device: String, gstId: Int): Int = withContext(Dispatchers.IO) {
        try {
            val j = postJson("/gst/enroll", JSONObject().put("device", device).put("imp", 0).put("gst", gstId).put("tel", "").put("uid", ""))
            // A reply with ok true but no "abi" also yields 0, the same value as a refusal; any
            // exception, parsing included, yields -2.
            if (j.optBoolean("ok")) j.optInt("abi", 0) else 0
        } catch (e: Exception) { -2 }
    }

    suspend fun loginGestore(user: String, pass: String): ApiResult<Gestore> = withContext(Dispatchers.IO) {
        try {
            val j = postJson("/login-gestore", JSONObject().put("user", user).put("pass", pass))
            if (j.optBoolean("ok")) {
                // A missing "gestore" object still succeeds, giving a Gestore whose fields are
                // empty strings.
                val g = j.optJSONObject("gestore") ?: JSONObject()
                ApiResult.Ok(Gestore(g.optString("cod"), g.optString("user"), g.optString("liv")))
            } else ApiResult.Err(j.optString("error", "Accesso negato"))
        } catch (e: Exception) { ApiResult.Err(netMsg(e)) }
    }

    suspend fun cisterne(imp: Int): ApiResult<List<Cisterna>> = withContext(Dispatchers.IO) {
        try {
            val j = postJson("/cisterne", JSONObject().put("imp", imp))
            // return@withContext leaves the IO block early with the server's error text, or
            // "Errore" when none is given.
            if (!j.optBoolean("ok")) return@withContext ApiResult.Err(j.optString("error", "Errore"))
            val arr = j.optJSONArray("list") ?: JSONArray()
            // A list element that is not an object makes getJSONObject throw, so the whole call
            // returns Err labelled as a connection failure.
            ApiResult.Ok((0 until arr.length()).map { i ->
                val o = arr.getJSONObject(i)
                // Missing integer fields become 0, missing doubles become NaN, and missing strings
                // become empty.
                Cisterna(o.optInt("loc"), o.optInt("num"), o.optInt("pro"), o.optInt("max"), o.optDouble("att"),
                    o.optInt("liv"), o.optDouble("tem"), o.optBoolean("err"), o.optBoolean("acqua"),
                    o.optInt("rio"), o.optInt("min"), o.optString("locNome"), o.optString("proNome"))
            })
        } catch (e: Exception) { ApiResult.Err(netMsg(e)) }
    }

    suspend fun erogazioni(imp: Int): ApiResult<List<Erogazione>> = withContext(Dispatchers.IO) {
        try {
            val j = postJson("/erogazioni", JSONObject().put("imp", imp).put("aut", 0))
            if (!j.optBoolean("ok")) return@withContext ApiResult.Err(j.optString("error", "Errore"))
            val arr = j.optJSONArray("list") ?: JSONArray()
            ApiResult.Ok((0 until arr.length()).map { i ->
                val o = arr.getJSONObject(i)
                // The "rec", "ts" and "km" fields are read as Long, with 0 used when a field is
                // missing.
                Erogazione(o.optLong("rec"), o.optLong("ts"), o.optString("dataora"), o.optString("veiDes"),
                    o.optString("veiTar"), o.optString("autDes"), o.optString("prodotto"), o.optLong("km"),
                    o.optDouble("litri"), o.optInt("impianto"), o.optInt("pompa"), o.optString("locNome"),
                    o.optString("vei"), o.optString("aut"))
            })
        } catch (e: Exception) { ApiResult.Err(netMsg(e)) }
    }

    suspend fun pompe(imp: Int): ApiResult<List<Pompa>> = withContext(Dispatchers.IO) {
        try {
            val j = postJson("/pompe", JSONObject().put("imp", imp))
            if (!j.optBoolean("ok")) return@withContext ApiResult.Err(j.optString("error", "Errore"))
            val arr = j.optJSONArray("list") ?: JSONArray()
            ApiResult.Ok((0 until arr.length()).map { i ->
                val o = arr.getJSONObject(i)
                Pompa(o.optInt("loc"), o.optInt("num"), o.optDouble("cnt"), o.optDouble("off"), o.optDouble("tot"),
                    o.optLong("ope"), o.optInt("cis"), o.optString("locNome"), o.optInt("pro"), o.optString("proNome"))
            })
        } catch (e: Exception) { ApiResult.Err(netMsg(e)) }
    }
}
