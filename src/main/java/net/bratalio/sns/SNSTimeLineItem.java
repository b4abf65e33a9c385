package net.bratalio.sns;

/**
 * One entry of a timeline or feed.
 */
public class SNSTimeLineItem {
	private String mName;
	private String mDate;
	private String mText;

	/**
	 * Keeps the name, date and text a timeline shows; the picture and profile image addresses passed are not kept.
	 */
	public SNSTimeLineItem(String name, String date, String text, String source, String profileImage) {
		mName = name;
		mDate = date;
		mText = text;
	}

	public String getName() {
		return mName;
	}

	public String getDate() {
		return mDate;
	}

	public String getText() {
		return mText;
	}
}
