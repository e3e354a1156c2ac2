package com.zendatec.herogst

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import java.util.concurrent.Executors

// Riproduce il suono della tastiera numerica con un AudioTrack MODE_STATIC.
// Ad ogni tocco esegue stop() + reloadStaticData() prima di play(), così il
// suono riparte sempre dall'inizio.
class KeyTonePlayer(private val sr: Int = 22050) {
    private var track: AudioTrack? = null
    private val exec = Executors.newSingleThreadExecutor()

    fun setTone(index: Int) {
        try { track?.stop(); track?.release() } catch (_: Exception) {}
        track = null
        // Indexes outside 0..19 leave no track loaded.
        if (index !in 0 until KeyTones.COUNT) return
        val pcmOrig = KeyTones.pcm(index, sr)
        // Pad to at least 150 ms: at 22050 Hz that is 3307 samples, with a zero (silent) tail.
        val minSamples = sr * 150 / 1000
        val pcm = if (pcmOrig.size >= minSamples) {
            pcmOrig
        } else {
            ShortArray(minSamples).also { dst ->
                System.arraycopy(pcmOrig, 0, dst, 0, pcmOrig.size)
            }
        }
        try {
            val aa = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()
            val af = AudioFormat.Builder()
                .setSampleRate(sr)
                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                .build()
            // The buffer size is in bytes, two per 16-bit mono sample.
            val t = AudioTrack(aa, af, pcm.size * 2, AudioTrack.MODE_STATIC, AudioManager.AUDIO_SESSION_ID_GENERATE)
            t.write(pcm, 0, pcm.size)
            // Only set after a successful write; on any failure track stays null and tap() does
            // nothing.
            track = t
        } catch (_: Exception) {}
    }

    fun tap() {
        // Legge il riferimento corrente nel thread chiamante,
        // poi affida stop/reload/play al thread dedicato.
        val t = track ?: return
        // The single-thread executor runs taps one at a time, in call order.
        exec.execute {
            // stop() prima di reloadStaticData(), poi play() riparte da zero.
            try { t.stop() } catch (_: Exception) {}
            try { t.reloadStaticData() } catch (_: Exception) {}
            try { t.play() } catch (_: Exception) {}
        }
    }

    fun release() {
        // Drops any queued taps before the track is released.
        try { exec.shutdownNow() } catch (_: Exception) {}
        try { track?.stop(); track?.release() } catch (_: Exception) {}
        track = null
    }
}
