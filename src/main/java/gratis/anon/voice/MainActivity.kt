/*
 * Hosts the Record, Live and Import tabs in a ViewPager2, sets the shared changer to the stored
 * mode, and asks for the microphone if it is not yet granted. tabs ties each position to a title
 * and a fragment constructor, and both the adapter and the tab mediator read it, so titles and
 * pages stay in step.
 */
package gratis.anon.voice

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.android.material.tabs.TabLayoutMediator
import gratis.anon.voice.databinding.ActivityMainBinding

class MainActivity : AppCompatActivity() {

    /**
     * AppTest finds the fragments by these positions, 0 to 2.
     */
    private val tabs = listOf<Pair<Int, () -> Fragment>>(
        R.string.tab_record to ::RecordFragment,
        R.string.tab_live to ::LiveFragment,
        R.string.tab_import to ::ImportFragment
    )

    override fun onCreate(saved: Bundle?) {
        super.onCreate(saved)
        val binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        VoicePrefs.applyMode(this)

        binding.pager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = tabs.size
            // Makes a new fragment each time the pager asks.
            override fun createFragment(position: Int) = tabs[position].second()
        }
        TabLayoutMediator(binding.tabs, binding.pager) { tab, i -> tab.setText(tabs[i].first) }.attach()

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
            != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.RECORD_AUDIO), REQ_MIC)
        }
    }

    override fun onRequestPermissionsResult(code: Int, perms: Array<out String>, results: IntArray) {
        super.onRequestPermissionsResult(code, perms, results)
        // An empty results array, as from a cancelled request, also counts as denied.
        if (code == REQ_MIC && results.firstOrNull() != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, R.string.perm_needed_mic, Toast.LENGTH_LONG).show()
        }
    }

    private companion object {
        const val REQ_MIC = 1
    }
}
