package com.zendatec.herogst

import kotlinx.coroutines.delay

/**
 * Plays the key tone 4 times, waiting 500 ms after each tap.
 */
suspend fun playKeyTones(player: KeyTonePlayer) {
    // Four taps with 500 ms after each make the call last at least 2000 ms.
    repeat(4) {
        player.tap()
        delay(500)
    }
}
