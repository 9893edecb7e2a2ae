// Replaces the Monero wallet SDK's wallet service, which no registry serves: each wallet it sets up is an
// IWallet backed by a monero-wallet-rpc process of its own (Debian package `monero`).
package im.molly.monero.sdk.service

import android.os.ParcelFileDescriptor
import im.molly.monero.sdk.SecretKey
import im.molly.monero.sdk.internal.IHttpRpcClient
import im.molly.monero.sdk.internal.IWalletService
import im.molly.monero.sdk.internal.IWalletServiceCallbacks
import im.molly.monero.sdk.internal.IWalletServiceListener
import im.molly.monero.sdk.internal.WalletConfig
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.Executors

/**
 * Restores wallets on a cached thread pool, reading saved wallet data as a leading long height
 * followed by key bytes, and passes each result, or null on any failure, to the callbacks.
 */
internal class WalletService(private val walletsDir: File) : IWalletService.Stub() {
    private val executor = Executors.newCachedThreadPool()

    override fun createWallet(config: WalletConfig?, client: IHttpRpcClient?, callbacks: IWalletServiceCallbacks?) = Unit

    override fun restoreWallet(
        config: WalletConfig,
        client: IHttpRpcClient,
        callbacks: IWalletServiceCallbacks,
        accountKey: SecretKey,
        restoreHeight: Long,
    ) = restore(client, callbacks, accountKey.bytes, restoreHeight)

    /** Brings back the wallet from the data its last save wrote: the restore height and the secret key. */
    override fun openWallet(
        config: WalletConfig,
        client: IHttpRpcClient,
        callbacks: IWalletServiceCallbacks,
        passwordFd: ParcelFileDescriptor?,
    ) {
        val data = ByteBuffer.wrap(config.walletData)
        val height = data.long
        restore(client, callbacks, ByteArray(data.remaining()).also { data.get(it) }, height)
    }

    private fun restore(client: IHttpRpcClient, callbacks: IWalletServiceCallbacks, key: ByteArray, height: Long) {
        executor.execute {
            val wallet = runCatching { RpcWallet.restore(WalletRpc(client, walletsDir), key, height) }
            callbacks.onWalletResult(wallet.getOrNull())
        }
    }

    override fun setListener(listener: IWalletServiceListener?) = Unit

    override fun isServiceIsolated() = false
}
