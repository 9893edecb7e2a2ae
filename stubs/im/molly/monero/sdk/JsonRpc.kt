// Replaces part of the Monero wallet SDK, which no registry serves: the JSON-RPC 2.0 envelope that both the
// node client and the wallet service speak (monerod and monero-wallet-rpc alike).
package im.molly.monero.sdk

import java.io.IOException
import org.json.JSONObject

internal fun jsonRpcRequest(method: String, params: JSONObject): ByteArray =
    JSONObject().put("jsonrpc", "2.0").put("id", "0").put("method", method).put("params", params)
        .toString().toByteArray()

/** The result of a JSON-RPC response; its error message becomes an IOException. */
internal fun jsonRpcResult(response: ByteArray): JSONObject {
    val json = JSONObject(String(response))
    json.optJSONObject("error")?.let { throw IOException(it.optString("message", it.toString())) }
    return json.getJSONObject("result")
}
