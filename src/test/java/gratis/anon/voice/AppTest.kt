/*
 * Robolectric tests that launch MainActivity and drive each tab through its buttons, with
 * Robolectric shadows providing the microphone, AudioTrack, MediaExtractor, MediaCodec, dialogs
 * and toasts. Expected audio comes from a new VoiceChanger in the same mode and rate, so each
 * check is that the app passed its samples once through a freshly reset changer. Worker threads
 * and the test thread meet through fed and waitFor, which idles the main looper so posted UI
 * updates land.
 */
package gratis.anon.voice

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioManager
import android.media.MediaFormat
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.sin

/** The jobs, each from MainActivity's start as Android launches it. */
@RunWith(RobolectricTestRunner::class)
class AppTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    /** Samples the fed microphone has given so far. */
    @Volatile
    private var fed = 0

    /**
     * A 200 Hz sine at amplitude 8000, n samples long.
     */
    private fun tone(n: Int, sr: Int = 16000) =
        ShortArray(n) { (8000 * sin(2 * Math.PI * 200 * it / sr)).toInt().toShort() }

    /** What the app should make of `input` at `sr` in mode `m`. */
    private fun changed(input: ShortArray, m: VoiceChanger.Mode, sr: Int = 16000) = input.copyOf().also {
        // setSampleRate resets, so the changer starts from zero state.
        VoiceChanger().apply { setMode(m); setSampleRate(sr) }.processInPlace(it, it.size)
    }

    /**
     * Skips `from` bytes, 44 for a WAV header, and reads the rest as little-endian shorts.
     */
    private fun shorts(b: ByteArray, from: Int = 0) =
        ByteBuffer.wrap(b, from, b.size - from).order(ByteOrder.LITTLE_ENDIAN).let { s -> ShortArray(s.remaining() / 2) { s.short } }

    /** The shared changer, which the tabs use, is in mode `m`. */
    private fun assertApplied(m: VoiceChanger.Mode) {
        // Setting the rate resets the shared changer first, so equal output can only mean its mode
        // is m.
        val t = tone(1600).also { VoiceChanger.shared().apply { setSampleRate(16000) }.processInPlace(it, it.size) }
        assertArrayEquals(changed(tone(1600), m), t)
    }

    /** Feeds `input` to the microphone, then silence. */
    private fun feedMic(input: ShortArray) = ShadowAudioRecord.setSourceProvider {
        object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(a: ShortArray, off: Int, len: Int, blocking: Boolean): Int {
                // Once input is used up this returns 0 samples, which the app's loops treat as
                // nothing read.
                val n = minOf(len, input.size - fed)
                input.copyInto(a, off, fed, fed + n)
                fed += n
                return n
            }
        }
    }

    private fun start(mode: VoiceChanger.Mode = VoiceChanger.Mode.OFF, mic: Boolean = true): Activity {
        // Stored before launch so MainActivity applies it in onCreate.
        VoicePrefs.setMode(app, mode)
        // FileProvider keeps each authority's root in a static, which outlives a test's cache dir.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.set(null, HashMap<Any, Any>())
        // With the permission granted, MainActivity makes no request.
        if (mic) shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // setup carries the activity through create, start and resume.
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** The view `id` on tab `tab`, after switching to it. */
    private fun <T : View> Activity.onTab(tab: Int, id: Int): T {
        // Jumps without animation; idling lets the pager create and attach the fragment.
        findViewById<ViewPager2>(R.id.pager).setCurrentItem(tab, false)
        idle()
        // FragmentStateAdapter tags each fragment "f" plus its item id, which by default is the
        // position.
        return (this as MainActivity).supportFragmentManager.findFragmentByTag("f$tab")!!.requireView().findViewById(id)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(what: () -> Boolean) {
        // Gives up silently after 10 s, and the assertions that follow then fail.
        val end = System.currentTimeMillis() + 10_000
        while (!what() && System.currentTimeMillis() < end) { Thread.sleep(10); idle() }
    }

    /**
     * single fails unless exactly one file exists.
     */
    private fun memo() = File(app.cacheDir, "voicememos").listFiles()!!.single()

    private fun record(a: Activity, input: ShortArray): File {
        feedMic(input)
        val btn = a.onTab<TextView>(0, R.id.btnRecord)
        btn.performClick()
        assertEquals("Stop", btn.text)
        // The worker has drained the microphone once fed reaches the input's size.
        waitFor { fed == input.size }
        btn.performClick()
        return memo()
    }

    /** The name of the file that the chooser was given through the FileProvider. */
    private fun Activity.sharedName(): String {
        // Sharing starts a chooser that wraps the SEND intent.
        val chooser = shadowOf(this).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("audio/wav", send.type)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("gratis.anon.voice.fileprovider", uri.authority)
        return uri.lastPathSegment!!
    }

    @Test
    fun startShowsTabsAsksForMicAndAppliesStoredMode() {
        val a = start(VoiceChanger.Mode.MASK, mic = false)
        val tabs = a.findViewById<TabLayout>(R.id.tabs)
        assertEquals(listOf("Record", "Live", "Import"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        val ask = shadowOf(a).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.RECORD_AUDIO), ask.requestedPermissions)
        // Answers the request as denied, which must show the toast.
        a.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(a.getString(R.string.perm_needed_mic), ShadowToast.getTextOfLatestToast())
        assertApplied(VoiceChanger.Mode.MASK)
    }

    @Test
    fun modeChosenInTheBarIsStoredAppliedAndShownOnOtherTabs() {
        val a = start()
        a.onTab<View>(0, R.id.modeButton).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Position 3 is ROBOT in Mode's order.
        dialog.listView.performItemClick(null, 3, 3)
        assertEquals(VoiceChanger.Mode.ROBOT, VoicePrefs.mode(a))
        assertEquals("Robot", a.onTab<TextView>(0, R.id.modeStatus).text)
        // The Live tab's bar shows the new mode too.
        assertEquals("Robot", a.onTab<TextView>(1, R.id.modeStatus).text)
        assertApplied(VoiceChanger.Mode.ROBOT)
    }

    @Test
    fun recordSavesTheChangedMicrophoneAsWav() {
        val a = start(VoiceChanger.Mode.ANONYMOUS)
        val input = tone(8000)
        val f = record(a, input)
        // Compares everything after the 44-byte header with a fresh changer's output.
        assertArrayEquals(changed(input, VoiceChanger.Mode.ANONYMOUS), shorts(f.readBytes(), 44))
        assertEquals("Saved ${f.name}", a.onTab<TextView>(0, R.id.status).text)
        assertEquals(View.VISIBLE, a.onTab<View>(0, R.id.btnShare).visibility)
        // Unwritable storage: the take is dropped.
        f.parentFile!!.run { deleteRecursively(); writeText("") }
        // No new input is fed, so this take records nothing before its save fails.
        val btn = a.onTab<TextView>(0, R.id.btnRecord).apply { performClick() }
        // The button returns to its idle label once the failed save is handled.
        waitFor { btn.text == "Record" }
        assertEquals("Ready to record", a.onTab<TextView>(0, R.id.status).text)
    }

    @Test
    fun shareSendsTheLastTakeToAChooser() {
        val a = start()
        val f = record(a, tone(1600))
        a.onTab<View>(0, R.id.btnShare).performClick()
        assertEquals(f.name, a.sharedName())
    }

    @Test
    fun livePlaysTheChangedMicrophone() {
        val a = start(VoiceChanger.Mode.MASK)
        val played = ByteArrayOutputStream()
        // Collects every byte written to any AudioTrack.
        ShadowAudioTrack.addAudioDataListener { _, bytes, _ -> played.write(bytes) }
        val input = tone(8000)
        feedMic(input)
        val btn = a.onTab<TextView>(1, R.id.btnStart)
        btn.performClick()
        assertEquals("Live", a.onTab<TextView>(1, R.id.status).text)
        // Two bytes per sample.
        waitFor { played.size() >= input.size * 2 }
        btn.performClick()
        assertEquals("Not live", a.onTab<TextView>(1, R.id.status).text)
        // The 10 ms frames played must match one pass over the whole input.
        val out = shorts(played.toByteArray()).copyOf(input.size)
        assertArrayEquals(changed(input, VoiceChanger.Mode.MASK), out)
    }

    @Test
    fun bluetoothRouteWithoutScoSaysSoAndPlaysNothing() {
        VoicePrefs.setRoute(app, VoicePrefs.Route.BLUETOOTH)
        // Without SCO off call, start must refuse the Bluetooth route.
        shadowOf(app.getSystemService(AudioManager::class.java)).setIsBluetoothScoAvailableOffCall(false)
        val a = start()
        var played = 0
        ShadowAudioTrack.addAudioDataListener { _, bytes, _ -> played += bytes.size }
        feedMic(tone(1600))
        a.onTab<View>(1, R.id.btnStart).performClick()
        // Gives a wrongly started worker time to read or play.
        Thread.sleep(200)
        assertEquals(a.getString(R.string.bt_unavailable), a.onTab<TextView>(1, R.id.status).text)
        assertEquals("Go live", a.onTab<TextView>(1, R.id.btnStart).text)
        // Both zero: the microphone was never read and nothing was played.
        assertEquals(0, played + fed)
    }

    @Test
    fun importChangesAPickedFileAndSharesIt() {
        val a = start(VoiceChanger.Mode.ANONYMOUS)
        val uri = Uri.parse("content://media/test/1")
        // 4410 samples are 0.2 s at 22050 Hz; the right channel is half the left.
        val left = tone(4410, 22050)
        val right = ShortArray(left.size) { (left[it] / 2).toShort() }
        // A stereo PCM file, and a decoder that passes PCM through.
        val pcm = ByteBuffer.allocate(left.size * 4).order(ByteOrder.nativeOrder())
        left.indices.forEach { pcm.putShort(left[it]).putShort(right[it]) }
        val format = MediaFormat.createAudioFormat("audio/raw-test", 22050, 2)
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(app, uri), format, pcm.array())
        // Each output buffer receives its input unchanged.
        ShadowMediaCodec.addDecoder("audio/raw-test", ShadowMediaCodec.CodecConfig(4096, 4096) { i, o -> o.put(i) })
        a.onTab<View>(2, R.id.btnPick).performClick()
        val pick = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        assertEquals("audio/*", pick.type)
        // Delivers the pick as if the user chose uri.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, Intent().setData(uri))
        val status = a.onTab<TextView>(2, R.id.status)
        waitFor { status.text.startsWith("Saved") }
        // Mirrors decode's averaging, integer division included.
        val mono = ShortArray(left.size) { ((left[it] + right[it]) / 2).toShort() }
        // Expected at 22050 Hz, so the file's own rate must reach the changer.
        assertArrayEquals(changed(mono, VoiceChanger.Mode.ANONYMOUS, 22050), shorts(memo().readBytes(), 44))
        assertEquals("Saved ${memo().name}", status.text)
        a.onTab<View>(2, R.id.btnShare).performClick()
        assertEquals(memo().name, a.sharedName())
    }

    @Test
    fun cancelledPickOrAFileWithNoAudioLeavesImportIdle() {
        val a = start()
        val uri = Uri.parse("content://media/test/2")
        // A track with only video, so decode finds no audio.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(app, uri), MediaFormat.createVideoFormat("video/avc", 8, 8), ByteArray(8))
        val status = a.onTab<TextView>(2, R.id.status)
        // First a cancelled pick, then a picked file with no audio.
        for ((result, data) in listOf(Activity.RESULT_CANCELED to null, Activity.RESULT_OK to Intent().setData(uri))) {
            a.onTab<View>(2, R.id.btnPick).performClick()
            shadowOf(a).receiveResult(shadowOf(a).nextStartedActivity, result, data)
            waitFor { status.text == a.getString(R.string.import_status_idle) }
            assertEquals(a.getString(R.string.import_status_idle), status.text)
        }
        assertEquals(View.GONE, a.onTab<View>(2, R.id.btnShare).visibility)
        // Neither round wrote a file.
        assertTrue(File(app.cacheDir, "voicememos").list().isNullOrEmpty())
    }
}
