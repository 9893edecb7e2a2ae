/*
 * Renders the wallet-import form: the user types, pastes or scans a 25-word phrase, sees the
 * address it derives, and then starts the import through WalletManager.restoreFromPhrase on a
 * coroutine. Three pieces of remembered state drive the screen. phrase feeds both the
 * derived-address preview and the button's enabled check. busy blocks a second import while one
 * runs and shows the progress row. error holds the last failure message until the next attempt
 * clears it.
 */
package co.u.app.xmr

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import im.molly.monero.sdk.mnemonics.MoneroMnemonic
import kotlinx.coroutines.launch

@Composable
fun ImportScreen(
    manager: WalletManager,
    scannedPhrase: String?,
    onScan: () -> Unit,
) {
    // remember uses scannedPhrase only for the first value and ignores later changes, so the
    // LaunchedEffect below copies new scan results in.
    var phrase by remember { mutableStateOf(scannedPhrase ?: "") }
    var error by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // Keyed on scannedPhrase, so it reruns whenever a new scan result arrives and replaces
    // whatever was typed; a null result leaves the field untouched.
    LaunchedEffect(scannedPhrase) {
        if (scannedPhrase != null) phrase = scannedPhrase
    }

    // Show the address the pasted phrase derives, BEFORE the long import scan.
    // This is the safety net: you confirm it matches your U App Monero address.
    val derivedAddress = remember(phrase) {
        // Any exception from recovery or key derivation becomes null, so the address panel stays
        // hidden while the phrase is partial or invalid; it is recomputed only when phrase
        // changes.
        runCatching {
            // Trims the ends and collapses runs of whitespace, including newlines, to single
            // spaces, e.g. "  a\n b   c " becomes "a b c", so a multi-line paste still parses.
            val norm = phrase.trim().split(Regex("\\s+")).joinToString(" ")
            // A null from recoverEntropy yields a null address, the same as an exception, without
            // throwing.
            val mnemonic = MoneroMnemonic.recoverEntropy(norm) ?: return@runCatching null
            MoneroKeys.addressFor(mnemonic.entropy)
        }.getOrNull()
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Text("U App XMR", style = MaterialTheme.typography.headlineMedium)
        Text(
            "The Monero companion for the U App. Reveal your 25-word Monero phrase " +
                "in the main app (Profile > Security) and scan or paste it here. " +
                "Your keys never leave this device.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )

        OutlinedTextField(
            value = phrase,
            onValueChange = { phrase = it },
            label = { Text("25-word Monero seed") },
            modifier = Modifier
                .fillMaxWidth()
                .height(150.dp),
            textStyle = MaterialTheme.typography.bodySmall.copy(fontFamily = FontFamily.Monospace),
        )

        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            OutlinedButton(onClick = onScan, modifier = Modifier.weight(1f)) {
                Text("Scan QR")
            }
            Button(
                onClick = {
                    error = null
                    busy = true
                    scope.launch {
                        try {
                            // Receives the text exactly as typed; the whitespace normalization
                            // above feeds only the preview address.
                            manager.restoreFromPhrase(phrase)
                        } catch (e: Exception) {
                            // Catches only Exception subclasses; a failure with no message falls
                            // back to the generic text.
                            error = e.message ?: "Import failed"
                        } finally {
                            busy = false
                        }
                    }
                },
                modifier = Modifier.weight(1f),
                enabled = !busy && phrase.isNotBlank(),
            ) {
                Text("Import wallet")
            }
        }

        // The confirmation address. This is what you check against the Monero
        // address shown in your U App before trusting the import.
        if (derivedAddress != null) {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text("Address this phrase restores:", style = MaterialTheme.typography.labelMedium)
                Text(
                    derivedAddress,
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.bodySmall.copy(fontFamily = FontFamily.Monospace),
                )
                Text(
                    "This must match the Monero address shown in your U App.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }

        // The progress row is shown exactly while busy is true, from the click until
        // restoreFromPhrase returns or throws.
        if (busy) {
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                CircularProgressIndicator(modifier = Modifier.height(20.dp))
                Text(
                    "Restoring wallet (first sync starts now)...",
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        error?.let {
            Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
        }

        Spacer(Modifier.height(8.dp))
        Text(
            "Open source under GPL-3.0. Source: git.example/xmr-companion",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
