/*
 * Shows the Compose UI around one WalletManager, which is built in onCreate, opens any existing
 * wallet file in the background while the UI is already showing, and is closed when the activity
 * is destroyed.
 */
package co.u.app.xmr

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    private lateinit var manager: WalletManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        manager = WalletManager(applicationContext)
        if (manager.hasWalletFile) {
            // Opening runs in lifecycleScope so the UI does not wait for it. Any exception is sent
            // to reportError rather than crashing the activity.
            lifecycleScope.launch {
                try {
                    manager.openExisting()
                } catch (e: Exception) {
                    manager.reportError("Open failed: ${e.message}")
                }
            }
        }
        setContent {
            MaterialTheme(colorScheme = UColors) {
                Surface(color = MaterialTheme.colorScheme.background) {
                    UAppXmrRoot(manager, onExit = { finish() })
                }
            }
        }
    }

    // The manager's sync loop and wallet live as long as this activity.
    override fun onDestroy() {
        super.onDestroy()
        manager.close()
    }
}
