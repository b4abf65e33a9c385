/*
 * Writes fields out of numeric order, plus a long under field 9 that FavaDiagnosticsEntityCreator
 * does not read. Checks that createFromParcel assigns field 2 to zab and field 3 to zac by field
 * number, skips the other fields, and ends at the end of the data.
 */
package app.diagnostics;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.google.android.gms.common.server.FavaDiagnosticsEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.beacon.parcel.ParcelWriter;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FavaDiagnosticsEntityCreatorTest {
	@Test
	public void readsBackWhatParcelWriterWroteSkippingAnUnknownField() {
		Parcel parcel = Parcel.obtain();
		int start = ParcelWriter.startHeader(parcel);
		ParcelWriter.writeInt(parcel, 3, 42);
		ParcelWriter.writeLong(parcel, 9, 7L);
		ParcelWriter.writeString(parcel, 2, "fava", false);
		ParcelWriter.writeInt(parcel, 1, 1);
		ParcelWriter.endHeader(parcel, start);
		parcel.setDataPosition(0);

		FavaDiagnosticsEntity entity = (FavaDiagnosticsEntity) new FavaDiagnosticsEntityCreator().createFromParcel(parcel);
		assertEquals("fava", entity.zab);
		assertEquals(42, entity.zac);
		// Position equal to size shows the creator consumed the whole block that startHeader and
		// endHeader bound.
		assertEquals(parcel.dataSize(), parcel.dataPosition());
	}
}
