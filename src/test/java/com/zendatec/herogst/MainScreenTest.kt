/*
 * Tests the three pages for the manager that each new Tablet logs in. It uses the test server's
 * rows for plant 7 and the dispensings generated back from NOW.
 */
package com.zendatec.herogst

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /**
     * JUnit makes a new instance for each test, so every test starts from a fresh login on the
     * LIVELLI page.
     */
    private val tablet = Tablet { it.gstEnabled = true }.apply {
        login()
        waitUntil { shows("ESCI") }
    }

    @Test
    fun livelliShowsOnlyTheGestoresTanksWithTheirMarks() {
        tablet.waitUntil { tablet.shows("Deposito Nord 2 Benzina") }
        assertTrue(tablet.shows("Officina 3 Gasolio"))
        assertTrue(tablet.shows("%.0f/20000 L".format(12450.5)))
        assertTrue(tablet.shows("62%"))
        assertEquals(1, tablet.texts().count { it == "ERRORE" })
        assertEquals(1, tablet.texts().count { it == "ACQUA" })
        // Rows of other plants must not appear, such as Cantiere Sud here and the 70077 total
        // below.
        assertFalse(tablet.texts().any { "Cantiere Sud" in it })
    }

    @Test
    fun totalizzatoriShowsThePumpsWithTheirTotals() {
        tablet.click("Totalizzatori")
        tablet.waitUntil { tablet.shows("Deposito Nord 1 Gasolio") }
        assertTrue(tablet.shows("%.2f".format(98364.0)))
        assertTrue(tablet.shows("%.2f".format(5120.0)))
        assertFalse(tablet.shows("%.2f".format(70077.0)))
    }

    @Test
    fun erogazioniKeepToThePeriodWhichOutlastsALogout() {
        tablet.click("Erogazioni")
        tablet.waitUntil { tablet.shows("TOTALE ") }
        assertTrue(tablet.shows("%.2f L".format(70.5)))
        // No wait is needed here, because the period only refilters rows already loaded. That
        // gives 70.5 + 100.0 = 170.5, and the 480-hour row stays out.
        tablet.click("7 giorni")
        assertTrue(tablet.shows("%.2f L".format(170.5)))
        assertTrue(tablet.shows("ore -72 TG13 Camion"))
        assertFalse(tablet.shows("ore -480 TG14 Camion"))

        // After logging out and back in, the stored period is still 7 giorni.
        tablet.click("ESCI")
        assertTrue(tablet.shows("ENTRA"))
        tablet.login()
        tablet.waitUntil { tablet.shows("ESCI") }
        tablet.click("Erogazioni")
        tablet.waitUntil { tablet.shows("TOTALE ") }
        assertTrue(tablet.shows("%.2f L".format(170.5)))
    }
}
