/*
 * Runs the wallet's jobs end to end. Each test makes a wallet in the Regtest oracle, mines to it
 * where needed, imports its phrase through MainActivity and waits for texts to appear. It then
 * compares the balance, height, history order, address, clipboard, settings and a send with what
 * the oracle and node report. After each test the activity is closed and the default time zone,
 * which one test changes, is reset.
 */
package co.u.app.xmr

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import im.molly.monero.sdk.MoneroCurrency
import java.time.ZoneOffset
import java.util.SimpleTimeZone
import java.util.TimeZone
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The jobs after import, each through MainActivity against the regtest node, on a screen they fit on. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h1400dp")
class WalletTest {
    /**
     * Empty, since each test launches MainActivity itself through ActivityScenario, once or twice.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    private var scenario: ActivityScenario<MainActivity>? = null
    private lateinit var activity: MainActivity

    @After
    fun closeActivity() {
        scenario?.close()
        TimeZone.setDefault(null)
    }

    private fun launch() {
        // onActivity stores the instance that the later Vault and clipboard checks use; a relaunch
        // replaces it.
        scenario = ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
    }

    private fun waitFor(text: String, seconds: Long = 120) =
        rule.waitUntil(seconds * 1000) { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    /** A new wallet with 100 blocks mined to it, and what the oracle reports of it at the node's height. */
    private fun fundedWallet(): Triple<String, JSONObject, Long> {
        val (phrase, address) = Regtest.newWallet()
        // Each of the 100 blocks pays its coinbase to the wallet. The oracle then refreshes so its
        // balance covers them, and the height is read last to match.
        Regtest.mine(100, address)
        Regtest.wallet("refresh")
        return Triple(phrase, Regtest.wallet("get_balance"), Regtest.height())
    }

    /** Makes the funds arrive yesterday: the default zone's day turns one second after the last block. */
    private fun turnTheDayAfterTheLastBlock() {
        val midnight = Regtest.node("get_last_block_header").getJSONObject("block_header").getLong("timestamp") + 1
        // This is the seconds past UTC midnight at that instant, and the offset makes local time
        // 00:00:00 then. A block at 10:00:00 UTC gives 36,001 and an offset of -36,001 s; one at
        // 20:00:00 gives 72,001 and +14,399 s.
        val sinceMidnight = (midnight % 86_400).toInt()
        // Up to 18 h past UTC midnight the zone moves west; after that it moves east by under 6 h,
        // staying within ZoneOffset's ±18 h.
        val offset = if (sinceMidnight <= 64_800) -sinceMidnight else 86_400 - sinceMidnight
        TimeZone.setDefault(SimpleTimeZone(offset * 1000, ZoneOffset.ofTotalSeconds(offset).id))
        // Waits on the real clock until that midnight has passed, so today is the day after the
        // last block.
        while (System.currentTimeMillis() / 1000 <= midnight) Thread.sleep(100)
    }

    private fun import(phrase: String) {
        launch()
        rule.onNode(hasSetTextAction()).performTextInput(phrase)
        rule.onNodeWithText("Import wallet").performClick()
        // Receive is a wallet-screen tab, so its text shows that import opened the wallet.
        waitFor("Receive")
    }

    private fun tab(name: String) = rule.onNodeWithText(name).performClick()

    @Test
    fun importOpensTheWalletThatSyncsAndHomeShowsItsBalance() {
        val (phrase, balance, height) = fundedWallet()
        turnTheDayAfterTheLastBlock()
        import(phrase)
        assertEquals(phrase, Vault.loadPhrase(activity))
        assertTrue(Vault.walletFile(activity).exists())
        waitFor("Syncing...")
        // The sync must reach the node's height as read right after mining.
        waitFor("Synced to height $height")
        rule.onNodeWithText("${xmrAmount(balance.getLong("balance"))} XMR").assertExists()
        rule.onNodeWithText("Unlocked ${xmrAmount(balance.getLong("unlocked_balance"))} XMR | Pending 0 XMR").assertExists()
    }

    @Test
    fun relaunchReopensTheSavedWallet() {
        val (phrase, balance, height) = fundedWallet()
        import(phrase)
        waitFor("Synced to height $height")
        // A fresh activity must reopen the saved wallet without an import and sync to the same
        // height.
        scenario!!.close()
        launch()
        waitFor("Synced to height $height")
        rule.onNodeWithText("${xmrAmount(balance.getLong("balance"))} XMR").assertExists()
    }

    @Test
    fun historyListsTransactionsNewestFirst() {
        val (phrase, _, height) = fundedWallet()
        // The node's height counts blocks, so height - 1 is the top block. Its coinbase comes
        // first, then the one from the block below.
        val newest = (height - 1 downTo height - 2).map {
            Regtest.node("get_block", JSONObject().put("height", it)).getString("miner_tx_hash")
        }
        import(phrase)
        waitFor("Synced to height $height")
        tab("History")
        val tops = newest.map { txId ->
            waitFor(txId)
            rule.onNode(hasText(txId, substring = true)).fetchSemanticsNode().boundsInRoot.top
        }
        // Newest first means the newest coinbase sits higher on screen.
        assertTrue(tops[0] < tops[1])
    }

