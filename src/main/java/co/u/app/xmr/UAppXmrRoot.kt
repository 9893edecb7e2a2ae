/*
 * Picks the top-level screen from WalletManager's state: the wallet for Ready, the import screen
 * otherwise. It keeps the scanner's open flag and last result above both screens so they outlive
 * recompositions, and it defines the dark gold colour scheme.
 */
package co.u.app.xmr

import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color

private val Gold = Color(0xFFE8B64C)
private val Bg = Color(0xFF0B0D10)
private val Panel = Color(0xFF14171C)
private val Line = Color(0xFF252A32)
private val TextCol = Color(0xFFF2F4F7)
private val Muted = Color(0xFF8B94A3)

/**
 * Roles not named here keep darkColorScheme's defaults.
 */
val UColors = darkColorScheme(
    primary = Gold, onPrimary = Color(0xFF1A1408),
    background = Bg, surface = Panel, onSurface = TextCol, onSurfaceVariant = Muted,
    error = Color(0xFFFF6B6B), outline = Line,
)

@Composable
fun UAppXmrRoot(manager: WalletManager, onExit: () -> Unit) {
    val state by manager.state.collectAsState()
    var scanning by remember { mutableStateOf(false) }
    var scanned by remember { mutableStateOf<String?>(null) }

    // Close the scanner once the wallet is ready.
    LaunchedEffect(state) { if (state is UiState.Ready) scanning = false }

    // The scanner runs beside the current screen, so ImportScreen keeps what was typed; its result
    // goes into scanned and reaches ImportScreen once the scanner closes.
    if (scanning) ScanScreen({ scanning = false; scanned = it })
    // NoWallet and Error both reach ImportScreen, which gets the last scanned text and a callback
    // that opens the scanner.
    when {
        // state is a delegated property, so the is-check cannot smart-cast it and the explicit
        // cast is needed.
        state is UiState.Ready -> WalletScreen(manager, state as UiState.Ready, onExit)
        else -> ImportScreen(manager, scanned, { scanning = true })
    }
}
