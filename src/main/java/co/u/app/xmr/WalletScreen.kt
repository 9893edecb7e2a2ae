/*
 * Draws a tabbed Compose screen for a connected Monero wallet. Balance, sync height and
 * transactions come from the `Ledger` snapshot in `UiState.Ready`, while the address, payments and
 * wiping go through `WalletManager`. `xmrAmount` turns every signed atomic-unit count into a
 * decimal string, and `qrBitmap` turns the receive address into a black-and-white image.
 * `WalletScreen` holds the selected tab index, and each tab keeps its own remembered state. That
 * state is dropped whenever another tab is selected, because only the selected tab stays in
 * composition. Sending takes two steps: `createPayment` returns a `PendingTransfer`, which must
 * then be committed or closed.
 */
package co.u.app.xmr

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import im.molly.monero.sdk.FeePriority
import im.molly.monero.sdk.Ledger
import im.molly.monero.sdk.PendingTransfer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

/** Formats an amount in atomic units (12 decimals) as an XMR string. */
fun xmrAmount(atomic: Long): String {
    // The sign is taken off first so that the division and remainder below work on the magnitude,
    // and it is put back at the end.
    val neg = atomic < 0
    val a = kotlin.math.abs(atomic)
    // One XMR is 10^12 atomic units. For example, 1_500_000_000_000 gives whole 1 and remainder
    // 500_000_000_000, which becomes "500000000000", is trimmed to "5" and is shown as "1.5".
    val whole = a / 1_000_000_000_000L
    // padStart keeps the leading zeros of small remainders, so a remainder of 1 becomes
    // "000000000001" and shows as 0.000000000001. trimEnd removes trailing zeros, so a remainder
    // of 0 becomes an empty string.
    val frac = (a % 1_000_000_000_000L).toString().padStart(12, '0').trimEnd('0')
    // An empty fraction leaves out the decimal point, so 2_000_000_000_000 prints as "2" and not
    // "2.".
    val body = if (frac.isEmpty()) "$whole" else "$whole.$frac"
    return if (neg) "-$body" else body
}

/** Renders [content] as a QR bitmap via ZXing. */
fun qrBitmap(content: String, size: Int = 640): Bitmap {
    // ZXing returns a size×size bit matrix already scaled to the requested pixel size, so each bit
    // maps to exactly one pixel below.
    val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size)
    val px = IntArray(size * size)
    for (y in 0 until size) {
        val offset = y * size
        for (x in 0 until size) {
            // The matrix is indexed as [column, row], and the pixel array is row-major, hence
            // offset + x. Set bits become opaque black ARGB and clear bits opaque white.
            px[offset + x] = if (matrix[x, y]) 0xFF000000.toInt() else 0xFFFFFFFF.toInt()
        }
    }
    return Bitmap.createBitmap(px, size, size, Bitmap.Config.ARGB_8888)
}

/**
 * Puts text on the system clipboard as a plain-text clip, with label as its description.
 */
private fun copyToClipboard(context: Context, label: String, text: String) {
    val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    cm.setPrimaryClip(ClipData.newPlainText(label, text))
}

/**
 * Connected Monero wallet screen. Tabs: Home (balance + sync) · Receive
 * (address QR) · Send (estimate → review → confirm) · History (transaction
 * list) · Settings (remote nodes + backup/wipe).
 */
@Composable
fun WalletScreen(
    manager: WalletManager,
    ready: UiState.Ready,
    onExit: () -> Unit,
) {
    // The index 0..4 must match both the label order on the next lines and the branches of the
    // when below.
    var tab by remember { mutableIntStateOf(0) }
    Column(Modifier.fillMaxSize()) {
        TabRow(selectedTabIndex = tab) {
            listOf("Home", "Receive", "Send", "History", "Settings").forEachIndexed { i, label ->
                Tab(selected = tab == i, onClick = { tab = i }, text = { Text(label) })
            }
        }
        // Only the selected tab is composed, so a tab's remembered fields are reset each time it
        // is left and entered again.
        when (tab) {
            // Home and History receive the ledger, which may be null before the first sync; both
            // then show a syncing placeholder.
            0 -> HomeTab(manager, ready.ledger)
            1 -> ReceiveTab(manager)
            2 -> SendTab(manager)
            3 -> HistoryTab(ready.ledger)
            4 -> SettingsTab(manager, onExit)
        }
    }
}

