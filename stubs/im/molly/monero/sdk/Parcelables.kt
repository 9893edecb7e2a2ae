// Replaces the Monero wallet SDK's parcelable value types, which no registry serves. The first commit's binder
// interfaces carry them, so each writes itself to a Parcel and has a CREATOR.
package im.molly.monero.sdk

import android.os.Parcel
import android.os.Parcelable
import java.time.Instant

class SecretKey(secret: ByteArray) : Parcelable {
    internal val bytes = secret.copyOf()

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeByteArray(bytes)

    companion object {
        @JvmField
        val CREATOR = creator { SecretKey(it.createByteArray()!!) }
    }
}

data class BlockchainTime(val height: Long) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeLong(height)

    companion object {
        @JvmField
        val CREATOR = creator { BlockchainTime(it.readLong()) }
    }
}

data class PaymentDetail(val amount: MoneroAmount, val recipientAddress: PublicAddress, val label: String?)

data class PaymentRequest(val details: List<PaymentDetail>, val mixin: Int, val priority: FeePriority) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(details.size)
        details.forEach {
            dest.writeLong(it.amount.atomicUnits)
            dest.writeString(it.recipientAddress.toString())
            dest.writeString(it.label)
        }
        dest.writeInt(mixin)
        dest.writeInt(priority.ordinal)
    }

    companion object {
        @JvmField
        val CREATOR = creator { p ->
            val details = List(p.readInt()) {
                PaymentDetail(MoneroAmount(p.readLong()), PublicAddress.parse(p.readString()!!), p.readString())
            }
            PaymentRequest(details, p.readInt(), FeePriority.entries[p.readInt()])
        }
    }
}

data class SweepRequest(val recipientAddress: PublicAddress, val priority: FeePriority) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(recipientAddress.toString())
        dest.writeInt(priority.ordinal)
    }

    companion object {
        @JvmField
        val CREATOR = creator { SweepRequest(PublicAddress.parse(it.readString()!!), FeePriority.entries[it.readInt()]) }
    }
}

data class Transaction(val txId: String, val blockTimestamp: Instant?)

/** An unspent output of the wallet and the chain height from which it can be spent. */
data class UnspentOutput(val amount: Long, val unlockHeight: Long)

class Balance(private val outputs: List<UnspentOutput>, val pendingAmount: MoneroAmount) {
    val totalAmount get() = MoneroAmount(outputs.sumOf { it.amount } + pendingAmount.atomicUnits)

    fun unlockedAmountAt(time: BlockchainTime) =
        MoneroAmount(outputs.filter { it.unlockHeight <= time.height }.sumOf { it.amount })

    internal fun writeTo(dest: Parcel) {
        dest.writeInt(outputs.size)
        outputs.forEach { dest.writeLong(it.amount); dest.writeLong(it.unlockHeight) }
        dest.writeLong(pendingAmount.atomicUnits)
    }
}

/** The wallet as of [checkedAt]: its balance and its transactions, one entry per transaction id. */
class Ledger(transactions: List<Transaction>, val balance: Balance, val checkedAt: BlockchainTime) : Parcelable {
    val transactions = transactions.distinctBy { it.txId }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(transactions.size)
        transactions.forEach { dest.writeString(it.txId); dest.writeLong(it.blockTimestamp?.epochSecond ?: -1) }
        balance.writeTo(dest)
        dest.writeLong(checkedAt.height)
    }

    companion object {
        @JvmField
        val CREATOR = creator { p ->
            val txs = List(p.readInt()) {
                Transaction(p.readString()!!, p.readLong().takeIf { it >= 0 }?.let(Instant::ofEpochSecond))
            }
            val outputs = List(p.readInt()) { UnspentOutput(p.readLong(), p.readLong()) }
            Ledger(txs, Balance(outputs, MoneroAmount(p.readLong())), BlockchainTime(p.readLong()))
        }
    }
}

private inline fun <reified T> creator(crossinline read: (Parcel) -> T): Parcelable.Creator<T> =
    object : Parcelable.Creator<T> {
        override fun createFromParcel(source: Parcel) = read(source)

        override fun newArray(size: Int) = arrayOfNulls<T>(size)
    }
