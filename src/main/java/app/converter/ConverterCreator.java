package app.converter;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import com.google.android.gms.common.server.converter.StringToIntConverter;
import com.google.android.gms.common.server.converter.zaa;

/**
 * Rebuilds a converter from a SafeParcel-formatted Parcel by walking its fields up to the end
 * position given in the object header. Field 1 is read as an int version and field 2 as a
 * StringToIntConverter. Any other field is skipped, so extra fields do not stop parsing.
 */
public final class ConverterCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int version = 0;
        StringToIntConverter stringToIntConverter = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                version = SafeParcelReader.readInt(parcel, header);
            } else if (fieldId != 2) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                stringToIntConverter = SafeParcelReader.createParcelable(parcel, header, StringToIntConverter.CREATOR);
            }
        }
        // This throws if reading did not stop exactly at end, which catches a field that ran past
        // the object's declared length.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Absent fields keep their defaults, 0 and null. The public factory sets the version itself.
        return zaa.zaa(stringToIntConverter);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zaa[size];
    }
}
