/*
 * Speaks JSON-RPC 2.0 to the regtest node at localhost:18081 and to a monero-wallet-rpc it starts
 * itself on a free port. The wallet process starts on the first newWallet, is destroyed by a
 * shutdown hook, and is polled until it answers. Both node and wallet go through rpc, which throws
 * on any JSON-RPC error.
 */
package co.u.app.xmr

import java.io.File
import java.net.ServerSocket
import java.nio.file.Files
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * The test's view of the regtest node (stubs/regtest-node.sh) and an oracle: a monero-wallet-rpc of the test's
 * own, talking to the node directly, that makes phrases and addresses with Monero's own code and reports
 * balances to compare with.
 */
object Regtest {
    private val http = OkHttpClient.Builder().readTimeout(5, TimeUnit.MINUTES).build()
    /**
     * Port 0 makes the system pick a free port; the socket is closed at once so the wallet RPC can
     * bind it.
     */
    private val port = ServerSocket(0).use { it.localPort }
    private val dir = Files.createTempDirectory("oracle").toFile()
    private val oracle by lazy {
        ProcessBuilder(
            "monero-wallet-rpc", "--non-interactive", "--disable-rpc-login", "--rpc-bind-port", "$port",
            "--wallet-dir", dir.path, "--daemon-address", "localhost:18081", "--daemon-ssl", "disabled", "--log-file", File(dir, "log").path,
        ).redirectOutput(File(dir, "out")).redirectErrorStream(true).start().also { process ->
            Runtime.getRuntime().addShutdownHook(Thread(process::destroy))
            // Makes up to 300 tries 200 ms apart, about a minute in all; return@also leaves the
            // block at the first answer.
            repeat(300) { if (runCatching { wallet("get_version") }.isSuccess) return@also else Thread.sleep(200) }
        }
    }

    fun rpc(url: String, method: String, params: JSONObject = JSONObject()): JSONObject {
        val body = JSONObject().put("jsonrpc", "2.0").put("id", "0").put("method", method).put("params", params)
        val request = Request.Builder().url(url).post(body.toString().toRequestBody()).build()
        val json = JSONObject(http.newCall(request).execute().use { it.body!!.string() })
        // error throws an IllegalStateException carrying the error object's JSON.
        json.optJSONObject("error")?.let { error(it.toString()) }
        return json.getJSONObject("result")
    }

    fun node(method: String, params: JSONObject = JSONObject()) = rpc("http://localhost:18081/json_rpc", method, params)

    /** Calls the oracle wallet that is open now. */
    fun wallet(method: String, params: JSONObject = JSONObject()) = rpc("http://localhost:$port/json_rpc", method, params)

    fun height() = node("get_info").getLong("height")

    fun mine(blocks: Int, address: String) {
        node("generateblocks", JSONObject().put("amount_of_blocks", blocks).put("wallet_address", address))
    }

    /** A new wallet in the oracle: its phrase and address, as Monero's own code makes them. */
    fun newWallet(): Pair<String, String> {
        oracle
        // The nanoTime file name keeps each call's wallet distinct. create_wallet leaves the new
        // wallet open, so the next two calls query it.
        wallet("create_wallet", JSONObject().put("filename", "w${System.nanoTime()}").put("language", "English"))
        return wallet("query_key", JSONObject().put("key_type", "mnemonic")).getString("key") to
            wallet("get_address").getString("address")
    }
}
