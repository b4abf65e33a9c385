/*
 * Draws one spot for each active marker that falls inside a circular radar of radius mRadius. Each
 * marker's x/z location offset is mapped onto the canvas so that the radar centre sits at
 * (mRadius, mRadius). setDataView must be called before paint, because paint reads the markers
 * from that view's DataHandler.
 */
package com.tornelin.qualevel.mixare.gui;

import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;

import com.tornelin.qualevel.mixare.DataView;
import com.tornelin.qualevel.mixare.MixContext;
import com.tornelin.qualevel.mixare.R;
import com.tornelin.qualevel.mixare.data.DataHandler;
import com.tornelin.qualevel.mixare.marker.Marker;

/**
 * This Class implements ScreenObj. It paints the Points in the Radar from the active Markers.
 * 
 */
public class RadarPoints implements ScreenObj {

	private BitmapDrawable mPoint;
	private float mRadius = 1f;
	private DataView mDataView;
	private MixContext mMixContext;

	public RadarPoints(MixContext pMixContext) {
		mMixContext = pMixContext;
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			mPoint = (BitmapDrawable) mMixContext.getResources().getDrawable(R.drawable.img_mixare_spot);
		else
			mPoint = (BitmapDrawable) mMixContext.getResources().getDrawable(R.drawable.img_mixare_spot, mMixContext.getTheme());

		mPoint.setFilterBitmap(true);
	}

	@Override
	public void paint(final PaintScreen pScreen) {
		// Range per radar unit: a visible range of 5000 and a radius of 50 give 100, so a marker
		// offset by 3000 lands 30 units from the centre.
		float maxDistance = mMixContext.getMixView().visible_range/mRadius;
		DataHandler data = mDataView.getDataHandler();

		// Half the spot size is subtracted so the bitmap is centred on the point instead of
		// hanging from its top-left corner.
		int f_wOffset = mPoint.getIntrinsicWidth() / 2;
		int f_hOffset = mPoint.getIntrinsicHeight() / 2;

		Canvas canvas = pScreen.getCanvas();

		for (int i = 0; i < data.getMarkerCount(); i++) {
			Marker marker = data.getMarker(i);
			float dx = marker.getLocationVector().x / maxDistance;
			float dy = marker.getLocationVector().z / maxDistance;

			float length_b = dx * dx + dy * dy;

			// Comparing squared length with squared radius avoids a square root. For example, dx
			// 30 and dy 40 give 2500, which equals 50 squared, so that spot is not drawn.
			if (marker.isActive() && length_b < mRadius * mRadius)
				canvas.drawBitmap(mPoint.getBitmap(), dx + mRadius - f_wOffset,
								  dy + mRadius - f_hOffset, mPoint.getPaint());
		}
	}

	@Override
	public float getHeight() {
		return getRadius() * 2;
	}

	@Override
	public float getWidth() {
		return getRadius() * 2;
	}

	public DataView getDataView() {
		return mDataView;
	}

	public MixContext getMixContext() {
		return mMixContext;
	}

	public float getRadius() {
		return mRadius;
	}

	public void setDataView(DataView pView) {
		mDataView = pView;
	}

	public void setMixContext(MixContext pCtex) {
		mMixContext = pCtex;
	}

	public void setRadius(float pRadius) {
		mRadius = pRadius;
	}

}
