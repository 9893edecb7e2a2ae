// Replaces the Monero wallet SDK's storage interface, which no registry serves. The app implements it.
package im.molly.monero.sdk

import java.io.InputStream
import java.io.OutputStream

/** Where a wallet's saved data lives: the SDK writes it on save and reads it on open. */
interface WalletDataStore {
    fun write(writer: (OutputStream) -> Unit)

    fun read(): InputStream
}
