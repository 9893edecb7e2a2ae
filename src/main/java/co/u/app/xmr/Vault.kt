/*
 * Keeps both secrets as plain files in the app's files directory, and gives the SDK a
 * WalletDataStore backed by the wallet file.
 */
package co.u.app.xmr

import android.content.Context
import im.molly.monero.sdk.WalletDataStore
import java.io.File
import java.io.InputStream
import java.io.OutputStream

/** App-private storage of the wallet data and the recovery phrase. */
object Vault {
    fun walletFile(context: Context) = File(context.filesDir, "wallet.dat")

    private fun phraseFile(context: Context) = File(context.filesDir, "phrase.txt")

    fun walletDataStore(context: Context): WalletDataStore = object : WalletDataStore {
        // Each write truncates and rewrites the whole file, and use closes it even if the writer
        // throws.
        override fun write(writer: (OutputStream) -> Unit) = walletFile(context).outputStream().use(writer)

        override fun read(): InputStream = walletFile(context).inputStream()
    }

    fun savePhrase(context: Context, phrase: String) = phraseFile(context).writeText(phrase)

    fun loadPhrase(context: Context): String? = phraseFile(context).takeIf { it.exists() }?.readText()

    fun wipe(context: Context) {
        // A missing file only makes delete return false, so wiping with nothing saved is not an
        // error.
        walletFile(context).delete()
        phraseFile(context).delete()
    }
}
