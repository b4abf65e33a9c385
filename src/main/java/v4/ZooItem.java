/*
 * One record type serves every kind of place, told apart by type. The full constructor takes all
 * file fields; the short one builds an animal and fills what it doesn't receive with empty
 * strings, nulls, zeros or false. parentCode and active are set by neither constructor and change
 * only through their setters or their public fields.
 */
package v4;

/**
 * One place of the park data: a spot, house, theme, tracking (quest) or convenient item of a map
 * layer, or an animal of a house. Built by MapJsonParser from the map and house files.
 */
public class ZooItem {
	public int index;
	public String type;
	public String name;
	public String subtitle;
	public String description;
	public String phoneNumber;
	public String imageName;
	public String hint;
	public String code;
	public String routeX;
	public String routeY;
	public String imageUrl;
	public String guideImage;
	public String audioUrl;
	public String[] imageUrls;
	public String uuid;
	public String[] aliases;
	public int guideType;
	public int mapX;
	public int mapY;
	public double latitude;
	public double longitude;
	/**
	 * Nested array kept as given; the short constructor leaves it null.
	 */
	public double[][] coordinates;
	public boolean scalable;
	public boolean clickable;
	public boolean event;
	/** The code of the house an animal belongs to; the parser sets it on the animals of a house. */
	public String parentCode;
	/** Runtime flag: true while the visitor is at this place, so an arrival is reported once. */
	public boolean active;

	public ZooItem(int index, String type, String name, String subtitle, String description, String phoneNumber,
			String imageName, String hint, String code, String routeX, String routeY, String imageUrl, String guideImage,
			String audioUrl, String[] imageUrls, String uuid, String[] aliases, int guideType, int mapX, int mapY,
			double latitude, double longitude, double[][] coordinates, boolean scalable, boolean clickable, boolean event) {
		this.index = index;
		this.type = type;
		this.name = name;
		this.subtitle = subtitle;
		this.description = description;
		this.phoneNumber = phoneNumber;
		this.imageName = imageName;
		this.hint = hint;
		this.code = code;
		this.routeX = routeX;
		this.routeY = routeY;
		this.imageUrl = imageUrl;
		this.guideImage = guideImage;
		this.audioUrl = audioUrl;
		this.imageUrls = imageUrls;
		this.uuid = uuid;
		this.aliases = aliases;
		this.guideType = guideType;
		this.mapX = mapX;
		this.mapY = mapY;
		this.latitude = latitude;
		this.longitude = longitude;
		this.coordinates = coordinates;
		this.scalable = scalable;
		this.clickable = clickable;
		this.event = event;
	}

	/**
	 * An animal from one row of an information table: the subtitle is its own key within the house,
	 * the description the address of its page.
	 */
	public ZooItem(int index, String type, String code, String name, String subtitle, String description,
			String uuid, String[] aliases, boolean event) {
		// Mind the order: this constructor takes code before name, while the full one takes name
		// third and code ninth; both are Strings, so a mix-up still compiles. Phone, image, hint,
		// route, image address, guide image and audio become empty strings; imageUrls and
		// coordinates null; guideType, map position and latitude/longitude 0; scalable and
		// clickable false.
		this(index, type, name, subtitle, description, "", "", "", code, "", "", "", "", "", null, uuid, aliases,
				0, 0, 0, 0, 0, null, false, false, event);
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getDescription() {
		return description;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getImageName() {
		return imageName;
	}

	public String getHint() {
		return hint;
	}

	public String getCode() {
		return code;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getGuideImage() {
		return guideImage;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public String[] getImageUrls() {
		return imageUrls;
	}

	public String getUuid() {
		return uuid;
	}

	/**
	 * Returns the stored array itself; changing an element changes this item.
	 */
	public String[] getAliases() {
		return aliases;
	}

	public int getMapX() {
		return mapX;
	}

	public int getMapY() {
		return mapY;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double[][] getCoordinates() {
		return coordinates;
	}

	public boolean isScalable() {
		return scalable;
	}

	public boolean isClickable() {
		return clickable;
	}

	public boolean isEvent() {
		return event;
	}

	public String getParentCode() {
		return parentCode;
	}

	/**
	 * Both constructors leave this null until it is called.
	 */
	public void setParentCode(String parentCode) {
		this.parentCode = parentCode;
	}

	public boolean isActive() {
		return active;
	}

	/**
	 * Nothing here resets it; code that sets it true on arrival must set it false on leaving, or
	 * the next arrival is not reported.
	 */
	public void setActive(boolean active) {
		this.active = active;
	}
}
