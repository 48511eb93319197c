/*
 * The header is first written as a placeholder with zero sizes and rewritten at offset 0 by close,
 * so a file that is never closed keeps zero sizes.
 */
package gratis.anon.voice

import java.io.Closeable
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** Writes 16-bit mono PCM as a WAV file; the sizes in the header are filled in on close. */
class WavWriter(file: File, private val sampleRate: Int) : Closeable {

    private val out = RandomAccessFile(file, "rw")
    private var dataBytes = 0

    init {
        out.setLength(0)
        out.write(header())
    }

    fun writeShorts(buf: ShortArray, n: Int) {
        val bytes = ByteBuffer.allocate(n * 2).order(ByteOrder.LITTLE_ENDIAN)
        for (i in 0 until n) bytes.putShort(buf[i])
        out.write(bytes.array())
        // Counts bytes: 160 samples add 320.
        dataBytes += n * 2
    }

    override fun close() {
        out.seek(0)
        out.write(header())
        out.close()
    }

    private fun header(): ByteArray = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).apply {
        // The RIFF size counts everything after its own 8 bytes: 32000 data bytes give 32036.
        put("RIFF".toByteArray()); putInt(36 + dataBytes); put("WAVEfmt ".toByteArray())
        putInt(16); putShort(1); putShort(1)  // PCM, mono
        // Byte rate is two bytes per mono sample: 22050 Hz gives 44100.
        putInt(sampleRate); putInt(sampleRate * 2); putShort(2); putShort(16)
        put("data".toByteArray()); putInt(dataBytes)
    }.array()
}
