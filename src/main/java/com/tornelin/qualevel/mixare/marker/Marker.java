package com.tornelin.qualevel.mixare.marker;

import android.graphics.Bitmap;
import android.location.Location;

import com.tornelin.qualevel.mixare.DataView;
import com.tornelin.qualevel.mixare.gui.PaintScreen;
import com.tornelin.qualevel.mixare.gui.ScreenLine;
import com.tornelin.qualevel.mixare.reality.PhysicalPlace;
import com.tornelin.qualevel.mixare.render.Camera;
import com.tornelin.qualevel.mixare.render.MixVector;
import com.tornelin.qualevel.mixare.util.MixUtils;

import java.text.DecimalFormat;

/**
 * A marker is an object that is drawn on a camera view.
 * <p>
 * A marker is an object that is drawn on the camera view, when you point your
 * mobile device to a position.
 * <p>
 * If you are interested in instantiating a marker, please use, for example,
 * {@link com.tornelin.qualevel.mixare.marker.POIMarker}
 * 
 */
public abstract class Marker implements Comparable<Marker> {
	private DataView mDataView;
	private int mIndex; // marker's index in mixview's arrays
	private String mTitle; // title of marker
	private String mCodeName; // code name that marker provided
	private int mIconType; // predefined icon type(filter)
	private int mRange;

	private PhysicalPlace mGeoLoc; // GPS coord. of marker
	private double mDistance; // distance from me
	private boolean isUnderline = false; // for rect
	private boolean isActive = false; // active if on camera
	public boolean isVisible = false; // markers can go outside the screen range

	public MixVector mCurMarkerVector = new MixVector(); // Current location vector
	public MixVector mSignMarkerVector = new MixVector();
	public MixVector mLocationVector = new MixVector(); // Multiple use vector, depend on user call
	private MixVector mOriginVector = new MixVector(0, 0, 0); // base vector (0,0,0)
	private MixVector mUpVVector = new MixVector(0, 1, 0); // up vector (0,1,0)
	private ScreenLine mPPt = new ScreenLine(); // a point

	/**
	 * Set to code name + "##" + title in the constructor. equals compares only this ID, so same
	 * code name and title count as one marker.
	 */
	private String mID; // custom ID KEY string
	
	public Marker(final DataView pDataView, final int pIndex, final String pTitle, final String pCodeName, int pIconType, final double pLatitude,
			final double pLongitude, final double pAltitude, final int pRange) {
		this.mDataView = pDataView;
		this.isActive = false;

		this.mIndex = pIndex;
		this.mTitle = pTitle;
		this.mCodeName = pCodeName;
		this.mIconType = pIconType;
		this.mGeoLoc = new PhysicalPlace(pLatitude, pLongitude, pAltitude);
		this.mRange = pRange;

		// create markerID
		mID = pCodeName + "##" + pTitle;
	}
	
	public abstract int getMaxObjects();

	// calculate the current positions of markers
	private void cCMarker(MixVector pOriginVector, Camera pCamera, float pDeclination, float pZeroPointY) {
		// Projects two points: the marker, and the marker raised by the up vector (0,1,0). Each is
		// offset from the camera and rotated by its transform. Their screen positions give the
		// direction drawIcon uses to rotate the icon.
		MixVector tmpV = new MixVector(pOriginVector);
		MixVector tmpUV = new MixVector(mUpVVector);

		tmpV.add(mLocationVector);
		tmpUV.add(mLocationVector);

		tmpV.sub(pCamera.lco);
		tmpUV.sub(pCamera.lco);

		tmpV.prod(pCamera.transform);
		tmpUV.prod(pCamera.transform);

		MixVector cc = new MixVector();
		pCamera.projectPoint(tmpV, cc, pDeclination, pZeroPointY);
		mCurMarkerVector.set(cc);
		pCamera.projectPoint(tmpUV, cc, pDeclination, pZeroPointY);
		mSignMarkerVector.set(cc);
	}
	
	// determine if the markers are actually visible
	private void calcV() {
		setVisible(false);
		// Recomputed on every call. Only a projected z below -1 counts as visible.
		if ((mCurMarkerVector.z < -1f)) {
			setVisible(true);
		}
	}

