/*
 * Checks VoiceChanger alone at 16 kHz: each mode's effect on a tone's strongest frequency, and
 * that framed processing and reset both match a single pass through a new changer.
 */
package gratis.anon.voice

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

class VoiceChangerTest {

    private val sr = 16000

    /**
     * n defaults to one second.
     */
    private fun tone(hz: Int, n: Int = sr) = ShortArray(n) { (8000 * sin(2 * PI * hz * it / sr)).toInt().toShort() }

    private fun changer(m: VoiceChanger.Mode) = VoiceChanger().apply { setMode(m); setSampleRate(sr) }

    /** The strongest frequency, to 10 Hz, by Goertzel over 50..1000 Hz. */
    private fun peakHz(x: ShortArray) = (5..100).map { it * 10 }.maxByOrNull { hz ->
        val c = 2 * cos(2 * PI * hz / sr)
        // Goertzel recurrence s = x + c·s1 − s2; the expression after the loop is the power at hz.
        var s1 = 0.0
        var s2 = 0.0
        for (v in x) { val s = v + c * s1 - s2; s2 = s1; s1 = s }
        s1 * s1 + s2 * s2 - c * s1 * s2
    }!!

    private fun changed(m: VoiceChanger.Mode, x: ShortArray) = x.copyOf().also { changer(m).processInPlace(it, it.size) }

    @Test
    fun eachModeChangesAToneAsNamed() {
        val x = tone(200)
        assertArrayEquals(x, changed(VoiceChanger.Mode.OFF, x))
        // ANONYMOUS's ratio 0.75 moves 200 Hz to 150, and MASK's 1.35 moves it to 270.
        assertEquals(150, peakHz(changed(VoiceChanger.Mode.ANONYMOUS, x)))
        assertEquals(270, peakHz(changed(VoiceChanger.Mode.MASK, x)))
        // A ring with 50 Hz moves the tone's energy to 150 and 250 Hz.
        assertTrue(peakHz(changed(VoiceChanger.Mode.ROBOT, x)) in listOf(150, 250))
    }

    @Test
    fun framesJoinAsOneAndResetStartsAfresh() {
        // 4000 samples are exactly 25 frames of 160, so no frame runs past the end.
        val x = tone(200, 4000)
        for (m in listOf(VoiceChanger.Mode.ANONYMOUS, VoiceChanger.Mode.ROBOT)) {
            val whole = changed(m, x)
            val c = changer(m)
            val framed = x.copyOf()
            for (off in framed.indices step 160) {
                val frame = framed.copyOfRange(off, off + 160)
                c.processInPlace(frame, frame.size)
                frame.copyInto(framed, off)
            }
            assertArrayEquals(whole, framed)
            // After reset the same changer must reproduce a fresh changer's output.
            c.reset()
            assertArrayEquals(whole, x.copyOf().also { c.processInPlace(it, it.size) })
        }
    }
}
