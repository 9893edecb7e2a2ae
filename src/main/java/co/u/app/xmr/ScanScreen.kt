/*
 * Starts a QR-only scan through the zxing contract as soon as it is composed, and forwards each
 * result's contents to onResult.
 */
package co.u.app.xmr

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions

/** Opens the QR scanner and hands the decoded text, or null for a cancelled scan, to [onResult]. */
@Composable
fun ScanScreen(onResult: (String?) -> Unit) {
    val launcher = rememberLauncherForActivityResult(ScanContract()) { onResult(it.contents) }
    // Keyed on Unit, so it launches once each time the screen enters composition, not on
    // recomposition.
    LaunchedEffect(Unit) {
        launcher.launch(ScanOptions().setDesiredBarcodeFormats(ScanOptions.QR_CODE))
    }
}
