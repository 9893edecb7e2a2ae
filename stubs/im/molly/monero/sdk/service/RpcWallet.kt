// Part of the stand-in for the Monero wallet SDK's wallet service: the service side of one wallet, an IWallet
// whose wallet work is done by its own monero-wallet-rpc process. Members that no job calls are no-ops.
package im.molly.monero.sdk.service

import android.os.ParcelFileDescriptor
import im.molly.monero.sdk.Balance
import im.molly.monero.sdk.BlockchainTime
import im.molly.monero.sdk.Ledger
import im.molly.monero.sdk.MoneroAmount
import im.molly.monero.sdk.MoneroWallet.Companion.REFRESH_ERROR
import im.molly.monero.sdk.MoneroWallet.Companion.REFRESH_OK
import im.molly.monero.sdk.PaymentRequest
import im.molly.monero.sdk.SweepRequest
import im.molly.monero.sdk.Transaction
import im.molly.monero.sdk.UnspentOutput
import im.molly.monero.sdk.internal.IBalanceListener
import im.molly.monero.sdk.internal.IPendingTransfer
import im.molly.monero.sdk.internal.ITransferCallback
import im.molly.monero.sdk.internal.IWallet
import im.molly.monero.sdk.internal.IWalletCallbacks
import im.molly.monero.sdk.mnemonics.MoneroMnemonic
import java.time.Instant
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject

internal class RpcWallet private constructor(private val rpc: WalletRpc, private val address: String) : IWallet.Stub() {
    // One wallet-rpc call at a time, in the order the calls came.
    private val executor = Executors.newSingleThreadExecutor()
    private val listeners = CopyOnWriteArrayList<IBalanceListener>()

    @Volatile
    private var latest: Ledger? = null

    override fun getPublicAddress() = address

    override fun addBalanceListener(listener: IBalanceListener) {
        listeners += listener
        latest?.let(listener::onBalanceUpdated)
    }

    override fun removeBalanceListener(listener: IBalanceListener) {
        listeners -= listener
    }

    override fun resumeRefresh(start: Boolean, callbacks: IWalletCallbacks) = executor.execute {
        val ledger = runCatching { rpc.call("refresh"); readLedger() }.getOrNull()
        if (ledger != null) {
            latest = ledger
            listeners.forEach { it.onBalanceUpdated(ledger) }
        }
        callbacks.onRefreshResult(ledger?.checkedAt, if (ledger != null) REFRESH_OK else REFRESH_ERROR)
    }

    /**
     * The ledger at the wallet's height: each unspent output unlocks at its transaction's unlock time, and never
     * before 10 blocks on top of its own; pending is what arrives in transactions not yet in a block.
     */
    private fun readLedger(): Ledger {
        val height = rpc.call("get_height").getLong("height")
        val transfers = rpc.call("get_transfers", JSONObject().put("in", true).put("out", true).put("pending", true).put("pool", true))
        val entries = listOf("in", "out", "pending", "pool").flatMap { transfers.objects(it) }
        val unlockTimes = entries.associate { it.getString("txid") to it.getLong("unlock_time") }
        val outputs = rpc.call("incoming_transfers", JSONObject().put("transfer_type", "available")).objects("transfers").map {
            UnspentOutput(it.getLong("amount"), maxOf(unlockTimes[it.getString("tx_hash")] ?: 0, it.getLong("block_height") + 10))
        }
        val pending = transfers.objects("pool").sumOf { it.getLong("amount") }
        val transactions = entries.map {
            Transaction(it.getString("txid"), Instant.ofEpochSecond(it.getLong("timestamp")).takeIf { _ -> it.getLong("height") > 0 })
        }
        return Ledger(transactions, Balance(outputs, MoneroAmount(pending)), BlockchainTime(height))
    }

    /** Asks wallet-rpc for the transfer without relaying it; a refusal comes back with wallet-rpc's message. */
    override fun createPayment(request: PaymentRequest, callback: ITransferCallback) = executor.execute {
        val destinations = JSONArray(request.details.map {
            JSONObject().put("amount", it.amount.atomicUnits).put("address", it.recipientAddress.toString())
        })
        runCatching {
            rpc.call("transfer", JSONObject().put("destinations", destinations).put("priority", request.priority.rpcPriority)
                .put("do_not_relay", true).put("get_tx_metadata", true))
        }.onSuccess { callback.onTransferCreated(PendingTx(it.getLong("amount"), it.getLong("fee"), it.getString("tx_metadata"))) }
            .onFailure { callback.onUnexpectedError(it.message ?: it.toString()) }
    }

    private inner class PendingTx(private val txAmount: Long, private val txFee: Long, private val metadata: String) :
        IPendingTransfer.Stub() {
        override fun getAmount() = txAmount

        override fun getFee() = txFee

        override fun commitAsync(callback: ITransferCallback) = executor.execute {
            runCatching { rpc.call("relay_tx", JSONObject().put("hex", metadata)) }
                .onSuccess { callback.onTransferCommitted() }
                .onFailure { callback.onUnexpectedError(it.message ?: it.toString()) }
        }

        override fun close() = Unit
    }

    // The process ends in the background, so the caller (often the main thread) does not wait for it.
    override fun close() {
        executor.shutdownNow()
        Thread(rpc::close).start()
    }

    override fun addDetachedSubAddress(accountIndex: Int, subAddressIndex: Int, callbacks: IWalletCallbacks?) = Unit

    override fun createAccount(callbacks: IWalletCallbacks?) = Unit

    override fun createSubAddressForAccount(accountIndex: Int, callbacks: IWalletCallbacks?) = Unit

    override fun getAddressesForAccount(accountIndex: Int, callbacks: IWalletCallbacks?) = Unit

    override fun getAllAddresses(callbacks: IWalletCallbacks?) = Unit

    override fun cancelRefresh() = Unit

    override fun setRefreshSince(startDate: Long) = Unit

    override fun commit(pendingTransferFd: ParcelFileDescriptor?, callbacks: IWalletCallbacks?) = Unit

    override fun createSweep(sweepRequest: SweepRequest?, callback: ITransferCallback?) = Unit

    override fun requestFees(callbacks: IWalletCallbacks?) = Unit

    companion object {
        /** Restores the wallet of [key] in [rpc] (from its phrase), scanning from [height]. */
        fun restore(rpc: WalletRpc, key: ByteArray, height: Long): RpcWallet = try {
            val result = rpc.call("restore_deterministic_wallet", JSONObject().put("filename", "wallet").put("password", "")
                .put("seed", MoneroMnemonic.encode(key).words.joinToString(" ")).put("restore_height", height))
            RpcWallet(rpc, result.getString("address"))
        } catch (e: Exception) {
            rpc.close()
            throw e
        }
    }
}

private fun JSONObject.objects(name: String): List<JSONObject> =
    optJSONArray(name)?.let { array -> List(array.length()) { array.getJSONObject(it) } } ?: emptyList()
