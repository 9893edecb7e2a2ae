package co.u.app.xmr

import android.content.Context
import im.molly.monero.sdk.FeePriority
import im.molly.monero.sdk.MoneroCurrency
import im.molly.monero.sdk.MoneroNetwork
import im.molly.monero.sdk.MoneroNodeClient
import im.molly.monero.sdk.MoneroWallet
import im.molly.monero.sdk.PaymentDetail
import im.molly.monero.sdk.PaymentRequest
import im.molly.monero.sdk.PendingTransfer
import im.molly.monero.sdk.PublicAddress
import im.molly.monero.sdk.RemoteNode
import im.molly.monero.sdk.RestorePoint
import im.molly.monero.sdk.SecretKey
import im.molly.monero.sdk.WalletProvider
import im.molly.monero.sdk.loadbalancer.RoundRobinRule
import im.molly.monero.sdk.mnemonics.MoneroMnemonic
import im.molly.monero.sdk.service.SandboxedWalletService
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient

/** Public nodes the SDK load-balances across. Plain HTTP, no credentials. */
val DEFAULT_NODES = listOf(
    "http://node.monerodevs.org:18089",
    "http://node.sethforprivacy.com:18089",
    "http://xmr-node.cakewallet.com:18081",
)

private fun remoteNodes(): Flow<List<RemoteNode>> =
    flowOf(DEFAULT_NODES.map { RemoteNode(it, MoneroNetwork.Mainnet, "", "") })

// Requests rotate across DEFAULT_NODES in round-robin order.
private suspend fun nodeClient() = MoneroNodeClient.create(
    MoneroNetwork.Mainnet,
    remoteNodes(),
    RoundRobinRule(),
    OkHttpClient(),
)

/**
 * Owns one [MoneroWallet] at a time, runs periodic sync, and exposes a simple state object
 * the UI renders.
 */
class WalletManager(private val context: Context) : AutoCloseable {

    // SupervisorJob keeps one failed child, such as a ledger collector, from cancelling the sync
    // loop or the provider connection.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Connects to the SDK's sandboxed wallet service once, in the background. */
    private val provider: Deferred<WalletProvider> =
        scope.async { SandboxedWalletService.connect(context) }

    // Read by the sync loop on the IO thread.
    @Volatile
    private var wallet: MoneroWallet? = null
    private var syncJob: Job? = null

    private val _state = MutableStateFlow<UiState>(UiState.NoWallet)
    val state: StateFlow<UiState> = _state

    private val _syncing = MutableStateFlow(false)
    val syncing: StateFlow<Boolean> = _syncing

    val hasWalletFile: Boolean get() = Vault.walletFile(context).exists()

    fun reportError(message: String) {
        _state.value = UiState.Error(message)
    }

    /** Restores from a 25-word phrase. Self-checks the derived address before trusting it. */
    suspend fun restoreFromPhrase(rawPhrase: String) {
        // Collapses every run of whitespace to one space, so "  a\n b  c " becomes "a b c"; the
        // phrase is checked and stored in this single form.
        val phrase = rawPhrase.trim().split(Regex("\\s+")).joinToString(" ")
        val entropy = MoneroMnemonic.recoverEntropy(phrase)?.entropy
            ?: error("Invalid 25-word phrase")

        val expected = MoneroKeys.addressFor(entropy)

        val wp = provider.await()
        val restored = wp.restoreWallet(
            network = MoneroNetwork.Mainnet,
            walletDataStore = Vault.walletDataStore(context),
            nodeClient = nodeClient(),
            secretKey = SecretKey(entropy),
            // The phrase may have received funds on any day, so scanning starts at the first block.
            restorePoint = RestorePoint.creationTime(LocalDate.EPOCH),
        )

        val got = restored.publicAddress.toString()
        // On a mismatch the restored wallet is closed and nothing is saved, stored or installed.
        if (got != expected) {
            restored.close()
            error("Self-check failed: restored $got but expected $expected")
        }
        // The wallet data is saved before the phrase is stored and the wallet goes live, so a
        // failed or cancelled save leaves no stored phrase and closes the restored wallet.
        try {
            restored.save()
        } catch (e: Throwable) {
            restored.close()
            throw e
        }
        Vault.savePhrase(context, phrase)
        install(restored)
    }

    /** Reopens an existing wallet from the stored wallet data. */
    suspend fun openExisting() {
        val client = nodeClient()
        val wp = provider.await()
        val opened = wp.openWallet(
            MoneroNetwork.Mainnet,
            Vault.walletDataStore(context),
            nodeClient = client,
        )
        install(opened)
    }

    private fun install(w: MoneroWallet) {
        // Only one wallet is open at a time; the previous one is closed before it is replaced.
        wallet?.close()
        wallet = w
        // Ledger stays null until the first ledger update arrives.
        _state.value = UiState.Ready(ledger = null)

        // Publish each ledger update to the UI state.
        scope.launch { w.ledger().collect { led -> _state.value = UiState.Ready(led) } }
        startSyncLoop()
    }

    private fun startSyncLoop() {
        // A second install reuses the running loop, which reads `wallet` each round and so picks
        // up the new one.
        if (syncJob?.isActive == true) return
        syncJob = scope.launch {
            while (true) {
                _syncing.value = true
                try {
                    wallet?.awaitRefresh(simpleSync = true)
                } catch (e: Exception) {
                    // Retried on the next round.
                } finally {
                    // Cleared even when the refresh throws, so the UI never stays stuck on
                    // syncing.
                    _syncing.value = false
                }
                try {
                    wallet?.save()
                } catch (e: Exception) {
                    // Retried on the next round.
                }
                // The 15-second pause starts after refresh and save finish, so rounds never
                // overlap.
                delay(15_000)
            }
        }
    }

    /** Builds a pending transfer for review. Nothing is broadcast yet. */
    suspend fun createPayment(address: String, amountXmr: String, priority: FeePriority): PendingTransfer {
        val w = wallet ?: error("wallet not open")
        val dest = PublicAddress.parse(address.trim())
        val amount = MoneroCurrency.parse(amountXmr)
        return w.createTransfer(
            PaymentRequest(
                details = listOf(PaymentDetail(amount, dest, null)),
                mixin = 0,
                priority = priority,
            )
        )
    }

    // Empty string while no wallet is open.
    fun address(): String = wallet?.publicAddress?.toString().orEmpty()

    fun wipe() {
        // Waits for the sync loop to end, so no refresh or save runs on the closed or wiped wallet.
        runBlocking { syncJob?.cancelAndJoin() }
        wallet?.close()
        wallet = null
        Vault.wipe(context)
        _state.value = UiState.NoWallet
    }

    override fun close() {
        syncJob?.cancel()
        wallet?.close()
        // Also ends the ledger collectors and the provider connection.
        scope.cancel()
    }
}
