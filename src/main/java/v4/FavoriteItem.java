/*
 * Holds one favourite as five public strings; only link has a setter, and code has no getter, so
 * it is read from its field.
 */
package v4;

/** A favourite of the favourites list (an animal or a plant page), under its section title. */
public class FavoriteItem {
	public String sectionTitle;
	public String code;
	public String name;
	public String imageUrl;
	public String link;

	public FavoriteItem(String sectionTitle, String code, String name, String imageUrl, String link) {
		this.sectionTitle = sectionTitle;
		this.code = code;
		this.name = name;
		this.imageUrl = imageUrl;
		this.link = link;
	}

	public String getSectionTitle() {
		return sectionTitle;
	}

	public String getName() {
		return name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getLink() {
		return link;
	}

	/**
	 * Replaces the address this entry opens.
	 */
	public void setLink(String link) {
		this.link = link;
	}
}
