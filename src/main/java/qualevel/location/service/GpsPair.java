/*
 * Carries one stamp's index, its name, parallel arrays of latitudes, longitudes and ranges, an
 * in-range flag and a distance, and flattens them into an Android Parcel and back. writeToParcel
 * and the Parcel constructor must handle the fields in the same order. CREATOR is the entry point
 * the platform uses to rebuild instances.
 */
package qualevel.location.service;

import android.os.Parcel;
import android.os.Parcelable;

public class GpsPair implements Parcelable {
    public int mIndex;
    public String mStampName;
    /**
     * The public constructors replace these preallocated arrays of ARRAY_SIZE entries, but the
     * Parcel constructor fills them in place.
     */
    public double mLatitude[] = new double[ARRAY_SIZE];
    public double mLongitude[] = new double[ARRAY_SIZE];
    public int mRange[] = new int[ARRAY_SIZE];
    public boolean isInRange;
    public float mDistance;
    public static final int ARRAY_SIZE = 10;

    public int getIndex() {
        return mIndex;
    }

    public String getStampName() {
        return mStampName;
    }

    public double[] getLatitude() {
        return mLatitude;
    }

    public double[] getLongitude() {
        return mLongitude;
    }

    public int[] getRange() {
        return mRange;
    }

    public float getDistance() {
        return mDistance;
    }

    public boolean isInRange() {
        return isInRange;
    }

    public void setDistance(float mDistance) {
        this.mDistance = mDistance;
    }


    public void setInRange(boolean inRange) {
        isInRange = inRange;
    }

    /**
     * Copies the array references, so the new object and its source share the same latitude,
     * longitude and range arrays and each sees changes made through the other.
     */
    public GpsPair(GpsPair gpsPair) {
        this.mIndex = gpsPair.mIndex;
        this.mStampName = gpsPair.mStampName;
        this.mLatitude = gpsPair.mLatitude;
        this.mLongitude = gpsPair.mLongitude;
        this.mRange = gpsPair.mRange;
        this.isInRange = gpsPair.isInRange;
        this.mDistance = gpsPair.mDistance;
    }

    public GpsPair(int index, String stampName, double latitude[], double longitude[], int range[]) {
        this.mIndex     = index;
        this.mStampName = stampName;
        this.mLatitude  = latitude;
        this.mLongitude = longitude;
        this.mRange     = range;
        this.isInRange  = false;
        this.mDistance  = 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mIndex);
        dest.writeString(mStampName);
        dest.writeDoubleArray(mLatitude);
        dest.writeDoubleArray(mLongitude);
        dest.writeIntArray(mRange);
        // The flag travels as a byte, 1 for true and 0 for false.
        dest.writeByte((byte) (isInRange ? 1 : 0));
        dest.writeFloat(mDistance);
    }

    private GpsPair(Parcel src) {
        mIndex      = src.readInt();
        mStampName  = src.readString();
        // readDoubleArray and readIntArray fill the existing arrays and throw if the written
        // length differs, so a parcel reads back only when its arrays had exactly ARRAY_SIZE
        // entries.
        src.readDoubleArray(mLatitude);
        src.readDoubleArray(mLongitude);
        src.readIntArray(mRange);
        isInRange   = (src.readByte() == 1);
        mDistance   = src.readFloat();
    }

    public static final Parcelable.Creator<GpsPair> CREATOR = new Parcelable.Creator<GpsPair>() {
        public GpsPair createFromParcel(Parcel in) {
            return new GpsPair(in);
        }

        public GpsPair[] newArray(int size) {
            return new GpsPair[size];
        }
    };
}
