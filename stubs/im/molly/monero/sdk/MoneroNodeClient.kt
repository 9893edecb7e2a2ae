// Replaces the Monero wallet SDK's node client, which no registry serves. It carries the wallet's daemon
// requests to the remote nodes with the app's OkHttpClient, each request to the node the rule picks.
package im.molly.monero.sdk

import im.molly.monero.sdk.internal.IHttpRpcClient
import im.molly.monero.sdk.loadbalancer.RoundRobinRule
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class MoneroNodeClient private constructor(
    val network: MoneroNetwork,
    private val remoteNodes: StateFlow<List<RemoteNode>>,
    private val loadBalancerRule: RoundRobinRule,
    private val httpClient: OkHttpClient,
) : IHttpRpcClient.Stub() {

    override fun callRpc(method: String, path: String, body: ByteArray?): ByteArray? {
        val node = loadBalancerRule.chooseNode(remoteNodes.value) ?: return null
        val request = Request.Builder().url(node.url.trimEnd('/') + path)
            .method(method, body?.toRequestBody().takeIf { method != "GET" }).build()
        return runCatching {
            httpClient.newCall(request).execute().use { if (it.isSuccessful) it.body?.bytes() else null }
        }.getOrNull()
    }

    internal fun jsonRpc(method: String, params: JSONObject = JSONObject()): JSONObject {
        val response = callRpc("POST", "/json_rpc", jsonRpcRequest(method, params))
        return jsonRpcResult(response ?: throw IOException("No node answered $method"))
    }

    companion object {
        /** Follows the latest node list of [remoteNodes]; returns once the first list has arrived. */
        suspend fun create(
            network: MoneroNetwork,
            remoteNodes: Flow<List<RemoteNode>>,
            loadBalancerRule: RoundRobinRule,
            httpClient: OkHttpClient,
        ) = MoneroNodeClient(network, remoteNodes.stateIn(CoroutineScope(Dispatchers.IO)), loadBalancerRule, httpClient)
    }
}
