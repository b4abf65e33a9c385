package net.bratalio.util.scrollableview;

/** What a tap on the ScrollableView hit: the view offset at that moment, the object's tag and its stamp name. */
public class ScrollInfo {
	float mOffsetX;
	float mOffsetY;
	private Object object;
	private String stampName;

	public float getOffsetX() {
		return mOffsetX;
	}

	public void setOffsetX(float offsetX) {
		mOffsetX = offsetX;
	}

	public float getOffsetY() {
		return mOffsetY;
	}

	public void setOffsetY(float offsetY) {
		mOffsetY = offsetY;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public String getStampName() {
		return stampName;
	}

	public void setStampName(String stampName) {
		this.stampName = stampName;
	}
}
