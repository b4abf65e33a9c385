/*
 * Holds one shared instance with the current location, an index, a stamp name and two generations
 * of lists, current and temporary, of GpsPair entries and of BLE ContentValues rows. Callers set
 * the current lists and copy them into the temporary slot with arrayMultiToTemp or
 * arrayBleMultiToTemp. Later they call arrayEquals or arrayBleEquals to ask whether a newer
 * current list still matches the saved one. GpsPair lists are matched by stamp name, and BLE rows
 * by the value under a configurable MAC key.
 */
package qualevel.location.service;

import android.content.ContentValues;

import java.util.ArrayList;

public class GpsMessageValue {

    /**
     * Int codes with no use inside this class.
     */
    public static final int PROXIMITY_ALERT_IN_MULTI = 1005;
    public static final int PROXIMITY_ALERT_IN = 1000;
    public static final int PROXIMITY_ALERT_NONE = 995;
    public static final int GPS_LOCATION_UPDATE = 1010;

    /**
     * Starting coordinates, kept until setLocationData or the single setters replace them.
     */
    public double mLatitude=37.555588,mLongitude=126.992135;
    public int mIndex;
    public String mStampName;
    public ArrayList<GpsPair> mMulti;
    public ArrayList<ContentValues> mBleContentValuesMulti;
    public ArrayList<GpsPair> mTmpMulti;
    public ArrayList<ContentValues> mTmpBleContentValuesMulti;
    /**
     * Key used to read the MAC value from each ContentValues row; null selects the default key
     * below.
     */
    private String mKeyBleMac=null;
    private static GpsMessageValue INSTANCE = null;

    private String getKeyBleMac() {
        if ( mKeyBleMac == null ) {
            return "MAC_ADDRESS";
        }
        return mKeyBleMac;
    }

    public void setKeyBleMac(String keyBleMac) {
        mKeyBleMac = keyBleMac;
    }


    /**
     * Creates the instance on the first call and returns that same object afterwards, so every
     * caller shares its fields.
     */
    public static GpsMessageValue getInstance() {
        if (INSTANCE == null) INSTANCE = new GpsMessageValue();
        return INSTANCE;
    }

    private GpsMessageValue() {

    }

    private GpsMessageValue(double latitude, double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public void setLocationData(double latitude, double longitude ) {
        mLatitude   = latitude;
        mLongitude  = longitude;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public void setListGpsPair(ArrayList<GpsPair> multi) {
        mMulti = multi;
    }

    public void setListTempGpsPair(ArrayList<GpsPair> multi) {
        mTmpMulti = multi;
    }

    /**
     * Copies the reference, not the list, so both fields then name one list and arrayEquals stays
     * true until setListGpsPair installs a different list.
     */
    public void arrayMultiToTemp() {
        mTmpMulti = mMulti;
    }

    public ArrayList<GpsPair> getListTempGpsPair() {
        return mTmpMulti;
    }

    public void setBleContentValuesMulti(ArrayList<ContentValues> multi) {
        mBleContentValuesMulti = multi;
    }

    public ArrayList<ContentValues> getBleContentValuesMulti() {
        return mBleContentValuesMulti;
    }

    public void setBleTempContentValuesMulti(ArrayList<ContentValues> multi) {
        mTmpBleContentValuesMulti = multi;
    }

    public ArrayList<ContentValues> getBleTempContentValuesMulti() { return mTmpBleContentValuesMulti; }

    /**
     * As with arrayMultiToTemp, both fields then share one list object.
     */
    public void arrayBleMultiToTemp() {
        mTmpBleContentValuesMulti = mBleContentValuesMulti;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    public void setStampName(String stampName) {
        mStampName = stampName;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public int getIndex() {
        return mIndex;
    }

    public String getStampName() {
        return mStampName;
    }

    public ArrayList<GpsPair> getListGpsPair() {
        return mMulti;
    }

    /**
     * Both lists must be set. Order matters: temporary [A, B] against current [B, A] gives false,
     * because the stamp names differ at index 0.
     */
    public boolean arrayEquals() {
        int size = mTmpMulti.size();
        if ( mTmpMulti.size() != mMulti.size() ) {
            return false;
        }
        for(int i=0;i<size;i++) {
            if ( !mTmpMulti.get(i).mStampName.equals(mMulti.get(i).mStampName) ) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same check, run on the given lists instead of the stored ones.
     */
    public boolean arrayEquals(ArrayList<GpsPair> tmpMulti, ArrayList<GpsPair> dbMulti ) {
        int size = tmpMulti.size();
        if ( tmpMulti.size() != dbMulti.size() ) {
            return false;
        }
        for(int i=0;i<size;i++) {
            if ( !tmpMulti.get(i).mStampName.equals(dbMulti.get(i).mStampName) ) {
                return false;
            }
        }
        return true;
    }

    /**
     * Every row in the temporary list needs a value under the MAC key, since getAsString returns
     * null for a missing key and equals is then called on that result.
     */
    public boolean arrayBleEquals() {
        int size = mTmpBleContentValuesMulti.size();
        if ( mTmpBleContentValuesMulti.size() != mBleContentValuesMulti.size() ) {
            return false;
        }
        for(int i=0;i<size;i++) {
            if ( !mTmpBleContentValuesMulti.get(i).getAsString(getKeyBleMac()).equals(mBleContentValuesMulti.get(i).getAsString(getKeyBleMac())) ) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares the given lists using the same key as the instance.
     */
    public boolean arrayBleEquals(ArrayList<ContentValues> tmpMulti, ArrayList<ContentValues> dbMulti ) {
        int size = tmpMulti.size();
        if ( tmpMulti.size() != dbMulti.size() ) {
            return false;
        }
        for(int i=0;i<size;i++) {
            if ( !tmpMulti.get(i).getAsString(getKeyBleMac()).equals(dbMulti.get(i).getAsString(getKeyBleMac())) ) {
                return false;
            }
        }
        return true;
    }

}
