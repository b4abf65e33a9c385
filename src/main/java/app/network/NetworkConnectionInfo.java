package app.network;

/**
 * Immutable value holding a network type and a mobile subtype; either may be null.
 */
public final class NetworkConnectionInfo extends NetworkInfo2 {
    public final NetworkInfo2.NetworkType networkType;
    public final NetworkInfo2.MobileSubtype mobileSubtype;

    /* synthetic */ public NetworkConnectionInfo(NetworkInfo2.NetworkType networkType, NetworkInfo2.MobileSubtype mobileSubtype, Marker marker) {
        this(networkType, mobileSubtype);
    }

    @Override
    public NetworkInfo2.MobileSubtype getMobileSubtype() {
        return this.mobileSubtype;
    }

    @Override
    public NetworkInfo2.NetworkType getNetworkType() {
        return this.networkType;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        // Compares through the NetworkInfo2 getters, so any NetworkInfo2 with equal fields counts
        // as equal. A null field matches only null.
        if (!(other instanceof NetworkInfo2)) {
            return false;
        }
        NetworkInfo2 info = (NetworkInfo2) other;
        NetworkInfo2.NetworkType networkType = this.networkType;
        if (networkType != null ? networkType.equals(info.getNetworkType()) : info.getNetworkType() == null) {
            NetworkInfo2.MobileSubtype mobileSubtype = this.mobileSubtype;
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
        NetworkInfo2.NetworkType networkType = this.networkType;
        int i = 0;
        int hashCode = networkType == null ? 0 : networkType.hashCode();
        NetworkInfo2.MobileSubtype mobileSubtype = this.mobileSubtype;
        if (mobileSubtype != null) {
            i = mobileSubtype.hashCode();
        }
        // Must stay consistent with equals. With both fields null this is (0 ^ 1000003) * 1000003,
        // which overflows int and wraps to -721379959, then ^ 0.
        return i ^ ((hashCode ^ 1000003) * 1000003);
    }

    @Override
    public String toString() {
        return "NetworkConnectionInfo{networkType=" + this.networkType + ", mobileSubtype=" + this.mobileSubtype + "}";
    }

    public NetworkConnectionInfo(NetworkInfo2.NetworkType networkType, NetworkInfo2.MobileSubtype mobileSubtype) {
        this.networkType = networkType;
        this.mobileSubtype = mobileSubtype;
    }

    public static final class Builder extends NetworkInfo2.Builder {
        public NetworkInfo2.NetworkType networkType;
        public NetworkInfo2.MobileSubtype mobileSubtype;

        @Override
        public NetworkInfo2.Builder setNetworkType(NetworkInfo2.NetworkType networkType2) {
            this.networkType = networkType2;
            return this;
        }

        @Override
        public NetworkInfo2.Builder setMobileSubtype(NetworkInfo2.MobileSubtype mobileSubtype2) {
            this.mobileSubtype = mobileSubtype2;
            return this;
        }

        @Override
        public NetworkInfo2 build() {
            return new NetworkConnectionInfo(this.networkType, this.mobileSubtype, null);
        }
    }
}
