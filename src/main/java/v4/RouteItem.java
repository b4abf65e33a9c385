/*
 * Plain holder for one destination: name and code, route coordinates kept as strings, an icon
 * type, a geographic position with altitude, and an integer range. Only the name has a getter; the
 * rest is read from public fields.
 */
package v4;

/** A destination of the route file. */
public class RouteItem {
	public int index;
	public String name;
	public String code;
	public String routeX;
	public String routeY;
	public int iconType;
	public double latitude;
	public double longitude;
	public double altitude;
	public int range;

	public RouteItem(int index, String name, String code, String routeX, String routeY, int iconType, double latitude,
			double longitude, double altitude, int range) {
		this.index = index;
		this.name = name;
		this.code = code;
		this.routeX = routeX;
		this.routeY = routeY;
		this.iconType = iconType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
		this.range = range;
	}

	public String getName() {
		return name;
	}
}
