/*
 * Writes a parcel through ParcelWriter's header and field calls, including a field number 7 that
 * ConverterCreator does not read. Checks that createFromParcel rebuilds the wrapped
 * StringToIntConverter mapping in both directions and stops exactly at the end of the data.
 */
package app.converter;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.google.android.gms.common.server.converter.StringToIntConverter;
import com.google.android.gms.common.server.converter.zaa;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.beacon.parcel.ParcelWriter;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConverterCreatorTest {
	@Test
	public void readsBackWhatParcelWriterWroteSkippingAnUnknownField() {
		Parcel parcel = Parcel.obtain();
		int start = ParcelWriter.startHeader(parcel);
		ParcelWriter.writeInt(parcel, 1, 1);
		ParcelWriter.writeString(parcel, 7, "extra", false);
		ParcelWriter.writeParcelable(parcel, 2, new StringToIntConverter().add("open", 3), 0, false);
		ParcelWriter.endHeader(parcel, start);
		// Rewinding to zero lets the creator start at the header written by startHeader.
		parcel.setDataPosition(0);

		zaa wrapper = (zaa) new ConverterCreator().createFromParcel(parcel);
		assertEquals("open", wrapper.zab().zad(3));
		assertEquals(3, wrapper.zab().zac("open"));
		// Position equal to size shows that the unknown field was skipped, not left unread.
		assertEquals(parcel.dataSize(), parcel.dataPosition());
	}
}