    @Test
    fun historyOfAnEmptyWalletSaysSo() {
        import(Regtest.newWallet().first)
        waitFor("Synced to height")
        tab("History")
        waitFor("No transactions yet.")
    }

    @Test
    fun receiveShowsAndCopiesTheAddress() {
        val (phrase, address) = Regtest.newWallet()
        import(phrase)
        tab("Receive")
        rule.onNodeWithText(address).assertExists()
        rule.onNodeWithContentDescription("Address QR").assertExists()
        rule.onNodeWithText("Copy address").performClick()
        rule.onNodeWithText("Copied").assertExists()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(address, clipboard.primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun settingsRevealsThePhraseAndWipesTheWallet() {
        val phrase = Regtest.newWallet().first
        import(phrase)
        tab("Settings")
        rule.onNodeWithText(DEFAULT_NODES[1]).assertExists()
        rule.onNodeWithText("Reveal recovery phrase").performClick()
        rule.onNodeWithText(phrase).assertExists()
        rule.onNodeWithText("Hide").performClick()
        rule.onNodeWithText(phrase).assertDoesNotExist()
        rule.onNodeWithText("Wipe wallet from this device").performClick()
        // Wiping asks for confirmation. Afterwards both files must be gone and the activity must
        // be finishing.
        rule.onNodeWithText("Yes, wipe").performClick()
        rule.waitForIdle()
        assertFalse(Vault.walletFile(activity).exists())
        assertNull(Vault.loadPhrase(activity))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun sendReviewsCancelsAndSends() {
        val (phrase, balance, height) = fundedWallet()
        // This newWallet also makes the recipient the oracle's open wallet.
        val recipient = Regtest.newWallet().second
        import(phrase)
        waitFor("Synced to height $height")
        tab("Send")
        rule.onNode(hasText("Recipient address")).performTextInput(recipient)
        rule.onNode(hasText("Amount (XMR)")).performTextInput("1.5")
        rule.onNodeWithText("Medium").performClick()
        rule.onNodeWithText("Estimate + review").performClick()
        waitFor("Amount: 1.5 XMR")
        // Cancelling and reviewing again checks that a review can be dropped and redone.
        rule.onNodeWithText("Cancel").performClick()
        rule.onNodeWithText("Estimate + review").performClick()
        waitFor("Amount: 1.5 XMR")
        val feeText = rule.onNode(hasText("Fee: ", substring = true)).fetchSemanticsNode()
            .config[SemanticsProperties.Text].first().text
        // The fee shown on the review is parsed into atomic units for the balance check below.
        val fee = MoneroCurrency.parse(feeText.removePrefix("Fee: ").removeSuffix(" XMR")).atomicUnits
        rule.onNodeWithText("Confirm and send").performClick()
        waitFor("Transaction sent.")

        // Mining one block confirms the sent transaction and raises the height to height + 1.
        Regtest.mine(1, recipient)
        tab("Home")
        waitFor("Synced to height ${height + 1}", seconds = 60)
        // At 12 decimals, 1.5 XMR is 1,500,000,000,000 atomic units, and the wallet loses the
        // amount plus the fee.
        val left = balance.getLong("balance") - 1_500_000_000_000L - fee
        rule.onNodeWithText("${xmrAmount(left)} XMR").assertExists()
        tab("History")
        // The block just mined has index height. Its first non-coinbase transaction is the one
        // sent, and History must list it.
        waitFor(Regtest.node("get_block", JSONObject().put("height", height)).getJSONArray("tx_hashes").getString(0))
    }

    @Test
    fun sendShowsErrorsForABadAddressABadAmountAndTooLittleMoney() {
        val (phrase, _, height) = fundedWallet()
        import(phrase)
        waitFor("Synced to height $height")
        tab("Send")
        val address = rule.onNode(hasText("Recipient address"))
        val amount = rule.onNode(hasText("Amount (XMR)"))
        // Replacing the final character, T, with 1 breaks the checksum.
        address.performTextInput(ImportScreenTest.ADDRESS.dropLast(1) + "1")
        amount.performTextInput("1")
        rule.onNodeWithText("Estimate + review").performClick()
        waitFor("Invalid address checksum")
        // With a valid address in place, the remaining errors come from the amount.
        address.performTextReplacement(ImportScreenTest.ADDRESS)
        // The cases are a negative amount, 13 decimals (one past the 12 allowed), text that is not
        // a number, and 100,000 XMR, which the wallet refuses for lack of funds.
        for ((text, error) in listOf(
            "-1" to "Amount must not be negative",
            "0.0000000000001" to "more than 12 decimals",
            "one" to "Invalid amount",
            "100000" to "not enough",
        )) {
            amount.performTextReplacement(text)
            rule.onNodeWithText("Estimate + review").performClick()
            waitFor(error)
        }
    }
}
