/*
 * Records the microphone into a WAV file while the record button is toggled on, and passes each
 * frame through the shared VoiceChanger before it is written. start() raises the shared running
 * flag, starts a half-second status tick on the main thread and launches a worker thread in
 * runLoop. stop() clears the flag, waits briefly for the worker and restores the buttons so the
 * finished file can be shared. The worker reads 10 ms frames from openMic's recorder, transforms
 * them in place and appends them through WavWriter until the flag drops.
 */
package gratis.anon.voice

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class RecordFragment : Fragment() {

    private lateinit var btnRecord: MaterialButton
    private lateinit var btnShare: MaterialButton
    private lateinit var status: TextView
    private lateinit var modeBar: ModeBar

    /**
     * Written on the main thread and polled by the worker's loop, so it must stay volatile for the
     * worker to see stop().
     */
    @Volatile
    private var running = false
    private var worker: Thread? = null
    private var startedAt = 0L
    private var lastFile: File? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Reposts itself every 500 ms until running is false; seconds are truncated, so 2,999 ms after
     * start it shows 2.
     */
    private val tickRunnable: Runnable = object : Runnable {
        override fun run() {
            if (!running) return
            val secs = ((System.currentTimeMillis() - startedAt) / 1000).toInt()
            status.text = getString(R.string.record_status_running, secs)
            mainHandler.postDelayed(this, 500)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, saved: Bundle?): View =
        inflater.inflate(R.layout.fragment_record, container, false)

    override fun onViewCreated(v: View, saved: Bundle?) {
        btnRecord = v.findViewById(R.id.btnRecord)
        btnShare = v.findViewById(R.id.btnShare)
        status = v.findViewById(R.id.status)
        modeBar = v.findViewById(R.id.modeBar)

        btnRecord.setOnClickListener { if (running) stop() else start() }
        btnShare.setOnClickListener { shareLast() }
    }

    /**
     * modeBar is only bound in onViewCreated, so the check skips the refresh when no view has been
     * created yet.
     */
    override fun onResume() { super.onResume(); if (::modeBar.isInitialized) modeBar.refresh() }

    /**
     * Ends a take when the fragment leaves the foreground, so the worker stops reading and
     * releases the microphone.
     */
    override fun onPause() { super.onPause(); if (running) stop() }

    private fun start() {
        val outFile = newMemoFile(requireContext(), "anon-voice-")
        // Set before recording starts so stop() can report and share this take's file.
        lastFile = outFile

        running = true
        startedAt = System.currentTimeMillis()
        btnRecord.text = getString(R.string.record_stop)
        btnShare.visibility = View.GONE
        mainHandler.post(tickRunnable)

        worker = Thread { runLoop(outFile) }.apply { start() }
    }

    private fun stop() {
        running = false
        // The worker leaves its loop only after the read in progress returns; waiting at most 1.5
        // s bounds how long the main thread blocks.
        worker?.join(1500)
        worker = null
        mainHandler.removeCallbacks(tickRunnable)
        btnRecord.text = getString(R.string.record_start)
        lastFile?.let {
            status.text = getString(R.string.record_status_saved, it.name)
            btnShare.visibility = View.VISIBLE
        }
    }

    private fun runLoop(outFile: File) {
        val sr = 16000
        // Rate and reset are applied before the first frame, so this take is processed from a
        // reset at the recording rate.
        VoiceChanger.shared().setSampleRate(sr)
        VoiceChanger.shared().reset()

        // If the microphone can't be opened, the worker ends here and no WAV is written.
        val recorder = openMic(sr) ?: return

        try {
            WavWriter(outFile, sr).use { wav ->
                val frameSamples = sr / 100  // 10 ms
                // At 16000 Hz, sr / 100 gives 160 samples, so each read covers one 10 ms frame.
                val buf = ShortArray(frameSamples)
                while (running) {
                    val read = recorder.read(buf, 0, buf.size)
                    // Zero or negative results (no data or an error code) are skipped, and the
                    // loop checks running again.
                    if (read <= 0) continue
                    // Only the first read samples are transformed and written, so a short read
                    // never emits stale samples left in the buffer.
                    VoiceChanger.shared().processInPlace(buf, read)
                    wav.writeShorts(buf, read)
                }
            }
        } catch (e: IOException) {
            // Storage full or unwritable: the take is dropped.
            lastFile = null
            // Views may only be touched on the main thread; with lastFile cleared, stop() shows no
            // saved name and the status falls back to idle.
            mainHandler.post { if (running) stop(); status.setText(R.string.record_status_idle) }
        } finally {
            // stop() can throw if the recorder is not recording; swallowing that lets release()
            // still run.
            try { recorder.stop() } catch (_: Throwable) {}
            recorder.release()
        }
    }

    private fun shareLast() {
        lastFile?.let { shareWav(it) }
    }
}

/** A new WAV file, named by the time, in the cache's voicememos/ that the FileProvider serves. */
internal fun newMemoFile(ctx: Context, prefix: String): File {
    // Locale.US keeps the digits ASCII; two takes started in the same second get the same name.
    val stamp = SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(Date())
    val dir = File(ctx.cacheDir, "voicememos").apply { mkdirs() }
    return File(dir, "$prefix$stamp.wav")
}

/** Opens and starts the microphone at sr Hz mono 16-bit, or returns null where it can't. */
@SuppressLint("MissingPermission")
internal fun openMic(sr: Int): AudioRecord? {
    val minBuf = AudioRecord.getMinBufferSize(
        sr, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT
    )
    // A zero or negative size means the rate or format is unsupported or the query failed.
    if (minBuf <= 0) return null

    val recorder = try {
        // Twice the minimum buffer leaves headroom between the device and the 10 ms reads.
        AudioRecord(
            MediaRecorder.AudioSource.MIC,
            sr,
            AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT,
            minBuf * 2
        )
    } catch (t: Throwable) {
        return null
    }
    // A recorder that failed to initialise is released here, because the caller only receives
    // null.
    if (recorder.state != AudioRecord.STATE_INITIALIZED) { recorder.release(); return null }
    recorder.startRecording()
    return recorder
}

/** Sends a saved WAV through the app's FileProvider to a chooser; the Record and Import tabs share. */
internal fun Fragment.shareWav(f: File) {
    // The authority is the package name plus .fileprovider; the file must lie in a path that
    // provider serves.
    val uri: Uri = FileProvider.getUriForFile(
        requireContext(),
        requireContext().packageName + ".fileprovider",
        f
    )
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "audio/wav"
        putExtra(Intent.EXTRA_STREAM, uri)
        // Lets the receiving app read the content URI without storage permission of its own.
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    startActivity(Intent.createChooser(intent, "Share voice memo"))
}
