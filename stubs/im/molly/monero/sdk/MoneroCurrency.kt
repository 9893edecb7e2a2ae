// Replaces the Monero wallet SDK's amount types, which no registry serves.
package im.molly.monero.sdk

import java.math.BigDecimal

data class MoneroAmount(val atomicUnits: Long)

object MoneroCurrency {
    private const val DECIMALS = 12

    /** A decimal XMR amount in atomic units. */
    fun parse(amount: String): MoneroAmount {
        val value = amount.trim().toBigDecimalOrNull() ?: throw IllegalArgumentException("Invalid amount: $amount")
        require(value.signum() >= 0) { "Amount must not be negative" }
        require(value.stripTrailingZeros().scale() <= DECIMALS) { "Amount has more than $DECIMALS decimals" }
        return MoneroAmount(value.movePointRight(DECIMALS).toBigIntegerExact().longValueExact())
    }
}
