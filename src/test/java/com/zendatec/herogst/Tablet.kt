/*
 * Drives the app in Robolectric tests the way a person would. Making a Tablet starts the test
 * server once per JVM, sets the clock and ANDROID_ID, and lets prepare adjust the SecureStore. It
 * then starts MainActivity and idles. Reading goes through the Compose semantics tree found under
 * the decor view. Clicks and typing call semantics actions, while hold, slideOff and doubleTap
 * send raw MotionEvents for the logo's pointer input. Every action ends by idling the main looper.
 */
package com.zendatec.herogst

import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import org.robolectric.RuntimeEnvironment
import java.nio.file.Files
import java.nio.file.Path
import java.time.Duration
import java.time.LocalDateTime
import java.time.ZoneId
import kotlin.coroutines.ContinuationInterceptor
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.HeroServer

/** The device id that the stand-in's sample data enables. */
const val ENABLED_DEVICE = "a1b2c3d4e5f60718"

/** Noon of a fixed day: the tablet's clock in the tests, and the point the test erogazioni are dated from. */
val NOW: Long = LocalDateTime.of(2026, 12, 16, 12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
/**
 * One hour in milliseconds, used to date the generated dispensings back from NOW.
 */
const val HOUR = 3_600_000L

/**
 * The host's part and a person's hands: starts the stand-in server (once a JVM, on the sample data
 * with erogazioni dated from NOW), sets the tablet's clock and ANDROID_ID, starts MainActivity as the
 * host does, then reads the screen's texts and taps, types and holds on it.
 */
class Tablet(deviceId: String = ENABLED_DEVICE, prepare: (SecureStore) -> Unit = {}) {
    val activity: MainActivity
    val store: SecureStore

    init {
        startServer()
        // Compose's main dispatcher lives as long as the JVM. When a test ended while it waited for
        // a message it had posted, Robolectric dropped that message and the wait would last for good.
        val ui = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        // Clearing both flags on the shared dispatcher makes its next dispatch post a fresh
        // message instead of counting on the dropped one.
        for (name in listOf("scheduledTrampolineDispatch", "scheduledFrameDispatch")) {
            AndroidUiDispatcher::class.java.getDeclaredField(name).apply { isAccessible = true }.setBoolean(ui, false)
        }
        SystemClock.setCurrentTimeMillis(NOW)
        val context = RuntimeEnvironment.getApplication()
        // Set before SecureStore and MainActivity are made, so anything reading ANDROID_ID while
        // they start sees this id.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, deviceId)
        store = SecureStore(context)
        // Runs before the activity starts, so a flag such as gstEnabled already decides the first
        // screen.
        prepare(store)
        // The setup call runs the activity through create, start, resume and visible, so the
        // content is set before idle lets the first frame compose.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
    }

    // Walks the view tree one level at a time until a level is empty, and returns the first
    // Compose root it finds. It is null until the content is set.
    private val root: ViewRootForTest?
        get() = generateSequence(listOf<View>(activity.window.decorView)) { views ->
            views.flatMap { v -> if (v is ViewGroup) (0 until v.childCount).map(v::getChildAt) else emptyList() }.ifEmpty { null }
        }.flatten().filterIsInstance<ViewRootForTest>().firstOrNull()

    // Uses merged semantics, so a Text inside a clickable, such as a Pill's word or the RICORDA
    // label, belongs to the node that holds OnClick.
    private fun nodes(): List<SemanticsNode> = root?.semanticsOwner?.getAllSemanticsNodes(mergingEnabled = true).orEmpty()

    // Collects the Text, the editable field's value and the content description, so the logo is
    // found by "logo" and the user field by its typed value.
    private fun SemanticsNode.texts(): List<String> =
        (config.getOrNull(SemanticsProperties.Text).orEmpty() + listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)))
            .map { it.text } + config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    /** Every text on the screen, in drawing order. */
    fun texts(): List<String> = nodes().flatMap { it.texts() }

    // Matches whole texts only, never a part of one.
    fun shows(text: String) = text in texts()

    private fun node(text: String): SemanticsNode {
        // Waits up to 15 s for the text to appear, then takes the first node carrying it in
        // drawing order.
        waitUntil { nodes().any { text in it.texts() } }
        return nodes().first { text in it.texts() }
    }

    fun click(text: String) {
        node(text).config[SemanticsActions.OnClick].action!!()
        idle()
    }

    fun type(label: String, value: String) {
        node(label).config[SemanticsActions.SetText].action!!(AnnotatedString(value))
        idle()
    }

    /** The password, typed key by key on the login keypad. */
    fun keypad(digits: String) = digits.forEach { click(it.toString()) }

    /** Presses the node and keeps it pressed for the given milliseconds, letting the looper run. */
    fun hold(text: String, millis: Long) {
        val center = node(text).boundsInWindow.center
        val down = SystemClock.uptimeMillis()
        touch(down, MotionEvent.ACTION_DOWN, center.x, center.y)
        // Real time drives this loop while idle advances the looper, so the press lasts at least
        // millis on both clocks. 3300 is enough for the 3 s hold.
        val end = System.nanoTime() / 1_000_000 + millis
        while (System.nanoTime() / 1_000_000 < end) idle()
        touch(down, MotionEvent.ACTION_UP, center.x, center.y)
        idle()
    }

    /** Presses the node, slides off it and lets go there. */
    fun slideOff(text: String) {
        val center = node(text).boundsInWindow.center
        val down = SystemClock.uptimeMillis()
        touch(down, MotionEvent.ACTION_DOWN, center.x, center.y)
        touch(down, MotionEvent.ACTION_MOVE, center.x + 400, center.y)
        touch(down, MotionEvent.ACTION_UP, center.x + 400, center.y)
        idle()
    }

    fun doubleTap(text: String) {
        val center = node(text).boundsInWindow.center
        // Two down-up pairs with only the looper idled between them, so they fall close together
        // in uptime.
        repeat(2) {
            val down = SystemClock.uptimeMillis()
            touch(down, MotionEvent.ACTION_DOWN, center.x, center.y)
            touch(down, MotionEvent.ACTION_UP, center.x, center.y)
        }
        idle()
    }

    private fun touch(downTime: Long, action: Int, x: Float, y: Float) {
        // Every event of one gesture shares downTime, and metaState is 0. The looper runs after
        // each event so its callbacks finish before the next one.
        val event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0)
        activity.window.decorView.dispatchTouchEvent(event)
        event.recycle()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Lets the main looper and the frame clock run for a while, so that recomposition and callbacks happen. */
    fun idle() {
        // Five rounds of 20 ms looper time, 100 ms in all. Each round also sleeps 5 ms of real
        // time, so work off the main thread, such as a server answer, can progress.
        repeat(5) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
    }

    /** Idles until the condition holds, such as the server's answer on screen; fails after 15 s. */
    fun waitUntil(condition: () -> Boolean) {
        // Allows 15 s of real time. On timeout, check throws IllegalStateException listing the
        // screen's texts.
        val end = System.nanoTime() + 15_000_000_000L
        while (!condition()) {
            check(System.nanoTime() < end) { "condition not met; the screen shows ${texts()}" }
            idle()
        }
    }

    companion object {
        private fun startServer() {
            // The system property marks the server as started in this JVM, so later Tablets skip
            // the start.
            if (System.getProperty("herogst.server") != null) return
            val data = Files.createTempDirectory("herogst")
            // Works on a temporary copy, so the rewrite below never touches stubs/data.
            Files.list(Path.of("stubs/data")).forEach { Files.copy(it, data.resolve(it.fileName)) }
            // imp, rec, hours before NOW, litri, aut: two today, one 3 days ago, one 20 days ago, one 60 days ago.
            val rows = listOf(
                listOf(7, 11, 2, 50.5, 101), listOf(7, 12, 5, 20.0, 102), listOf(7, 13, 72, 100.0, 101),
                listOf(7, 14, 480, 200.0, 102), listOf(7, 15, 1440, 400.0, 101), listOf(8, 16, 1, 999.0, 201),
            ).map { (imp, rec, hours, litri, aut) ->
                "$imp\t$rec\t${NOW - (hours as Int) * HOUR}\tore -$hours\tCamion\tTG$rec\tAutista $aut\tGasolio\t1000\t$litri\t$imp\t1\tDeposito\t1\t$aut"
            }
            // Keeps the copied file's header line and replaces its rows with the generated ones.
            // Rec 13 at 72 hours gets NOW minus 259,200,000 ms, and MainScreenTest finds it as ore
            // -72 TG13 Camion. The imp 8 row belongs to another plant.
            Files.write(data.resolve("erogazioni.tsv"), listOf(Files.readAllLines(data.resolve("erogazioni.tsv"))[0]) + rows)
            HeroServer.start(data)
            // Set only after the start returns, so a start that throws leaves it unset and the
            // next Tablet tries again.
            System.setProperty("herogst.server", data.toString())
        }
    }
}
