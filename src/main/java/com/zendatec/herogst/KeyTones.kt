/*
 * Synthesizes twenty short keypad tones as 16-bit PCM and caches each one by index. pcm returns
 * the cached array or builds it with synth. synth picks a duration, computes each sample from a
 * waveform chosen by index, applies a 2 ms linear attack and an exponential decay, scales by 0.6
 * and clamps to the short range. Noise tones draw from a Random seeded with the index, so
 * rebuilding a tone gives the same samples.
 */
package com.zendatec.herogst

import java.util.Random
import kotlin.math.PI
import kotlin.math.exp
import kotlin.math.sin

object KeyTones {
    val NAMES = listOf(
        "Beep", "Squillo", "Click", "Tic", "Tonfo",
        "Bitono", "Salita", "Discesa", "Soffio", "Pop",
        "Blip", "Triangolo", "Sega", "Doppio", "Legno",
        "Laser", "Grave", "Acuto", "Ronzio", "Fruscio"
    )
    const val COUNT = 20

    private val cache = HashMap<Int, ShortArray>()

    /**
     * The cache key is the index alone, so later calls with a different sample rate get the array
     * built at the first rate.
     */
    fun pcm(i: Int, sr: Int): ShortArray =
        cache.getOrPut(i) { synth(i, sr) }

    private fun sgn(v: Double) = if (v >= 0.0) 1.0 else -1.0
    private fun triangle(x: Double): Double {
        val f = x - Math.floor(x)
        return 4 * kotlin.math.abs(f - 0.5) - 1
    }

    private fun saw(x: Double): Double {
        val f = x - Math.floor(x)
        return 2 * f - 1
    }

    private fun synth(i: Int, sr: Int): ShortArray {
        val rnd = Random(i + 7000L)
        // Indices 2, 3, 10, 13, 14, 17 and 19 last 25 or 35 ms, and all others last 60 ms.
        val durMs = when (i) {
            2 -> 35; 3 -> 25; 10 -> 25; 13 -> 35; 14 -> 25; 17 -> 35; 19 -> 25
            else -> 60
        }
        // At 44100 Hz, a 60 ms tone is 2646 samples.
        val n = smp(sr, durMs)
        val dur = durMs / 1000.0
        val out = ShortArray(n)
        for (k in 0 until n) {
            val t = k.toDouble() / sr
            var s = when (i) {
                0 -> sin(2 * PI * 1000.0 * t)
                1 -> 0.8 * sgn(sin(2 * PI * 1500.0 * t))
                2 -> if (k < smp(sr, 3)) (rnd.nextDouble() * 2 - 1) else 0.0
                3 -> sin(2 * PI * 3200.0 * t)
                4 -> sin(2 * PI * 150.0 * t)
                5 -> 0.5 * sin(2 * PI * 697.0 * t) + 0.5 * sin(2 * PI * 1209.0 * t)
                6 -> sin(2 * PI * (500.0 + 1500.0 * (t / dur)) * t)
                7 -> sin(2 * PI * (2000.0 - 1500.0 * (t / dur)) * t)
                8 -> rnd.nextDouble() * 2 - 1
                9 -> sin(2 * PI * 600.0 * t)
                10 -> sin(2 * PI * 1800.0 * t)
                11 -> triangle(1000.0 * t)
                12 -> 0.7 * saw(700.0 * t)
                // Makes two noise bursts, one at 0–3 ms and one at 16–19 ms, with silence between
                // and after them.
                13 -> if (k < smp(sr, 3)) rnd.nextDouble() * 2 - 1
                else if (k in smp(sr, 16)..smp(sr, 19)) rnd.nextDouble() * 2 - 1 else 0.0
                14 -> sin(2 * PI * 1200.0 * t)
                15 -> sin(2 * PI * (3000.0 - 2800.0 * (t / dur)) * t)
                16 -> sin(2 * PI * 400.0 * t)
                17 -> sin(2 * PI * 4200.0 * t)
                18 -> 0.7 * sgn(sin(2 * PI * 220.0 * t))
                else -> rnd.nextDouble() * 2 - 1
            }
            val atkN = smp(sr, 2)
            val env = (if (k < atkN) k.toDouble() / atkN else 1.0) *
                    exp(-(if (i == 9 || i == 14) 7.0 else 3.5) * k / n)
            s *= 0.6 * env
            out[k] = (s.coerceIn(-1.0, 1.0) * 32767).toInt().toShort()
        }
        return out
    }

    /**
     * Converts milliseconds to a whole sample count that is never below 1. At 44100 Hz, 3 ms gives
     * 132 samples.
     */
    private fun smp(sr: Int, ms: Int) = (sr * ms / 1000).coerceAtLeast(1)
}
