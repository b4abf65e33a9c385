/*
 * Describes one main-menu row: its type, looks and target address, plus the two days that bound an
 * Event row.
 */
package v4;

/** A row of the main menu. An "Event" row is shown only from startEvDay to endEvDay ("yyyy-mm-dd"). */
public class MainItem {
	public int index;
	public String type;
	public String version;
	public String background;
	public String title;
	public String comment;
	/**
	 * The colours are kept as the strings given, with no parsing here.
	 */
	public String boxColor;
	public String buttonColor;
	public String commentColor;
	public String url;
	/**
	 * Compared as "yyyy-MM-dd" day strings; MainListAdapterTest shows that both ends count, and
	 * that an Event row whose start or end is empty or null is not shown.
	 */
	public String startEvDay;
	public String endEvDay;

	public MainItem(int index, String type, String version, String background, String title, String comment, String boxColor,
			String buttonColor, String commentColor, String url, String startEvDay, String endEvDay) {
		this.index = index;
		this.type = type;
		this.version = version;
		this.background = background;
		this.title = title;
		this.comment = comment;
		this.boxColor = boxColor;
		this.buttonColor = buttonColor;
		this.commentColor = commentColor;
		this.url = url;
		this.startEvDay = startEvDay;
		this.endEvDay = endEvDay;
	}

	public String getType() {
		return type;
	}

	public String getBackground() {
		return background;
	}

	public String getTitle() {
		return title;
	}

	public String getComment() {
		return comment;
	}

	public String getUrl() {
		return url;
	}

	public String getStartEvDay() {
		return startEvDay;
	}

	public String getEndEvDay() {
		return endEvDay;
	}
}
