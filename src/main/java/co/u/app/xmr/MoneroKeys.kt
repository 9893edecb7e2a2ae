/*
 * Turns 32 bytes of entropy into a Monero mainnet address. The entropy reduced mod L is the spend
 * secret, and its Keccak-256 hash reduced again is the view secret. Each secret times the ed25519
 * base point gives a public key, and the prefix byte with both keys gets the first four bytes of
 * its own Keccak hash before block-wise base58.
 */
package co.u.app.xmr

import java.math.BigInteger
import net.i2p.crypto.eddsa.spec.EdDSANamedCurveTable
import org.bouncycastle.crypto.digests.KeccakDigest

/** Derives the mainnet standard address of a wallet's 32-byte seed entropy. */
object MoneroKeys {
    // The order of the ed25519 base point: 2^252 + 27742317777372353535851937790883648493.
    private val L = BigInteger.ONE.shiftLeft(252) + BigInteger("27742317777372353535851937790883648493")
    private const val MAINNET_PREFIX: Byte = 0x12
    private const val ALPHABET = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz"

    // Monero base58 encodes blocks of 8 bytes; a block of i bytes takes ENCODED_SIZES[i] characters.
    private val ENCODED_SIZES = intArrayOf(0, 2, 3, 5, 6, 7, 9, 10, 11)

    fun addressFor(entropy: ByteArray): String {
        val spendKey = reduce(entropy)
        val viewKey = reduce(keccak(spendKey))
        val data = byteArrayOf(MAINNET_PREFIX) + publicKey(spendKey) + publicKey(viewKey)
        // 65 + 4 = 69 bytes make eight full blocks of 11 characters and one 5-byte block of 7, so
        // the address is always 95 characters.
        return base58(data + keccak(data).copyOf(4))
    }

    /** A 32-byte little-endian number reduced mod L, back in 32 little-endian bytes. */
    private fun reduce(bytes: ByteArray): ByteArray {
        // BigInteger reads big-endian, hence both reversals. A result below L needs at most 32
        // bytes and often fewer, so copyOf pads the high end with zeros; for example, 5 becomes 5
        // followed by 31 zero bytes.
        val reduced = BigInteger(1, bytes.reversedArray()).mod(L).toByteArray().reversedArray()
        return reduced.copyOf(32)
    }

    private fun publicKey(scalar: ByteArray): ByteArray =
        EdDSANamedCurveTable.ED_25519_CURVE_SPEC.b.scalarMultiply(scalar).toByteArray()

    private fun keccak(data: ByteArray): ByteArray {
        val digest = KeccakDigest(256)
        digest.update(data, 0, data.size)
        return ByteArray(32).also { digest.doFinal(it, 0) }
    }

    private fun base58(data: ByteArray): String = data.toList().chunked(8).joinToString("") { block ->
        var value = BigInteger(1, block.toByteArray())
        val chars = CharArray(ENCODED_SIZES[block.size]) { '1' }
        for (i in chars.indices.reversed()) {
            chars[i] = ALPHABET[value.mod(BigInteger.valueOf(58)).toInt()]
            value = value.divide(BigInteger.valueOf(58))
        }
        String(chars)
    }
}
