/*
 * Holds the Android details for a client whose kind is always ANDROID_FIREBASE, so equality,
 * hashing and the string form depend only on those details.
 */
package unnamed;

public final class AndroidClientInfo extends ClientInfoBase {
    public final AndroidInfo androidClientInfo;

    public AndroidClientInfo(AndroidInfo androidClientInfo) {
        this.androidClientInfo = androidClientInfo;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other instanceof ClientInfoBase) {
            return ClientKind.ANDROID_FIREBASE.equals(ClientKind.ANDROID_FIREBASE) && this.androidClientInfo.equals(((AndroidClientInfo) other).androidClientInfo);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Mixes the constant kind's hash with the details' hash by the 1000003 multiply-and-XOR
        // scheme, so equal details give equal hashes.
        return ((ClientKind.ANDROID_FIREBASE.hashCode() ^ 1000003) * 1000003) ^ this.androidClientInfo.hashCode();
    }

    @Override
    public final String toString() {
        return "ClientInfo{clientType=" + ClientKind.ANDROID_FIREBASE + ", androidClientInfo=" + this.androidClientInfo + "}";
    }
}
