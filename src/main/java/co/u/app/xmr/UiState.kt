/*
 * These are data types, so an equal state compares equal and Compose effects keyed on it do not
 * restart.
 */
package co.u.app.xmr

import im.molly.monero.sdk.Ledger

/** What the UI renders: no wallet yet, an open wallet (ledger null until the first sync), or an error. */
sealed interface UiState {
    data object NoWallet : UiState

    data class Ready(val ledger: Ledger?) : UiState

    data class Error(val message: String) : UiState
}
