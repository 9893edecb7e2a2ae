// Replaces the Monero wallet SDK's wallet provider, which no registry serves. It asks the wallet service, over
// the first commit's IWalletService, for a wallet and wraps the IWallet that comes back.
package im.molly.monero.sdk

import im.molly.monero.sdk.internal.IWallet
import im.molly.monero.sdk.internal.IWalletService
import im.molly.monero.sdk.internal.IWalletServiceCallbacks
import im.molly.monero.sdk.internal.WalletConfig
import java.io.IOException
import java.nio.ByteBuffer
import java.time.ZoneId
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.json.JSONObject

class WalletProvider internal constructor(private val service: IWalletService) {

    suspend fun restoreWallet(
        network: MoneroNetwork,
        walletDataStore: WalletDataStore,
        nodeClient: MoneroNodeClient,
        secretKey: SecretKey,
        restorePoint: RestorePoint,
    ): MoneroWallet {
        val height = withContext(Dispatchers.IO) { firstBlockOf(restorePoint, nodeClient) }
        // What a save writes: enough for openWallet to restore the same wallet from the same height.
        val data = ByteBuffer.allocate(8 + secretKey.bytes.size).putLong(height).put(secretKey.bytes).array()
        return awaitWallet(walletDataStore, data) {
            service.restoreWallet(WalletConfig(network.ordinal, null), nodeClient, it, secretKey, height)
        }
    }

    suspend fun openWallet(
        network: MoneroNetwork,
        walletDataStore: WalletDataStore,
        nodeClient: MoneroNodeClient,
    ): MoneroWallet {
        val data = withContext(Dispatchers.IO) { walletDataStore.read().use { it.readBytes() } }
        return awaitWallet(walletDataStore, data) {
            service.openWallet(WalletConfig(network.ordinal, data), nodeClient, it, null)
        }
    }

    private suspend fun awaitWallet(
        store: WalletDataStore,
        data: ByteArray,
        request: (IWalletServiceCallbacks) -> Unit,
    ): MoneroWallet = suspendCancellableCoroutine { cont ->
        request(object : IWalletServiceCallbacks.Stub() {
            override fun onWalletResult(result: IWallet?) {
                if (result != null) cont.resume(MoneroWallet(result, store, data))
                else cont.resumeWithException(IOException("The wallet service could not set up the wallet"))
            }
        })
    }

    /** The height of the first block on or after the start of the restore point's day, asked of the node. */
    private fun firstBlockOf(restorePoint: RestorePoint, client: MoneroNodeClient): Long {
        val since = restorePoint.creationDate.atStartOfDay(ZoneId.systemDefault()).toEpochSecond()
        var low = 0L
        var high = client.jsonRpc("get_info").getLong("height")
        while (low < high) {
            val mid = (low + high) / 2
            val header = client.jsonRpc("get_block_header_by_height", JSONObject().put("height", mid))
            if (header.getJSONObject("block_header").getLong("timestamp") < since) low = mid + 1 else high = mid
        }
        return low
    }
}
