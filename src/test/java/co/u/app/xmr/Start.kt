/*
 * Launches MainActivity under Robolectric, waits until it is idle and prints every text on the
 * first screen; it asserts nothing, so it fails only if launching or composing throws.
 */
package co.u.app.xmr

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start of the app here: MainActivity under Robolectric, printing the texts of its first screen. */
@RunWith(RobolectricTestRunner::class)
class Start {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        rule.waitForIdle()
        // Uses the unmerged tree, so texts inside merged nodes print separately.
        rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { it.config[SemanticsProperties.Text] }
            .forEach { println(it.text) }
    }
}
