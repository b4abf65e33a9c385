/*
 * Groups the gallery's three item lists under one title; the getters return the stored lists
 * themselves, so a change made through one holder is seen by every other.
 */
package v4;

import java.util.ArrayList;

/** The gallery file: movies, pictures and webtoons. */
public class GalleryData {
	public String title;
	public ArrayList<GalleryItem> movieItems;
	public ArrayList<GalleryItem> pictureItems;
	public ArrayList<GalleryItem> webtoonItems;

	/**
	 * The lists are kept as passed in, not copied; a null list stays null.
	 */
	public GalleryData(String title, ArrayList<GalleryItem> movieItems, ArrayList<GalleryItem> pictureItems, ArrayList<GalleryItem> webtoonItems) {
		this.title = title;
		this.movieItems = movieItems;
		this.pictureItems = pictureItems;
		this.webtoonItems = webtoonItems;
	}

	public ArrayList<GalleryItem> getMovieItems() {
		return movieItems;
	}

	public ArrayList<GalleryItem> getPictureItems() {
		return pictureItems;
	}

	public ArrayList<GalleryItem> getWebtoonItems() {
		return webtoonItems;
	}
}
