// Replaces the Monero wallet SDK's wallet, which no registry serves. It drives one IWallet of the wallet service
// over the first commit's binder interfaces.
package im.molly.monero.sdk

import im.molly.monero.sdk.internal.IBalanceListener
import im.molly.monero.sdk.internal.IPendingTransfer
import im.molly.monero.sdk.internal.ITransferCallback
import im.molly.monero.sdk.internal.IWallet
import im.molly.monero.sdk.internal.IWalletCallbacks
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class MoneroWallet internal constructor(
    private val wallet: IWallet,
    private val dataStore: WalletDataStore,
    private val data: ByteArray,
) : AutoCloseable {

    val publicAddress: PublicAddress = PublicAddress.parse(wallet.publicAddress)

    /** The ledger after each refresh, starting with the latest one if there is one. */
    fun ledger(): Flow<Ledger> = callbackFlow {
        val listener = object : IBalanceListener.Stub() {
            override fun onBalanceUpdated(ledger: Ledger) {
                trySend(ledger)
            }
        }
        wallet.addBalanceListener(listener)
        awaitClose { wallet.removeBalanceListener(listener) }
    }

    /** Refreshes the wallet against the nodes and returns the height it reached. */
    suspend fun awaitRefresh(simpleSync: Boolean = true): BlockchainTime = suspendCancellableCoroutine { cont ->
        wallet.resumeRefresh(simpleSync, object : WalletCallbacks() {
            override fun onRefreshResult(blockTime: BlockchainTime?, resultStatus: Int) {
                if (blockTime != null && resultStatus == REFRESH_OK) cont.resume(blockTime)
                else cont.resumeWithException(IOException("Refresh failed"))
            }
        })
    }

    suspend fun save() = withContext(Dispatchers.IO) { dataStore.write { it.write(data) } }

    /** Builds a transfer without relaying it; a refusal is thrown with the wallet's message. */
    suspend fun createTransfer(request: PaymentRequest): PendingTransfer = suspendCancellableCoroutine { cont ->
        wallet.createPayment(request, object : TransferCallback(cont) {
            override fun onTransferCreated(transfer: IPendingTransfer) {
                cont.resume(PendingTransfer(transfer))
            }
        })
    }

    override fun close() = wallet.close()

    internal companion object {
        const val REFRESH_OK = 0
        const val REFRESH_ERROR = 1
    }
}

class PendingTransfer internal constructor(private val transfer: IPendingTransfer) : AutoCloseable {
    val amount = MoneroAmount(transfer.amount)
    val fee = MoneroAmount(transfer.fee)

    /** Relays the transfer; returns once it is committed. */
    suspend fun commit(): Unit = suspendCancellableCoroutine { cont ->
        transfer.commitAsync(object : TransferCallback(cont) {
            override fun onTransferCommitted() {
                cont.resume(Unit)
            }
        })
    }

    override fun close() = transfer.close()
}

private abstract class TransferCallback(private val cont: CancellableContinuation<*>) : ITransferCallback.Stub() {
    override fun onTransferCreated(transfer: IPendingTransfer) = Unit

    override fun onTransferCommitted() = Unit

    override fun onUnexpectedError(error: String) = cont.resumeWithException(IOException(error))
}

/** The callbacks a refresh answers with; the others are not used. */
private abstract class WalletCallbacks : IWalletCallbacks.Stub() {
    override fun onCommitResult(success: Boolean) = Unit

    override fun onSubAddressReady(address: String?) = Unit

    override fun onSubAddressListReceived(addresses: Array<out String>?) = Unit

    override fun onAccountNotFound(accountIndex: Int) = Unit

    override fun onFeesReceived(fees: LongArray?) = Unit
}
