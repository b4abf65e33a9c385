/*
 * An immutable NetworkInfo that holds a network type and a mobile subtype, either of which may be
 * null. It has value-based equals, hashCode and toString. Its Builder collects both fields and
 * passes them to the constructor.
 */
package app.network;

public final class NetworkConnectionInfo extends NetworkInfo {
    public final NetworkInfo.NetworkType networkType;
    public final NetworkInfo.MobileSubtype mobileSubtype;

    /**
     * The Marker argument is not used; this overload only delegates to the two-argument
     * constructor.
     */
    public NetworkConnectionInfo(NetworkInfo.NetworkType networkType, NetworkInfo.MobileSubtype mobileSubtype, Marker marker) {
        this(networkType, mobileSubtype);
    }

    @Override
    public NetworkInfo.MobileSubtype getMobileSubtype() {
        return this.mobileSubtype;
    }

    @Override
    public NetworkInfo.NetworkType getNetworkType() {
        return this.networkType;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        // Compares through the NetworkInfo getters, so any NetworkInfo with equal fields counts
        // as equal. A null field matches only null.
        if (!(other instanceof NetworkInfo)) {
            return false;
        }
        NetworkInfo info = (NetworkInfo) other;
        NetworkInfo.NetworkType networkType = this.networkType;
        if (networkType != null ? networkType.equals(info.getNetworkType()) : info.getNetworkType() == null) {
            NetworkInfo.MobileSubtype mobileSubtype = this.mobileSubtype;
            if (mobileSubtype == null) {
                if (info.getMobileSubtype() == null) {
                    return true;
                }
            } else if (mobileSubtype.equals(info.getMobileSubtype())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        NetworkInfo.NetworkType networkType = this.networkType;
        int i = 0;
        // A null field counts as 0. For example, with networkType hash 5 and subtype hash 7: 5 ^
        // 1000003 = 1000006, which is multiplied by 1000003 with int overflow wrapping, and the
        // result is XORed with 7.
        int hashCode = networkType == null ? 0 : networkType.hashCode();
        NetworkInfo.MobileSubtype mobileSubtype = this.mobileSubtype;
        if (mobileSubtype != null) {
            i = mobileSubtype.hashCode();
        }
        return i ^ ((hashCode ^ 1000003) * 1000003);
    }

    @Override
    public String toString() {
        return "NetworkConnectionInfo{networkType=" + this.networkType + ", mobileSubtype=" + this.mobileSubtype + "}";
    }

    public NetworkConnectionInfo(NetworkInfo.NetworkType networkType, NetworkInfo.MobileSubtype mobileSubtype) {
        this.networkType = networkType;
        this.mobileSubtype = mobileSubtype;
    }

    /**
     * Mutable builder whose fields stay null until they are set.
     */
    public static final class Builder extends NetworkInfo.Builder {
        public NetworkInfo.NetworkType networkType;
        public NetworkInfo.MobileSubtype mobileSubtype;

        @Override
        public NetworkInfo.Builder setNetworkType(NetworkInfo.NetworkType networkType) {
            this.networkType = networkType;
            return this;
        }

        @Override
        public NetworkInfo.Builder setMobileSubtype(NetworkInfo.MobileSubtype mobileSubtype) {
            this.mobileSubtype = mobileSubtype;
            return this;
        }

        @Override
        public NetworkInfo build() {
            // Passes null as the Marker, which the three-argument constructor does not use.
            return new NetworkConnectionInfo(this.networkType, this.mobileSubtype, null);
        }
    }
}
