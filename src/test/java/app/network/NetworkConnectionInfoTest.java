package app.network;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NetworkConnectionInfoTest {
	@Test
	public void reportsTheConnectionTypeItWasBuiltWith() {
		NetworkInfo2 info = new NetworkConnectionInfo.Builder()
				.setNetworkType(NetworkInfo2.NetworkType.MOBILE).setMobileSubtype(NetworkInfo2.MobileSubtype.LTE).build();
		assertEquals(NetworkInfo2.NetworkType.MOBILE, info.getNetworkType());
		assertEquals(NetworkInfo2.MobileSubtype.LTE, info.getMobileSubtype());
	}
}
