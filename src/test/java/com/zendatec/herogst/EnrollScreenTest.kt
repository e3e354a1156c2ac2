/*
 * Runs enrolment end to end against the test server. The enabled device id moves on to login and
 * stores the flag. A refused id stays on enrolment with its error, and the log shows the call's
 * answer.
 */
package com.zendatec.herogst

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EnrollScreenTest {
    @Test
    fun enabledTabletGoesOnToLogin() {
        val tablet = Tablet()
        tablet.click("ABILITA")
        tablet.waitUntil { tablet.shows("ENTRA") }
        assertTrue(tablet.store.gstEnabled)
    }

    @Test
    fun refusedTabletStaysAndTheLogShowsTheCall() {
        val tablet = Tablet("0123456789abcdef")
        tablet.click("ABILITA")
        tablet.waitUntil { tablet.shows("Tablet non abilitato") }
        assertFalse(tablet.store.gstEnabled)

        // A press that slides off the logo must not open the log, while a 3.3 s hold must. CLR
        // then empties the log, and Back closes it, returning to enrolment.
        tablet.slideOff("logo")
        assertFalse(tablet.shows("enrollGst -> 0"))
        tablet.hold("logo", 3300)
        assertTrue(tablet.texts().toString(), tablet.shows("enrollGst -> 0"))
        tablet.click("CLR")
        assertFalse(tablet.shows("enrollGst -> 0"))
        tablet.activity.onBackPressedDispatcher.onBackPressed()
        tablet.idle()
        assertFalse(tablet.shows("CLR"))
        assertTrue(tablet.shows("ABILITA"))
    }
}
