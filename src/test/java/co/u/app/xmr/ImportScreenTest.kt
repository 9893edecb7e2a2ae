/*
 * Checks the import screen under Robolectric against a phrase and address made by
 * monero-wallet-rpc. A valid phrase must show its address, three broken phrases must show none and
 * be refused on import, and a scan must fill the field. The scanner never runs: Robolectric
 * records its intent, and the test answers with a result or a cancel.
 */
package co.u.app.xmr

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ImportScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * This is a getter, so each use matches the current tree; onNode fails unless exactly one node
     * takes text input.
     */
    private val field get() = rule.onNode(hasSetTextAction())

    @Test
    fun previewShowsTheAddressOfAPhraseMadeByMonero() {
        // Adds leading blanks, triple spaces and a newline after every five words, so the preview
        // must see through uneven whitespace.
        field.performTextInput("  " + PHRASE.split(" ").chunked(5).joinToString("\n") { it.joinToString("   ") } + "\n")
        rule.onNodeWithText("Address this phrase restores:").assertExists()
        rule.onNodeWithText(ADDRESS).assertExists()
    }

    @Test
    fun invalidPhrasesShowNoAddressAndImportRefusesThem() {
        val words = PHRASE.split(" ")
        // The last word is the checksum word. Replacing it with the first different word, cuisine
        // for juvenile, keeps 25 known words but gives a wrong checksum.
        val wrongChecksum = (words.dropLast(1) + words.first { it != words.last() }).joinToString(" ")
        val unknownWord = (listOf("monero") + words.drop(1)).joinToString(" ")
        for (phrase in listOf(words.dropLast(1).joinToString(" "), wrongChecksum, unknownWord)) {
            field.performTextReplacement(phrase)
            rule.onNodeWithText("Address this phrase restores:").assertDoesNotExist()
        }
        // The field now holds the unknown-word phrase, the last one the loop entered.
        rule.onNodeWithText("Import wallet").performClick()
        // Waits up to ten seconds for the error instead of expecting it at once.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Invalid 25-word phrase")).fetchSemanticsNodes().isNotEmpty() }
        assertFalse(Vault.walletFile(rule.activity).exists())
    }

    @Test
    fun scannedPhraseFillsTheFieldAndACancelledScanLeavesIt() {
        scan(Intent().putExtra("SCAN_RESULT", PHRASE))
        field.assert(hasText(PHRASE))
        rule.onNodeWithText(ADDRESS).assertExists()

        field.performTextReplacement("typed")
        // A cancel brings back no intent, and the field must keep the typed text.
        scan(null)
        field.assert(hasText("typed"))
    }

    private fun scan(result: Intent?) {
        rule.onNodeWithText("Scan QR").performClick()
        rule.waitForIdle()
        val started = shadowOf(rule.activity).nextStartedActivityForResult
        assertEquals("com.google.zxing.client.android.SCAN", started.intent.action)
        shadowOf(rule.activity).receiveResult(started.intent, if (result != null) Activity.RESULT_OK else Activity.RESULT_CANCELED, result)
        rule.waitForIdle()
    }

    companion object {
        // Made by monero-wallet-rpc: create_wallet, then query_key (mnemonic) and get_address.
        const val PHRASE = "cuisine logic unwind agile amnesty hexagon rage identity vaults bomb awakened leisure " +
            "piloted balding juvenile rekindle cage pitched younger mailed igloo jellyfish oasis onslaught juvenile"
        const val ADDRESS = "42gSK5UnCcVh6GpGXPk8gfBRVJ2d6LHE5foTwPL8VLBPjT5zS4TQtwkJJb9SVKP4APG7Miqe5sznNjdtVJqMfCFQJpaoZPT"
    }
}