@Composable
private fun HomeTab(manager: WalletManager, ledger: Ledger?) {
    // Collected as Compose state so the "Syncing..." line appears and disappears as the flow
    // emits.
    val syncing by manager.syncing.collectAsState()
    Column(Modifier.fillMaxSize().padding(24.dp), Arrangement.spacedBy(10.dp)) {
        Text("Monero", style = MaterialTheme.typography.labelLarge)
        if (ledger != null) {
            val b = ledger.balance
            Text("${xmrAmount(b.totalAmount.atomicUnits)} XMR",
                style = MaterialTheme.typography.headlineLarge,
                color = MaterialTheme.colorScheme.primary)
            // Unlocked is measured at the snapshot's checkedAt point, so funds that are not yet
            // spendable at that point count in the total above but not here.
            Text(
                "Unlocked ${xmrAmount(b.unlockedAmountAt(ledger.checkedAt).atomicUnits)} XMR | " +
                    "Pending ${xmrAmount(b.pendingAmount.atomicUnits)} XMR",
                style = MaterialTheme.typography.bodySmall,
            )
            Text("Synced to height ${ledger.checkedAt.height}",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant)
        } else {
            Text("Syncing your wallet for the first time...",
                style = MaterialTheme.typography.bodyMedium)
        }
        if (syncing) {
            Text("Syncing...", style = MaterialTheme.typography.labelMedium)
        }
    }
}

@Composable
private fun ReceiveTab(manager: WalletManager) {
    val context = LocalContext.current
    // copied drives the button label. The effect below is keyed on it, so setting it to true
    // starts a 2-second timer that resets it. The reset restarts the effect, but the if guard
    // makes that run do nothing. Tapping again while the label reads "Copied" does not extend the
    // timer, because the key has not changed.
    var copied by remember { mutableStateOf(false) }
    // An empty address hides both the QR code and the copy button; only the footer text is shown.
    val address = manager.address()

    LaunchedEffect(copied) {
        if (copied) {
            kotlinx.coroutines.delay(2_000)
            copied = false
        }
    }
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("Receive XMR", style = MaterialTheme.typography.titleLarge)
        if (address.isNotEmpty()) {
            // The 640-pixel bitmap is stretched to the full width and kept square by
            // aspectRatio(1f).
            Image(
                bitmap = qrBitmap(address).asImageBitmap(),
                contentDescription = "Address QR",
                modifier = Modifier.fillMaxWidth().aspectRatio(1f),
            )
            Text(address, style = MaterialTheme.typography.bodySmall.copy(fontFamily = FontFamily.Monospace))
            OutlinedButton(onClick = {
                copyToClipboard(context, "address", address); copied = true
            }) {
                Text(if (copied) "Copied" else "Copy address")
            }
        }
        Text(
            "This is your U App Monero address (same seed, same address).",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

@Composable
private fun SendTab(manager: WalletManager) {
    var toAddress by remember { mutableStateOf("") }
    var amountText by remember { mutableStateOf("") }
    var priority by remember { mutableStateOf(FeePriority.Medium) }
    // A non-null pending switches the tab from the entry form to the review step. It stays set
    // until the transfer is committed or cancelled.
    var pending by remember { mutableStateOf<PendingTransfer?>(null) }
    var sending by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    var status by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    Column(Modifier.fillMaxSize().padding(24.dp), Arrangement.spacedBy(10.dp)) {
        Text("Send XMR", style = MaterialTheme.typography.titleLarge)
        OutlinedTextField(value = toAddress, onValueChange = { toAddress = it },
            label = { Text("Recipient address") }, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(value = amountText, onValueChange = { amountText = it },
            label = { Text("Amount (XMR)") }, modifier = Modifier.fillMaxWidth())
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            listOf(FeePriority.Low, FeePriority.Medium, FeePriority.High).forEach { p ->
                FilterChip(selected = priority == p, onClick = { priority = p },
                    label = { Text(p.name) })
            }
        }

        // Copied into a local val so the delegated var can be smart-cast to non-null in the branch
        // below.
        val pt = pending
        if (pt == null) {
            // Pressing the button clears old messages and sets sending, which disables the button
            // until createPayment returns or throws; finally always clears it again.
            Button(
                onClick = {
                    error = null; status = null; sending = true
                    scope.launch {
                        try {
                            // The amount goes through as raw text, so parsing and validation
                            // happen inside createPayment, and any exception it throws shows up as
                            // the error text.
                            pending = manager.createPayment(toAddress, amountText, priority)
                        } catch (e: Exception) {
                            // Falls back to toString when the exception has no message, so the
                            // error line is never left blank.
                            error = e.message ?: e.toString()
                        } finally {
                            sending = false
                        }
                    }
                },
                enabled = !sending && toAddress.isNotBlank() && amountText.isNotBlank(),
            ) { Text(if (sending) "Preparing..." else "Estimate + review") }
        } else {
            // Review step: show the amount and fee of the pending transfer.
            Text("Amount: ${xmrAmount(pt.amount.atomicUnits)} XMR", style = MaterialTheme.typography.bodyLarge)
            Text("Fee: ${xmrAmount(pt.fee.atomicUnits)} XMR", style = MaterialTheme.typography.bodyLarge)
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                Button(onClick = {
                    scope.launch {
                        try {
                            // On success the status is set and pending is cleared, which returns
                            // the tab to the entry form. On an exception pending is kept, so the
                            // review step stays up with the error below it.
                            pt.commit()
                            status = "Transaction sent."
                            pending = null
                        } catch (e: Exception) {
                            error = e.message ?: e.toString()
                        }
                    }
                }) { Text("Confirm and send") }
                // Closes the transfer before dropping the reference, so Cancel both releases it
                // and returns to the form.
                OutlinedButton(onClick = { pt.close(); pending = null }) { Text("Cancel") }
            }
        }
        status?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
        error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    }
}

@Composable
private fun HistoryTab(ledger: Ledger?) {
    if (ledger == null) {
        Column(Modifier.padding(24.dp)) { Text("Syncing...") }
        return
    }
    // Sorts newest first. A missing block timestamp counts as 0, so such transactions sort to the
    // end.
    val txs = ledger.transactions.sortedByDescending { it.blockTimestamp?.toEpochMilli() ?: 0L }
    // Remembered so the formatter is not rebuilt on every recomposition; it uses the device's
    // default locale and time zone.
    val fmt = remember { SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()) }
    LazyColumn(Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        if (txs.isEmpty()) item { Text("No transactions yet.") }
        // txId serves as the stable item key, so rows keep their identity when the list is
        // re-sorted.
        items(txs, key = { it.txId }) { t ->
            Text(
                buildString {
                    // Without a timestamp the row has only a leading newline and the transaction
                    // id.
                    t.blockTimestamp?.let { append(fmt.format(Date(it.toEpochMilli()))) }
                    append("\n${t.txId}")
                },
                style = MaterialTheme.typography.bodySmall.copy(fontFamily = FontFamily.Monospace),
            )
        }
    }
}

