/*
 * Plays the microphone back in real time, changed by the shared VoiceChanger, over the route
 * stored in VoicePrefs. start sets up the route's audio mode and either the speakerphone or
 * Bluetooth SCO. startLoop then runs runLoop on a worker; for Bluetooth the loop waits until
 * scoReceiver sees the link connect. route is non-null from start until stop, so it marks the
 * fragment as active even while running is still false, and stop undoes exactly what that route
 * set.
 */
package gratis.anon.voice

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import gratis.anon.voice.databinding.FragmentLiveBinding
import java.nio.ByteBuffer
import java.nio.ByteOrder

class LiveFragment : Fragment() {

    private lateinit var binding: FragmentLiveBinding
    /**
     * Set in onViewCreated, before any button can use it.
     */
    private lateinit var audio: AudioManager

    /** Written on the main thread and read by the worker's loop, as in RecordFragment. */
    @Volatile
    private var running = false
    /**
     * The loop thread; null once stop has joined it.
     */
    private var worker: Thread? = null
    /** The route in force, to undo on stop; null while idle. */
    private var route: VoicePrefs.Route? = null

    /** Starts the loop once the Bluetooth SCO link is up; the sticky state from before is stale. */
    private val scoReceiver = object : BroadcastReceiver() {
        override fun onReceive(c: Context, i: Intent) {
            // -1 when the extra is missing, which never equals CONNECTED.
            val state = i.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1)
            // route == null means stop already ran; running keeps a second CONNECTED update from
            // starting another worker.
            if (isInitialStickyBroadcast || route == null || running) return
            if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED) startLoop()
        }
    }

    /** In the order of VoicePrefs.Route. */
    private val routeButtons get() = listOf(binding.routeAuto, binding.routePhone, binding.routeBt)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, saved: Bundle?): View {
        binding = FragmentLiveBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(v: View, saved: Bundle?) {
        audio = requireContext().getSystemService(AudioManager::class.java)
        // Relies on routeButtons following the enum's order, so the ordinal picks the button.
        routeButtons[VoicePrefs.route(requireContext()).ordinal].isChecked = true
        // The choice is only stored; it takes effect at the next start.
        binding.routeGroup.setOnCheckedChangeListener { _, id ->
            VoicePrefs.setRoute(requireContext(), VoicePrefs.Route.values()[routeButtons.indexOfFirst { it.id == id }])
        }
        binding.btnStart.setOnClickListener { if (route != null) stop() else start() }
    }

    override fun onResume() { super.onResume(); binding.modeBar.refresh() }

    /** Stops in the background so the microphone and the route are released. */
    override fun onPause() { super.onPause(); if (route != null) stop() }

    private fun start() {
        val r = VoicePrefs.route(requireContext())
        // Refused before anything is set, so route stays null and the button keeps its start
        // label.
        if (r == VoicePrefs.Route.BLUETOOTH && !audio.isBluetoothScoAvailableOffCall) {
            binding.status.setText(R.string.bt_unavailable)
            return
        }
        route = r
        binding.btnStart.setText(R.string.live_stop)
        // AUTO changes no audio settings, so stop has nothing of its own to undo.
        if (r == VoicePrefs.Route.AUTO) return startLoop()
        audio.mode = AudioManager.MODE_IN_COMMUNICATION
        if (r == VoicePrefs.Route.PHONE) {
            audio.isSpeakerphoneOn = true
            startLoop()
        } else {
            binding.status.setText(R.string.bt_connecting)
            // The receiver is registered before SCO is started, so the connected update reaches
            // it.
            requireContext().registerReceiver(scoReceiver, IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED))
            audio.startBluetoothSco()
        }
    }

    private fun startLoop() {
        // Set before the thread exists so the loop's first check passes.
        running = true
        binding.status.setText(R.string.live_status_running)
        // AUTO leaves the output to the system; a chosen route carries the call stream.
        val stream = if (route == VoicePrefs.Route.AUTO) AudioManager.STREAM_MUSIC else AudioManager.STREAM_VOICE_CALL
        worker = Thread { runLoop(stream) }.apply { start() }
    }

    private fun stop() {
        // The worker sees this after its current read and write finish.
        running = false
        // Bounded as in RecordFragment, so the main thread never blocks long.
        worker?.join(1500)
        worker = null
        // Only BLUETOOTH registered the receiver, so only that route unregisters it.
        when (route) {
            VoicePrefs.Route.PHONE -> audio.isSpeakerphoneOn = false
            VoicePrefs.Route.BLUETOOTH -> {
                requireContext().unregisterReceiver(scoReceiver)
                audio.stopBluetoothSco()
            }
            else -> {}
        }
        if (route != VoicePrefs.Route.AUTO) audio.mode = AudioManager.MODE_NORMAL
        route = null
        binding.btnStart.setText(R.string.live_start)
        binding.status.setText(R.string.live_status_idle)
    }

    private fun runLoop(stream: Int) {
        val sr = 16000
        val minOut = AudioTrack.getMinBufferSize(sr, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT)
        // A negative size is an error code for this format; the worker then ends without playing.
        if (minOut <= 0) return
        VoiceChanger.shared().setSampleRate(sr)
        // Null ends the worker without playing.
        val recorder = openMic(sr) ?: return
        val track = AudioTrack(
            stream, sr, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, minOut * 2, AudioTrack.MODE_STREAM
        )
        track.play()
        val buf = ShortArray(sr / 100)  // 10 ms
        val bytes = ByteBuffer.allocate(buf.size * 2).order(ByteOrder.nativeOrder())
        while (running) {
            val read = recorder.read(buf, 0, buf.size)
            // A read of zero or an error code writes nothing, and the loop re-checks running.
            if (read <= 0) continue
            VoiceChanger.shared().processInPlace(buf, read)
            // clear resets position and limit; the short view writes into the same bytes, and the
            // limit exposes only the read * 2 bytes filled.
            bytes.clear()
            bytes.asShortBuffer().put(buf, 0, read)
            bytes.limit(read * 2)
            // The blocking write paces the loop to playback.
            track.write(bytes, read * 2, AudioTrack.WRITE_BLOCKING)
        }
        // Any exception from stop is ignored so both releases still run.
        try { recorder.stop() } catch (_: Throwable) {}
        recorder.release()
        track.release()
    }
}
