/*
 * Starts the app on a test Tablet, prints every text on screen and saves the window to a PNG file.
 */
package com.zendatec.herogst

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start command of the README, not a test: the stand-in server, then MainActivity as the host
 * starts it on a tablet that the stand-in enables; prints the screen's texts and draws it to
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {
    @Test
    fun start() {
        val tablet = Tablet()
        tablet.texts().forEach(::println)
        val view = tablet.activity.window.decorView
        // Native graphics mode makes the decor view really draw into this bitmap, which is sized
        // to the window. PNG is lossless, so the quality value of 100 has no effect.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
