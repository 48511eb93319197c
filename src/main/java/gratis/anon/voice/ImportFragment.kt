/*
 * Converts a picked audio file. The pick result starts a worker that decodes the first audio track
 * to mono 16-bit PCM, runs it through the shared VoiceChanger at the file's own sample rate, and
 * writes a WAV. The worker reports each stage by posting status text through mainHandler. On
 * success it stores the output in lastFile and shows the share button, which hands lastFile to
 * shareWav. Setting the shared changer's rate resets its state and leaves that rate in place until
 * another tab sets its own.
 */
package gratis.anon.voice

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import gratis.anon.voice.databinding.FragmentImportBinding
import java.io.File
import java.io.IOException
import java.nio.ByteOrder

class ImportFragment : Fragment() {

    private lateinit var binding: FragmentImportBinding
    /**
     * Last saved output; null until a conversion succeeds. It is written only inside a posted
     * block, so it is read and written on the main thread.
     */
    private var lastFile: File? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, saved: Bundle?): View {
        binding = FragmentImportBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(v: View, saved: Bundle?) {
        binding.btnPick.setOnClickListener {
            // CATEGORY_OPENABLE limits the pick to content that can be opened as a stream; the
            // answer comes back to onActivityResult under REQ_PICK.
            val pick = Intent(Intent.ACTION_GET_CONTENT).setType("audio/*").addCategory(Intent.CATEGORY_OPENABLE)
            startActivityForResult(pick, REQ_PICK)
        }
        binding.btnShare.setOnClickListener { lastFile?.let { shareWav(it) } }
    }

    override fun onResume() { super.onResume(); binding.modeBar.refresh() }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // A cancelled pick changes nothing.
        if (requestCode != REQ_PICK || resultCode != Activity.RESULT_OK || uri == null) return
        // The worker keeps the application context, which outlives this fragment.
        val ctx = requireContext().applicationContext
        // Hidden until this conversion saves, though lastFile still names the previous output.
        binding.btnShare.visibility = View.GONE
        binding.status.setText(R.string.import_status_decoding)
        Thread { convert(ctx, uri) }.start()
    }

    /** Runs on a worker: decodes, changes and saves, posting each stage's status. */
    private fun convert(ctx: Context, uri: Uri) {
        // Any throwable from the extractor or codec counts as a failed decode, like a file with no
        // audio track: status goes back to idle and nothing is written.
        val decoded = try { decode(ctx, uri) } catch (t: Throwable) { null }
        if (decoded == null) {
            mainHandler.post { binding.status.setText(R.string.import_status_idle) }
            return
        }
        val (pcm, sr) = decoded
        mainHandler.post { binding.status.setText(R.string.import_status_processing) }
        VoiceChanger.shared().setSampleRate(sr)
        VoiceChanger.shared().processInPlace(pcm, pcm.size)

        val out = newMemoFile(ctx, "anon-voice-import-")
        // use closes the writer even on failure, and closing fills in the header sizes; on
        // IOException lastFile keeps its old value.
        try { WavWriter(out, sr).use { it.writeShorts(pcm, pcm.size) } } catch (e: IOException) {
            mainHandler.post { binding.status.setText(R.string.import_status_idle) }
            return
        }
        mainHandler.post {
            lastFile = out
            // ctx, since the fragment may be detached by now.
            binding.status.text = ctx.getString(R.string.import_status_saved, out.name)
            binding.btnShare.visibility = View.VISIBLE
        }
    }

    /** The first audio track as 16-bit mono PCM and its sample rate, or null if it has none. */
    private fun decode(ctx: Context, uri: Uri): Pair<ShortArray, Int>? {
        val extractor = MediaExtractor()
        try {
            extractor.setDataSource(ctx, uri, null)
            // Picks the first track whose MIME type starts with "audio/". A video-only file
            // returns null before any codec is created, and the outer finally still releases the
            // extractor.
            val track = (0 until extractor.trackCount).firstOrNull {
                extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true
            } ?: return null
            extractor.selectTrack(track)
            val format = extractor.getTrackFormat(track)
            val sr = format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
            // Taken from the track, then replaced if the decoder reports a different output
            // format.
            var channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
            val codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME)!!)
            codec.configure(format, null, null, 0)
            codec.start()
            try {
                // Room for one second of mono samples to start with, grown as output arrives.
                var pcm = ShortArray(sr)
                var n = 0
                val info = MediaCodec.BufferInfo()
                var inputDone = false
                while (true) {
                    if (!inputDone) {
                        // Timeouts are in microseconds, so each wait lasts at most 10 ms.
                        val i = codec.dequeueInputBuffer(10_000)
                        if (i >= 0) {
                            val size = extractor.readSampleData(codec.getInputBuffer(i)!!, 0)
                            // readSampleData returns a negative size at the end of the stream;
                            // that turn queues an empty buffer flagged END_OF_STREAM, with the
                            // size clamped to 0.
                            inputDone = size < 0
                            val flags = if (inputDone) MediaCodec.BUFFER_FLAG_END_OF_STREAM else 0
                            codec.queueInputBuffer(i, 0, maxOf(size, 0), extractor.sampleTime, flags)
                            extractor.advance()
                        }
                    }
                    val o = codec.dequeueOutputBuffer(info, 10_000)
                    if (o == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        channels = codec.outputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                    }
                    // Other negative codes, such as no output yet, just loop again.
                    if (o < 0) continue
                    val samples = codec.getOutputBuffer(o)!!.order(ByteOrder.nativeOrder()).asShortBuffer()
                    // Output is read as interleaved 16-bit samples: 4096 bytes of stereo give 4096
                    // / 2 / 2 = 1024 frames.
                    val frames = info.size / 2 / channels
                    // Grows to at least double: with size 22050, n 21500 and 1024 frames, 22524
                    // exceeds 22050, so the array becomes 44100.
                    if (n + frames > pcm.size) pcm = pcm.copyOf(maxOf(pcm.size * 2, n + frames))
                    // Channels are averaged into one.
                    for (f in 0 until frames) {
                        var sum = 0
                        // info.offset is in bytes, so halving it gives the index of the first
                        // short.
                        for (c in 0 until channels) sum += samples.get(info.offset / 2 + f * channels + c)
                        // Integer division truncates toward zero: 1000 and 501 give 750.
                        pcm[n++] = (sum / channels).toShort()
                    }
                    codec.releaseOutputBuffer(o, false)
                    // Stops only after the buffer carrying END_OF_STREAM has been copied and
                    // released.
                    if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) break
                }
                return pcm.copyOf(n) to sr
            } finally {
                codec.release()
            }
        } finally {
            extractor.release()
        }
    }

    private companion object {
        const val REQ_PICK = 7
    }
}
