// Replaces the Monero wallet SDK's network and node settings, which no registry serves.
package im.molly.monero.sdk

import java.time.LocalDate

enum class MoneroNetwork { Mainnet }

/** The fee priorities, with the number monero-wallet-rpc's `transfer` takes for each. */
enum class FeePriority(val rpcPriority: Int) { Low(1), Medium(2), High(3) }

data class RemoteNode(val url: String, val network: MoneroNetwork, val username: String?, val password: String?)

/** Where a restored wallet starts scanning: the first block of the day the wallet was created. */
class RestorePoint private constructor(val creationDate: LocalDate) {
    companion object {
        fun creationTime(date: LocalDate) = RestorePoint(date)
    }
}
