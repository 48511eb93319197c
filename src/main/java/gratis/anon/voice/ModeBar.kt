/*
 * Shows the stored voice mode and changes it through a single-choice dialog. A pick stores the
 * mode, applies it to the shared changer and relabels this bar; other bars update when their
 * fragment's onResume calls refresh.
 */
package gratis.anon.voice

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import gratis.anon.voice.databinding.ViewModeBarBinding

/** The voice mode picker that each tab shows; the choice is stored and applied app-wide. */
class ModeBar(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val binding = ViewModeBarBinding.inflate(LayoutInflater.from(context), this)

    init {
        binding.modeButton.setOnClickListener { choose() }
        refresh()
    }

    /** Re-reads the stored mode, which another tab's bar may have changed. */
    fun refresh() {
        binding.modeStatus.text = context.getString(label(VoicePrefs.mode(context)))
    }

    private fun choose() {
        // Dialog positions equal Mode ordinals, so which indexes modes directly and the current
        // mode is preselected.
        val modes = VoiceChanger.Mode.values()
        val labels = modes.map { context.getString(label(it)) }.toTypedArray()
        AlertDialog.Builder(context)
            .setTitle(R.string.voice_mode)
            .setSingleChoiceItems(labels, VoicePrefs.mode(context).ordinal) { dialog, which ->
                VoicePrefs.setMode(context, modes[which])
                VoicePrefs.applyMode(context)
                refresh()
                dialog.dismiss()
            }
            .show()
    }

    /**
     * The when is exhaustive, so a new Mode will not compile until it has a label.
     */
    private fun label(m: VoiceChanger.Mode) = when (m) {
        VoiceChanger.Mode.OFF -> R.string.voice_mode_off
        VoiceChanger.Mode.ANONYMOUS -> R.string.voice_mode_anonymous
        VoiceChanger.Mode.MASK -> R.string.voice_mode_mask
        VoiceChanger.Mode.ROBOT -> R.string.voice_mode_robot
    }
}
