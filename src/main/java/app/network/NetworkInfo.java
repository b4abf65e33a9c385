/*
 * Declares the two values a network description exposes, plus an abstract Builder whose setters
 * return the builder so calls chain before build(). Because ordinal() must equal the platform
 * number, for example WIFI is 1 and LTE is 13, new constants may only be appended at the end, not
 * inserted or reordered.
 */
package app.network;

/**
 * The network a device is on: its type and, on mobile networks, the radio subtype. The constants keep the order of
 * Android's ConnectivityManager.TYPE_* and TelephonyManager.NETWORK_TYPE_* numbers, so ordinal() is that number.
 */
public abstract class NetworkInfo {
    public abstract NetworkType getNetworkType();

    public abstract MobileSubtype getMobileSubtype();

    public enum NetworkType {
        MOBILE, WIFI, MOBILE_MMS, MOBILE_SUPL, MOBILE_DUN, MOBILE_HIPRI, WIMAX, BLUETOOTH, DUMMY, ETHERNET
    }

    public enum MobileSubtype {
        UNKNOWN_MOBILE_SUBTYPE, GPRS, EDGE, UMTS, CDMA, EVDO_0, EVDO_A, RTT, HSDPA, HSUPA, HSPA, IDEN, EVDO_B, LTE,
        EHRPD, HSPAP, GSM, TD_SCDMA, IWLAN
    }

    public abstract static class Builder {
        public abstract Builder setNetworkType(NetworkType networkType);

        public abstract Builder setMobileSubtype(MobileSubtype mobileSubtype);

        public abstract NetworkInfo build();
    }
}
