// Replaces the Monero wallet SDK's wallet configuration, which no registry serves.
package im.molly.monero.sdk.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the service needs to set a wallet up: the network, and for an opened wallet the data that
 * its last save wrote (null for a new or restored one).
 */
public class WalletConfig implements Parcelable {
    public final int networkId;
    public final byte[] walletData;

    public WalletConfig(int networkId, byte[] walletData) {
        this.networkId = networkId;
        this.walletData = walletData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(networkId);
        dest.writeByteArray(walletData);
    }

    public static final Creator<WalletConfig> CREATOR = new Creator<WalletConfig>() {
        @Override
        public WalletConfig createFromParcel(Parcel source) {
            return new WalletConfig(source.readInt(), source.createByteArray());
        }

        @Override
        public WalletConfig[] newArray(int size) {
            return new WalletConfig[size];
        }
    };
}
