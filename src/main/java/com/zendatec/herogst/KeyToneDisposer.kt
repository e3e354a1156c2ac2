package com.zendatec.herogst

import androidx.compose.runtime.DisposableEffectResult

/**
 * Releases the key tone player when the effect leaves the composition,
 * first detaching it from the activity if it is still the activity's
 * current player.
 */
class KeyToneDisposer(
    private val activity: MainActivity?,
    private val player: KeyTonePlayer
) : DisposableEffectResult {
    override fun dispose() {
        // The identity check leaves a different player on the activity attached, and release still
        // runs either way.
        if (activity?.keyToner === player) activity.keyToner = null
        player.release()
    }
}
