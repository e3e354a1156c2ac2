package com.zendatec.herogst

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import java.security.KeyStore

// Credenziali nelle SharedPreferences CIFRATE (Android Keystore, AES-GCM).
class SecureStore(context: Context) {
    private val appCtx = context.applicationContext
    /**
     * Opened through apriPrefsCifrate, which may wipe and recreate the store if it cannot be read.
     */
    private val prefs = apriPrefsCifrate(context)

    /**
     * Missing keys read as false or an empty string, never null.
     */
    val remember get() = prefs.getBoolean("remember", false)
    val savedUser get() = prefs.getString("user", "") ?: ""
    val savedPass get() = prefs.getString("pass", "") ?: ""

    var cod: Int
        get() = prefs.getInt("cod", 0)
        set(v) {
            // apply() writes asynchronously; the new value can be read from prefs right away.
            prefs.edit().putInt("cod", v).apply()
        }

    // utente GESTORE del gruppo
    var gestoreUser: String
        get() = prefs.getString("g_user", "") ?: ""
        set(v) {
            prefs.edit().putString("g_user", v).apply()
        }

    // tono tastiera: indice in KeyTones, -1 = non ancora scelto
    var keyTone: Int
        get() = prefs.getInt("key_tone", -1)
        set(v) {
            prefs.edit().putInt("key_tone", v).apply()
        }

    // ultimo periodo scelto
    var periodo: Int
        get() = prefs.getInt("periodo", 0)
        set(v) {
            prefs.edit().putInt("periodo", v).apply()
        }
    // id univoco del tablet (ANDROID_ID)
    @get:SuppressLint("HardwareIds")
    val androidId: String
        get() = Settings.Secure.getString(appCtx.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /**
     * Same value as androidId; empty when the system returns none.
     */
    val deviceId: String get() = androidId

    // ID del modulo GST (<= 8 cifre) derivato dall'ANDROID_ID, ridotto a 8
    // cifre col modulo.
    val gstId: Int get() = (androidId.hashCode() and 0x7fffffff) % 100000000

    // se questo tablet fa da discovery GST
    var gstEnabled: Boolean
        get() = prefs.getBoolean("gst_enabled", false)
        set(v) {
            prefs.edit().putBoolean("gst_enabled", v).apply()
        }

    /**
     * One batched edit: with remember off, the saved user and password are removed, not kept.
     */
    fun saveCreds(remember: Boolean, user: String, pass: String) {
        val e = prefs.edit().putBoolean("remember", remember)
        if (remember) e.putString("user", user).putString("pass", pass)
        else e.remove("user").remove("pass")
        e.apply()
    }
}

private fun creaPrefsCifrate(context: Context): SharedPreferences {
    val key = MasterKey.Builder(context)
        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
    // This file name must stay equal to the one deleted in apriPrefsCifrate.
    return EncryptedSharedPreferences.create(
        context, "herogst_secure", key,
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )
}

// Se le EncryptedSharedPreferences non si aprono le rifacciamo da zero
// (file e chiave master), perdendo al massimo credenziali e preferenze salvate.
internal fun apriPrefsCifrate(context: Context): SharedPreferences {
    return try {
        creaPrefsCifrate(context)
    } catch (e: Exception) {
        Log.w(
            "HEROLOG",
            "preferenze cifrate illeggibili (${e.javaClass.simpleName}): le rifaccio"
        )
        try {
            // If deleting the file fails, at least its contents are emptied.
            context.deleteSharedPreferences("herogst_secure")
        } catch (_: Exception) {
            context.getSharedPreferences("herogst_secure", Context.MODE_PRIVATE)
                .edit().clear().commit()
        }
        try {
            val ks = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
            // Drops the master key so the next create generates a new one; errors here are
            // ignored.
            ks.deleteEntry("_androidx_security_master_key_")
        } catch (_: Exception) {
        }
        // A second failure is not caught and reaches the caller.
        creaPrefsCifrate(context)
    }
}
