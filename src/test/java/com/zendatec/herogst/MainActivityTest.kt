/*
 * Checks the first screen. A fresh store opens enrolment with the zero-padded GST id, and a store
 * already marked enabled opens login.
 */
package com.zendatec.herogst

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun newInstallStartsOnEnrolment() {
        val tablet = Tablet()
        assertTrue(tablet.texts().toString(), tablet.shows("ABILITA"))
        assertTrue(tablet.shows("%08d".format(tablet.store.gstId)))
    }

    @Test
    fun enabledTabletStartsOnLogin() {
        val tablet = Tablet { it.gstEnabled = true }
        assertTrue(tablet.texts().toString(), tablet.shows("ENTRA"))
    }
}
