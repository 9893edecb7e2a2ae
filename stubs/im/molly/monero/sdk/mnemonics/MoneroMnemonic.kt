// Replaces the Monero wallet SDK's mnemonic codec, which no registry serves: English 25-word phrases.
package im.molly.monero.sdk.mnemonics

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.zip.CRC32

class MnemonicCode(val entropy: ByteArray, val words: List<String>)

object MoneroMnemonic {
    private val wordList: List<String> by lazy {
        MoneroMnemonic::class.java.getResourceAsStream("english.txt")!!.bufferedReader().readLines()
            .filterNot { it.startsWith("#") }
    }
    private val index: Map<String, Int> by lazy { wordList.withIndex().associate { it.value to it.index } }

    /** The 32-byte entropy of a 25-word phrase; null for an unknown word, a wrong count or a wrong checksum. */
    fun recoverEntropy(words: String): MnemonicCode? {
        val list = words.split(" ")
        if (list.size != 25) return null
        val idx = list.map { index[it] ?: return null }
        if (list[24] != checksumWord(list.subList(0, 24))) return null
        val n = wordList.size
        val out = ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN)
        for (i in 0 until 24 step 3) {
            val (w1, w2, w3) = idx.subList(i, i + 3)
            val value = w1.toLong() + n * ((n - w1 + w2) % n).toLong() + n.toLong() * n * ((n - w2 + w3) % n)
            if (value > 0xFFFFFFFFL) return null
            out.putInt(value.toInt())
        }
        return MnemonicCode(out.array(), list)
    }

    /** The 25-word phrase of 32 bytes of entropy. */
    fun encode(entropy: ByteArray): MnemonicCode {
        val n = wordList.size.toLong()
        val buf = ByteBuffer.wrap(entropy).order(ByteOrder.LITTLE_ENDIAN)
        val words = (0 until 8).flatMap {
            val x = buf.int.toLong() and 0xFFFFFFFFL
            val w1 = x % n
            val w2 = (x / n + w1) % n
            val w3 = (x / n / n + w2) % n
            listOf(w1, w2, w3).map { wordList[it.toInt()] }
        }
        return MnemonicCode(entropy, words + checksumWord(words))
    }

    private fun checksumWord(words: List<String>): String {
        val crc = CRC32().apply { update(words.joinToString("") { it.take(3) }.toByteArray()) }
        return words[(crc.value % words.size).toInt()]
    }
}
