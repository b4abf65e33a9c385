/*
 * Rebuilds a FavaDiagnosticsEntity from a Parcel written in the SafeParcel format. It reads field
 * headers until it reaches the end offset given by the object header. Fields 1 and 3 are kept as
 * ints and field 2 as a string.
 */
package app.diagnostics;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.server.FavaDiagnosticsEntity;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class FavaDiagnosticsEntityCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
	    int end = SafeParcelReader.validateObjectHeader(parcel);
		int firstValue = 0;
        String text = null;
        int secondValue = 0;
        // Fields may arrive in any order. Unknown ids are skipped, and absent fields keep their
        // defaults of 0 or null.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    firstValue = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    text = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    secondValue = SafeParcelReader.readInt(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        // Checks that reading stopped exactly at end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new FavaDiagnosticsEntity(firstValue, text, secondValue);
    }
    
    @Override
    public final Object[] newArray(int size) {
        return new FavaDiagnosticsEntity[size];
    }
}