	// determine if the point is within screen range
	private boolean isIconClickValid(float pX, float pY) {
		// A click counts only on an active, visible marker within half the width of ic_type[0][0]
		// of its projected point. Width 64 gives radius 32, and 65 also gives 32.
		if (isActive() && isVisible()) {
			mPPt.setXY(pX, pY);
			int clickRadius = mDataView.getContext().getMixView().ic_type[0][0].getWidth() / 2;
			if (mPPt.getDistance(mCurMarkerVector.x, mCurMarkerVector.y) <= clickRadius) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Run before draw so the projected vectors and the visible flag are current. addX and addY
	 * reach projectPoint as declination and zero-point Y.
	 */
	public void calcPaint(Camera cam, float addX, float addY) {
		cCMarker(mOriginVector, cam, addX, addY);
		calcV();
	}

	public void draw(PaintScreen pScreen) {
		drawIcon(pScreen);
	}

	
	/**
	 * prepares Ui element for drawing icon
	 * @param pScreen
	 */
	public void drawIcon(final PaintScreen pScreen) {
		if (isVisible()) {
			// Visible markers beyond visible_range are still skipped. Those beyond half of it are
			// drawn at alpha 0.5.
			if (getDistance() > mDataView.getContext().getMixView().visible_range)
				return;
			
			// Both icon variants for this type must be loaded. Index 0 is the normal icon, and
			// index 1 the one used when this marker is the target.
			if (mDataView.getContext().getMixView().ic_type[getIconType()][0]==null ||
				mDataView.getContext().getMixView().ic_type[getIconType()][1]==null)
				return;
			
			String markerTxt = mTitle;
			String distText = getDistanceInMeter();
			// Direction from the marker point to its raised point. Icon and text are drawn at this
			// angle plus 90.
			float directionAngle = MixUtils.getAngle(mCurMarkerVector.x,
													 mCurMarkerVector.y,
													 mSignMarkerVector.x,
													 mSignMarkerVector.y);
			float txtLen = Math.round(pScreen.getHeight() / 10f);
			
			float alpha = 1;
			if (getDistance() > mDataView.getContext().getMixView().visible_range / 2)
				alpha = 0.5f;

			// With a non-blank target, only the marker whose code name equals it is drawn, using
			// icon 1. With no target, every marker draws icon 0.
			if (mDataView.getContext().getMixView().getTarget()!=null && !mDataView.getContext().getMixView().getTarget().trim().equals("")) {
				if (mDataView.getContext().getMixView().getTarget()!=null && mDataView.getContext().getMixView().getTarget().equals(this.getCodeName())) {
					pScreen.paintBitmap(mDataView.getContext().getMixView().ic_type[getIconType()][1],
										mCurMarkerVector.x,
										mCurMarkerVector.y,
										directionAngle + 90,
										alpha);
					// Text is offset from the icon point by a quarter-and-a-bit of icon 0's
					// height, e.g. 20 for a 90-high icon.
					pScreen.paintText(markerTxt,
									  mDataView.getContext().getMixView().mTextSize,
									  mCurMarkerVector.x,
									  mCurMarkerVector.y + mDataView.getContext().getMixView().ic_type[getIconType()][0].getHeight()/4.5f,
									  directionAngle + 90,
									  alpha);
				}
			} else {
				pScreen.paintBitmap(mDataView.getContext().getMixView().ic_type[getIconType()][0],
									mCurMarkerVector.x,
									mCurMarkerVector.y,
									directionAngle + 90,
									alpha);
				pScreen.paintText(markerTxt,
								  mDataView.getContext().getMixView().mTextSize,
								  mCurMarkerVector.x,
								  mCurMarkerVector.y + mDataView.getContext().getMixView().ic_type[getIconType()][0].getHeight()/4.5f,
								  directionAngle + 90,
								  alpha);
			}
		}
	}
	
	/**
	 * checks if two id's match
	 * @param pObject
	 * @return	if pObject id matches return true others return false
	 */
	@Override
	public boolean equals(Object pObject) {
		// pObject must be a Marker.
		return mID.equals(((Marker) pObject).getID());
	}

	public double getAltitude() {
		return mGeoLoc.getAltitude();
	}

	public String getCodeName() {
		return mCodeName;
	}

	public double getDistance() {
		return mDistance;
	}
	
	/**
	 * "@#" keeps one or two significant digits: 456 gives "460M" and 2345 gives "2.3Km". The first
	 * format is replaced at 1000 and above.
	 */
	public String getDistanceInMeter() {
		double pDist = mDistance;
		DecimalFormat df = new DecimalFormat("@#");
		String mFS = df.format(pDist);
		String mRet = "";
		if (pDist < 1000d) {
			mRet = mFS + "M";
		} else {
			mFS = df.format(pDist / 1000d);
			mRet = mFS + "Km";
		}
		return mRet;
	}

	public String getID() {
		return mID;
	}

	public int getIconType() {
		return mIconType;
	}

	public int getIndex() {
		return mIndex;
	}

	public double getLatitude() {
		return mGeoLoc.getLatitude();
	}

	public double getLongitude() {
		return mGeoLoc.getLongitude();
	}

	public int getRange() {
		return mRange;
	}

	public String getTitle() {
		return mTitle;
	}

	public MixVector getLocationVector() {
		return mLocationVector;
	}

	public boolean isActive() {
		return isActive;
	}

	public boolean isIconClicked(float pX, float pY) {
		return isIconClickValid(pX, pY);
	}

	public boolean isUnderline() {
		return isUnderline;
	}

	public boolean isVisible() {
		return isVisible;
	}

	public void setActive(boolean pActive) {
		isActive = pActive;
	}

	public void setCodeName(String pCodeName) {
		mCodeName = pCodeName;
	}

	public void setDistance(double pDistance) {
		mDistance = pDistance;
	}

	public void setID(String mID) {
		this.mID = mID;
	}

	public void setIconType(int pIconType) {
		mIconType = pIconType;
	}
	
	public void setIndex(int pIndex) {
		mIndex = pIndex;
	}

	public void setRange(int pRange) {
		mRange = pRange;
	}

	public void setTitle(String pTitle) {
		mTitle = pTitle;
	}

	public void setUnderline(boolean pUnderline) {
		isUnderline = pUnderline;
	}

	public void setVisible(boolean pVisible) {
		isVisible = pVisible;
	}
	
	/**
	 * Updates the marker's location vector relative to the given device location.
	 * A missing marker altitude is taken from the device location.
	 * @param pLLoc
	 */
	public void updateLocation(final Location pLLoc) {
		// Altitude 0 is taken as unknown and replaced by the device altitude.
		if (mGeoLoc.getAltitude() == 0) {
			mGeoLoc.setAltitude(pLLoc.getAltitude());
		}

		// Fills mLocationVector, which cCMarker and RadarPoints read, so this must run before
		// calcPaint.
		PhysicalPlace.convLocToVec(pLLoc, mGeoLoc, mLocationVector);
	}
	
	/**
	 * Orders markers by their distance.
	 * @param pObject
	 * @return
	 */
	@Override
	public int compareTo(Marker pObject) {
		// Ascending distance, so sorting puts the nearest marker first. This ordering is
		// independent of equals, which compares IDs.
		return Double.compare(getDistance(), pObject.getDistance());
	}
}