@Composable
private fun SettingsTab(manager: WalletManager, onExit: () -> Unit) {
    val context = LocalContext.current
    var revealed by remember { mutableStateOf(false) }
    var confirmWipe by remember { mutableStateOf(false) }
    // Keyed on revealed, so the phrase is loaded again from Vault each time the reveal state
    // flips. It is displayed only while revealed is true.
    val phrase = remember(revealed) { Vault.loadPhrase(context) }

    Column(Modifier.fillMaxSize().padding(24.dp), Arrangement.spacedBy(12.dp)) {
        Text("Settings", style = MaterialTheme.typography.titleLarge)

        Text("Remote nodes (round-robin)", style = MaterialTheme.typography.labelLarge)
        // The node list is shown as read-only text.
        DEFAULT_NODES.forEach { Text(it, style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant) }

        Spacer(Modifier.height(8.dp))
        if (!revealed) {
            OutlinedButton(onClick = { revealed = true }) { Text("Reveal recovery phrase") }
        } else {
            Text(phrase ?: "(no phrase stored)",
                style = MaterialTheme.typography.bodySmall.copy(fontFamily = FontFamily.Monospace))
            Text("Anyone holding these 25 words controls your XMR.",
                style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.error)
            OutlinedButton(onClick = { revealed = false }) { Text("Hide") }
        }

        Spacer(Modifier.height(8.dp))
        // Wiping takes two taps: the first only shows the warning and the confirm and cancel
        // buttons.
        if (!confirmWipe) {
            OutlinedButton(onClick = { confirmWipe = true }) { Text("Wipe wallet from this device") }
        } else {
            Text("This removes the wallet + phrase from this device. You can re-import later.",
                color = MaterialTheme.colorScheme.error)
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // The wallet is wiped first, and then onExit is called to leave the screen.
                Button(onClick = { manager.wipe(); onExit() }) { Text("Yes, wipe") }
                OutlinedButton(onClick = { confirmWipe = false }) { Text("Cancel") }
            }
        }

        Spacer(Modifier.height(16.dp))
        Text("Open source under GPL-3.0. Source: git.example/sample-org/sample-wallet",
            style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
