/*
 * Writes a short mono WAV through WavWriter and checks the little-endian header fields read back
 * from the file.
 */
package gratis.anon.voice

import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

class WavWriterTest {

    @Test
    fun headerCarriesFormatAndSizesAfterClose() {
        val f = File.createTempFile("wav", ".wav").apply { deleteOnExit() }
        // use closes the writer before the file is read, so the header sizes cover every sample
        // written.
        WavWriter(f, 22050).use {
            it.writeShorts(shortArrayOf(1, -2, 3), 2)
            it.writeShorts(shortArrayOf(0x1234), 1)
        }
        val bytes = f.readBytes()
        val b = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        // 44 header bytes plus 6 sample bytes.
        assertEquals(50, b.capacity())
        assertEquals("RIFF", String(bytes, 0, 4))
        // The RIFF size leaves out the first 8 bytes: 50 - 8 = 42.
        assertEquals(42, b.getInt(4))
        assertEquals("WAVEfmt ", String(bytes, 8, 8))
        assertEquals(1, b.getShort(20).toInt())   // PCM
        assertEquals(1, b.getShort(22).toInt())   // mono
        assertEquals(22050, b.getInt(24))
        // Byte rate is 22050 samples per second times 2 bytes per mono sample.
        assertEquals(44100, b.getInt(28))
        assertEquals(16, b.getShort(34).toInt())
        assertEquals("data", String(bytes, 36, 4))
        // Six data bytes are three 16-bit samples: two from the first call and one from the
        // second.
        assertEquals(6, b.getInt(40))
    }
}
