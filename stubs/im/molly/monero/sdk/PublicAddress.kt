// Replaces the Monero wallet SDK's address type, which no registry serves: mainnet standard addresses.
package im.molly.monero.sdk

import java.math.BigInteger
import org.bouncycastle.crypto.digests.KeccakDigest

class PublicAddress private constructor(private val address: String) {
    override fun toString() = address

    override fun equals(other: Any?) = other is PublicAddress && other.address == address

    override fun hashCode() = address.hashCode()

    companion object {
        private const val ALPHABET = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz"
        private const val MAINNET_PREFIX = 18

        // Monero base58 encodes blocks of 8 bytes; a block of i bytes takes ENCODED_SIZES[i] characters.
        private val ENCODED_SIZES = intArrayOf(0, 2, 3, 5, 6, 7, 9, 10, 11)

        fun parse(publicAddress: String): PublicAddress {
            val data = decode(publicAddress)
            require(data.size == 69) { "Invalid address length: $publicAddress" }
            val digest = KeccakDigest(256)
            val hash = ByteArray(32)
            digest.update(data, 0, 65)
            digest.doFinal(hash, 0)
            require(hash.copyOf(4).contentEquals(data.copyOfRange(65, 69))) { "Invalid address checksum: $publicAddress" }
            require(data[0].toInt() == MAINNET_PREFIX) { "Not a mainnet standard address: $publicAddress" }
            return PublicAddress(publicAddress)
        }

        private fun decode(text: String): ByteArray =
            text.chunked(11).flatMap { block ->
                val size = ENCODED_SIZES.indexOf(block.length)
                require(size > 0) { "Invalid address: $text" }
                val value = block.fold(BigInteger.ZERO) { acc, c ->
                    val digit = ALPHABET.indexOf(c)
                    require(digit >= 0) { "Invalid address character '$c'" }
                    acc * BigInteger.valueOf(58) + BigInteger.valueOf(digit.toLong())
                }
                require(value.bitLength() <= size * 8) { "Invalid address: $text" }
                val bytes = value.toByteArray().takeLast(size)
                List(size - bytes.size) { 0.toByte() } + bytes
            }.toByteArray()
    }
}
