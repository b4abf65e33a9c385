/*
 * Plain holder for one gallery entry, filled through its constructor; index and group have no
 * getter and are read from their public fields.
 */
package v4;

/** A movie, picture or webtoon of the gallery file. */
public class GalleryItem {
	public int index;
	/**
	 * DialogsTest builds a webtoon with group "Webtoon", index -1 and empty strings for every
	 * field a webtoon does not use.
	 */
	public String group;
	public String title;
	public String code;
	public String date;
	public String thumbnailUrl;
	public String url;
	public String imageUrl;
	/**
	 * The webtoon dialog adds one child view per address here, so a one-element array gives a
	 * one-page webtoon.
	 */
	public String[] imageUrls;
	public String category;

	public GalleryItem(int index, String group, String title, String code, String date, String thumbnailUrl, String url,
			String imageUrl, String[] imageUrls, String category) {
		this.index = index;
		this.group = group;
		this.title = title;
		this.code = code;
		this.date = date;
		this.thumbnailUrl = thumbnailUrl;
		this.url = url;
		this.imageUrl = imageUrl;
		this.imageUrls = imageUrls;
		this.category = category;
	}

	public String getTitle() {
		return title;
	}

	public String getCode() {
		return code;
	}

	public String getDate() {
		return date;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	/** The movie's address. */
	public String getUrl() {
		return url;
	}

	/** The picture's address. */
	public String getImageUrl() {
		return imageUrl;
	}

	/** The webtoon's pages. */
	public String[] getImageUrls() {
		return imageUrls;
	}

	public String getCategory() {
		return category;
	}
}
