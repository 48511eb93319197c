package gratis.anon.voice

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * Changes 16-bit mono PCM frame by frame. Pitch is shifted with two taps that sweep a short delay
 * line half a window apart, crossfaded so the jump of one tap is hidden by the other; Robot
 * multiplies by a low sine. All state survives between calls, so 10 ms frames join smoothly.
 */
class VoiceChanger {

    enum class Mode { OFF, ANONYMOUS, MASK, ROBOT }

    /** Set on the main thread while a worker processes. */
    @Volatile
    private var mode = Mode.OFF
    private var sampleRate = 16000
    private var line = FloatArray(0)
    private var window = 0
    private var writePos = 0
    /** Where tap A stands in the window, 0 until 1; tap B is half a window on. */
    private var phase = 0.0
    private var ringPhase = 0.0

    init { setSampleRate(sampleRate) }

    fun setMode(m: Mode) { mode = m }

    /** Sizes the delay line for sr and starts afresh, as reset does. */
    fun setSampleRate(sr: Int) {
        sampleRate = sr
        // 40 ms: long enough for a voice's lowest period, short enough not to echo.
        window = sr / 25
        line = FloatArray(window + 2)
        reset()
    }

    fun reset() {
        line.fill(0f)
        writePos = 0
        phase = 0.0
        ringPhase = 0.0
    }

    fun processInPlace(buf: ShortArray, n: Int) {
        val m = mode
        if (m == Mode.OFF) return
        for (i in 0 until n) {
            val x = buf[i].toFloat()
            val y = when (m) {
                Mode.ROBOT -> ring(x)
                Mode.ANONYMOUS -> shift(x, 0.75)
                else -> shift(x, 1.35)
            }
            buf[i] = y.roundToInt().coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt()).toShort()
        }
    }

    private fun ring(x: Float): Double {
        val y = x * sin(ringPhase)
        ringPhase += 2 * PI * ROBOT_HZ / sampleRate
        if (ringPhase > 2 * PI) ringPhase -= 2 * PI
        return y
    }

    private fun shift(x: Float, ratio: Double): Double {
        line[writePos] = x
        val b = (phase + 0.5) % 1.0
        // Triangular gains of taps half a window apart add up to one.
        val y = tap(phase) * (1 - abs(2 * phase - 1)) + tap(b) * (1 - abs(2 * b - 1))
        // Reading at `ratio` samples per written one grows the delay by 1 - ratio each sample.
        phase = (phase + (1 - ratio) / window + 1.0) % 1.0
        writePos = (writePos + 1) % line.size
        return y
    }

    /** The delay line at p windows back from the newest sample, linearly interpolated. */
    private fun tap(p: Double): Double {
        val d = p * window
        val k = d.toInt()
        val f = d - k
        val a = line[(writePos - k + line.size) % line.size]
        val b = line[(writePos - k - 1 + line.size) % line.size]
        return a + (b - a) * f
    }

    companion object {
        private const val ROBOT_HZ = 50.0
        private val instance = VoiceChanger()

        /** The app's one changer, shared by every tab and set by VoicePrefs.applyMode. */
        fun shared() = instance
    }
}
