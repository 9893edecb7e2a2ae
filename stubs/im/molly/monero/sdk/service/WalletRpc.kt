// Part of the stand-in for the Monero wallet SDK's wallet service: one monero-wallet-rpc process (Debian package
// `monero`) in a temporary wallet folder, on a free loopback port, without login. Its daemon is a loopback
// forwarder that hands each request to the IHttpRpcClient the service was given.
package im.molly.monero.sdk.service

import com.sun.net.httpserver.HttpServer
import im.molly.monero.sdk.internal.IHttpRpcClient
import im.molly.monero.sdk.jsonRpcRequest
import im.molly.monero.sdk.jsonRpcResult
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.nio.file.Files
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal class WalletRpc(client: IHttpRpcClient, parentDir: File) : Closeable {
    private val dir = Files.createTempDirectory(parentDir.apply { mkdirs() }.toPath(), "wallet-rpc").toFile()
    private val loopback = InetAddress.getLoopbackAddress()
    private val forwarder = HttpServer.create(InetSocketAddress(loopback, 0), 0).apply {
        createContext("/") { exchange ->
            exchange.use {
                val body = it.requestBody.readBytes()
                val answer = client.callRpc(it.requestMethod, it.requestURI.toString(), body)
                it.sendResponseHeaders(if (answer != null) 200 else 502, answer?.size?.toLong() ?: -1)
                answer?.let { bytes -> it.responseBody.write(bytes) }
            }
        }
        executor = Executors.newCachedThreadPool()
        start()
    }
    private val port = ServerSocket(0, 1, loopback).use { it.localPort }
    private val process = ProcessBuilder(
        "monero-wallet-rpc", "--non-interactive", "--disable-rpc-login",
        "--rpc-bind-ip", loopback.hostAddress, "--rpc-bind-port", "$port", "--wallet-dir", dir.path,
        "--daemon-address", "${loopback.hostAddress}:${forwarder.address.port}", "--daemon-ssl", "disabled",
        "--log-file", File(dir, "wallet-rpc.log").path,
    ).redirectErrorStream(true).redirectOutput(File(dir, "wallet-rpc.out")).start()
    private val http = OkHttpClient.Builder().readTimeout(5, TimeUnit.MINUTES).build()
    private val url = "http://${loopback.hostAddress}:$port/json_rpc"

    init {
        Runtime.getRuntime().addShutdownHook(Thread(process::destroy))
        val deadline = System.currentTimeMillis() + 60_000
        while (runCatching { call("get_version") }.isFailure) {
            if (!process.isAlive || System.currentTimeMillis() > deadline) {
                close()
                throw IOException("monero-wallet-rpc did not start")
            }
            Thread.sleep(200)
        }
    }

    /** Calls a wallet-rpc method; an error answer becomes an IOException with wallet-rpc's message. */
    fun call(method: String, params: JSONObject = JSONObject()): JSONObject {
        val request = Request.Builder().url(url).post(jsonRpcRequest(method, params).toRequestBody()).build()
        return http.newCall(request).execute().use { jsonRpcResult(it.body!!.bytes()) }
    }

    override fun close() {
        process.destroy()
        process.waitFor(10, TimeUnit.SECONDS)
        forwarder.stop(0)
        (forwarder.executor as ExecutorService).shutdownNow()
        dir.deleteRecursively()
    }
}
