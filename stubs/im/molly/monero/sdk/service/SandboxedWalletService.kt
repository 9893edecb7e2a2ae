// Stands in for the Monero wallet SDK's sandboxed wallet service, which no registry serves. The real one binds a
// service in an isolated process; this one creates the service in this process and hands back a provider over
// its IWalletService. The wallet work itself is done by Debian's monero-wallet-rpc (see WalletService).
package im.molly.monero.sdk.service

import android.content.Context
import im.molly.monero.sdk.WalletProvider
import im.molly.monero.sdk.internal.IWalletService

object SandboxedWalletService {
    fun connect(context: Context): WalletProvider =
        WalletProvider(IWalletService.Stub.asInterface(WalletService(context.cacheDir)))
}
