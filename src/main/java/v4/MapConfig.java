/*
 * Holds everything needed to show one map: the image name, web page addresses, five lists of
 * layers, and two rectangles that tie geography to the image. toMapPoint carries a
 * latitude/longitude through these rectangles to a pixel of the image.
 */
package v4;

import android.graphics.RectF;

import net.bratalio.util.scrollableview.RectD;

import java.util.ArrayList;

/**
 * One map of the park: its image, the addresses of its web pages, its layers and the
 * latitude/longitude box that its image covers.
 */
public class MapConfig {
	public int index;
	public String name;
	public String mapImageName;
	public String useGuideUrl;
	public String zooIntroduceUrl;
	public String gardenIntroduceUrl;
	public String roseIntroduceUrl;
	public String campingIntroduceUrl;
	public String sessionUrl;
	public String reservationUrl;
	/**
	 * Five layer lists of StampGroups with their places; they are stored as given and the getters
	 * return the same lists.
	 */
	public ArrayList<StampGroup> stampGroups;
	public ArrayList<StampGroup> roadGroups;
	public ArrayList<StampGroup> convenientGroups;
	public ArrayList<StampGroup> trackingGroups;
	public ArrayList<StampGroup> stationGroups;
	/** top/bottom are latitudes, left/right longitudes. */
	public RectD mapRange;
	/** The same box in pixels of the map image. */
	public RectF mapLimits;

	public MapConfig(int index, String name, String mapImageName, String useGuideUrl, String zooIntroduceUrl, String gardenIntroduceUrl,
			String roseIntroduceUrl, String campingIntroduceUrl, String sessionUrl, String reservationUrl,
			ArrayList<StampGroup> stampGroups, ArrayList<StampGroup> roadGroups, ArrayList<StampGroup> convenientGroups,
			ArrayList<StampGroup> trackingGroups, ArrayList<StampGroup> stationGroups, RectD mapRange, RectF mapLimits) {
		this.index = index;
		this.name = name;
		this.mapImageName = mapImageName;
		this.useGuideUrl = useGuideUrl;
		this.zooIntroduceUrl = zooIntroduceUrl;
		this.gardenIntroduceUrl = gardenIntroduceUrl;
		this.roseIntroduceUrl = roseIntroduceUrl;
		this.campingIntroduceUrl = campingIntroduceUrl;
		this.sessionUrl = sessionUrl;
		this.reservationUrl = reservationUrl;
		this.stampGroups = stampGroups;
		this.roadGroups = roadGroups;
		this.convenientGroups = convenientGroups;
		this.trackingGroups = trackingGroups;
		this.stationGroups = stationGroups;
		this.mapRange = mapRange;
		this.mapLimits = mapLimits;
	}

	/**
	 * Latitude/longitude to a point of the map image, {x, y}: the map range is laid linearly onto
	 * the pixel box, longitude along x and latitude along y.
	 */
	public float[] toMapPoint(double latitude, double longitude) {
		// Example: range left 127.00 and right 127.02, with limits left 0 and width 2000, put
		// longitude 127.005 at 0 + 0.005 / 0.02 * 2000 = 500.
		float x = (float) (mapLimits.left + (longitude - mapRange.left) / (mapRange.right - mapRange.left) * mapLimits.width());
		// Latitude works the same way, in either direction: top 37.44, bottom 37.42 and height
		// 1500 put 37.435 at (-0.005) / (-0.02) * 1500 = 375. Points outside the range land
		// outside the limits, as nothing is clamped, and a range of zero width or height gives an
		// infinite or NaN coordinate, not an exception.
		float y = (float) (mapLimits.top + (latitude - mapRange.top) / (mapRange.bottom - mapRange.top) * mapLimits.height());
		return new float[] { x, y };
	}

	/**
	 * Returns the stored RectF itself; changing it moves every later toMapPoint result.
	 */
	public RectF getMapLimits() {
		return mapLimits;
	}

	public String getMapImageName() {
		return mapImageName;
	}

	public String getUseGuideUrl() {
		return useGuideUrl;
	}

	public String getZooIntroduceUrl() {
		return zooIntroduceUrl;
	}

	public String getGardenIntroduceUrl() {
		return gardenIntroduceUrl;
	}

	public String getRoseIntroduceUrl() {
		return roseIntroduceUrl;
	}

	public String getCampingIntroduceUrl() {
		return campingIntroduceUrl;
	}

	public String getSessionUrl() {
		return sessionUrl;
	}

	public String getReservationUrl() {
		return reservationUrl;
	}

	public ArrayList<StampGroup> getStampGroups() {
		return stampGroups;
	}

	public ArrayList<StampGroup> getRoadGroups() {
		return roadGroups;
	}

	public ArrayList<StampGroup> getConvenientGroups() {
		return convenientGroups;
	}

	public ArrayList<StampGroup> getTrackingGroups() {
		return trackingGroups;
	}

	public ArrayList<StampGroup> getStationGroups() {
		return stationGroups;
	}
}
