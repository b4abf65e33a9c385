package net.bratalio.sns;

/**
 * One entry of a timeline or feed.
 */
public class SNSTimeLineItem {
	private String mName;
	private String mDate;
	private String mText;
	private String mSource;
	private String mProfileImage;

	/**
	 * source is the attached picture's address where the network has one (Instagram), else "".
	 */
	public SNSTimeLineItem(String name, String date, String text, String source, String profileImage) {
		mName = name;
		mDate = date;
		mText = text;
		mSource = source;
		mProfileImage = profileImage;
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

	public String getSource() {
		return mSource;
	}

	public String getProfileImage() {
		return mProfileImage;
	}
}
