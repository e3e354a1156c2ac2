/*
 * Tests login against the test server's manager 1001, whose password 2468 gives plant code 7. It
 * covers keypad entry with RICORDA, a wrong password, the tone choice and the player's lifetime,
 * and a SecureStore whose stored keyset cannot be read.
 */
package com.zendatec.herogst

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/** Logs the stand-in's gestore in from the login screen, the password typed on the keypad. */
fun Tablet.login(password: String = "2468") {
    // Types the user through the field's set-text action, then the password key by key, then taps
    // ENTRA without waiting for the answer.
    type("UTENTE", "1001")
    keypad(password)
    click("ENTRA")
}

@RunWith(RobolectricTestRunner::class)
class LoginScreenTest {
    @Test
    fun keypadLoginReachesMainAndRicordaKeepsTheCredentials() {
        val tablet = Tablet { it.gstEnabled = true }
        // Typing 9 and then < leaves the password empty before login types it.
        tablet.keypad("9")
        tablet.click("<")
        tablet.click("RICORDA")
        tablet.login()
        tablet.waitUntil { tablet.shows("ESCI") }
        assertEquals(7, tablet.store.cod)
        assertEquals("1001", tablet.store.gestoreUser)

        tablet.click("ESCI")
        assertTrue(tablet.shows("1001"))
        assertTrue(tablet.shows("●●●●"))
        // After ESCI both fields come back prefilled. Turning RICORDA off before the next login
        // must clear what was saved.
        tablet.click("RICORDA")
        tablet.click("ENTRA")
        tablet.waitUntil { tablet.shows("ESCI") }
        assertEquals("", tablet.store.savedUser)
        assertEquals("", tablet.store.savedPass)
    }

    @Test
    fun wrongPasswordStaysWithTheServersMessage() {
        val tablet = Tablet { it.gstEnabled = true }
        tablet.login("1111")
        tablet.waitUntil { tablet.shows("Utente o password errati") }
        assertTrue(tablet.shows("ENTRA"))
    }

    @Test
    fun toneChoiceIsStoredAndThePlayerLeavesWithTheScreen() {
        val tablet = Tablet { it.gstEnabled = true }
        assertNotNull(tablet.activity.keyToner)
        tablet.doubleTap("logo")
        tablet.click("Click")
        assertEquals(2, tablet.store.keyTone)
        tablet.login()
        tablet.waitUntil { tablet.shows("ESCI") }
        assertNull(tablet.activity.keyToner)
    }

    @Test
    fun unreadableSecureStoreIsMadeAnew() {
        val context = RuntimeEnvironment.getApplication()
        SecureStore(context).gestoreUser = "1001"
        val file = context.getSharedPreferences("herogst_secure", 0)
        // Overwrites the stored keyset entry with a value that is not a keyset. The next
        // SecureStore must log under HEROLOG, start empty and still keep new values.
        file.edit().putString(file.all.keys.first { it.contains("keyset") }, "illeggibile").commit()
        val store = SecureStore(context)
        assertTrue(ShadowLog.getLogsForTag("HEROLOG").any { "le rifaccio" in it.msg })
        assertEquals("", store.gestoreUser)
        store.cod = 3
        assertEquals(3, SecureStore(context).cod)
    }
}
