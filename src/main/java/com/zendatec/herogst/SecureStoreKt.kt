@file:JvmName("SecureStoreKt")

package com.zendatec.herogst

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

import java.security.KeyStore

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
