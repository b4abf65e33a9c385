/*
 * A custom View that draws a stack of bitmap layers through one shared content-to-screen Matrix,
 * mApply, and lets the user drag, pinch and double-tap to pan and zoom them and tap them to get
 * click callbacks. Each ScaleObject keeps a point in content coordinates. Depending on its flags
 * it is drawn scaled with the content, at a damped rate, or at its own size at its mapped point.
 * Touches go from onTouchEvent to a GestureDetector (drags, taps) or a ScaleGestureDetector
 * (pinch), which call moveTo and scaleTo. Both of these restore mApply from the snapshot mSaved,
 * keep the offset within drag limits taken from the union of include bounds, and copy the offset
 * into mInfo. The first onSizeChanged records the screen size, resets both matrices and sets the
 * minimum zoom from the chosen fit mode, so objects and fit mode should be in place before the
 * view is laid out.
 */
package net.bratalio.util.scrollableview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class ScrollableView extends View
{
	/**
	 * Size of mDebugState; in onDraw, flag 4 outlines the last hit rectangle and flag 6 outlines
	 * the canvas clip bounds.
	 */
	private static final int DEBUG_LEVEL = 10;
	
	/**
	 * How far the vertical offset may go below zero; zero when the include bound is no taller than
	 * the screen, which also blocks vertical drags in moveTo.
	 */
	private float mLimitDragDistanceHeight;
	/**
	 * The horizontal counterpart of mLimitDragDistanceHeight, taken from the bound's width.
	 */
	private float mLimitDragDistanceWidth;
	private GestureDetector mGestureDetector;
	
	/**
	 * Reused by onSingleTapUp on every tap and handed as is to onClickMulti, so a listener that
	 * keeps the list sees it cleared and refilled on the next tap.
	 */
	private ArrayList<DataObjMultiClick> containsRectObjectList;
	
	/**
	 * One drawable layer. As an inner class it reads the view's mApply, mPaint and mInfo directly,
	 * so its bounds and matrix follow the current zoom and offset; mOriPts is its point in content
	 * coordinates and mApplyPts that point mapped to the screen.
	 */
	public class ScaleObject
	{
		public Bitmap         mBitmap     	   = null;
		public boolean        mState           = false;
		/**
		 * Damping divisor for rate-scaled objects: they are drawn at s + (1 - s) / mRate for
		 * content scale s, so rate 1 keeps them at full size and larger rates follow the zoom more
		 * closely.
		 */
		public float          mRate        	   = 1.5f;
		public RectF          mDirty           = new RectF();
		public float[]        mTmpPts          = new float[] {0, 0};
		public float[]        mOriPts          = new float[] {0, 0};
		public float[]        mApplyPts        = new float[2];
		public RectF          mOriSize;
		public RectF          mApplySize;
		public float          mDegrees         = 0f;
		public Matrix         mMatrix          = new Matrix();
		/**
		 * Drawing mode flags, checked in this order: mSizeScale scales with mApply, otherwise
		 * mRateScale damps the scale, otherwise the bitmap stays at its own size at the mapped
		 * point.
		 */
		public boolean        mSizeScale       = false;
		public boolean        mRateScale       = false;
		public int mMarginTop;
		public String stampName;
		public Object obj;
		
		private boolean mIsClickable = false;
		private boolean pointIsCenter = false;
		private boolean isVisible   = true;
		private Animation mAnimation = null;
		private Transformation mTransform = null;
		private boolean includeBound      = false;
		
		public boolean mFilter = false;
		/**
		 * LightingColorFilter multiplies each RGB channel by the given colour over 255: 185
		 * darkens a pressed object to about 73 percent, 255 leaves colours unchanged.
		 */
		private ColorFilter clickFilter = new LightingColorFilter(Color.rgb(185, 185, 185), 0);
		private ColorFilter nonClickFilter_ = new LightingColorFilter(Color.rgb(255, 255, 255), 0);
		
		public boolean isScalable() { return mSizeScale; }
		public boolean isRateScalable() {return mRateScale;}
		public void setRate(float rate) { mRate = rate;  }
		/**
		 * Rebuilds both size rectangles from the new bitmap, which must not be null; mApplySize is
		 * a snapshot under mApply as it stands now.
		 */
		public void setBitmap(Bitmap b)
		{ 
			mBitmap = b; 
			mOriSize = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()); 
			mApplySize = new RectF();
			mApply.mapRect(mApplySize, mOriSize);
		}
		
		public float getX()
		{ 
			return mOriPts[0];
		}
		public float getY()
		{ 
			return mOriPts[1];
		}
		public boolean getState()
		{ 
			return mState;  
		}
		public boolean setState(boolean state)
		{ 
			mState = state; 
			return mState; 
		}
		public void setDegrees(float degrees)
		{
			mDegrees = degrees;		
		}
		public void setPoint(float x, float y)
		{
			// A fresh array is made, so an array shared with mTmpPts through setTmpPoint is not
			// overwritten; mApplyPts is mapped under the current mApply.
			mOriPts = new float[]{x, y};
			mApply.mapPoints(mApplyPts, mOriPts);
		}
		public void setPointToCenter(boolean isCenter)
		{
			pointIsCenter = isCenter;
		}
		
		public boolean isPointCenter()
		{
			return pointIsCenter;
		}
		
		public void setTmpPoint()
		{
			// Shares the array rather than copying it; since setPoint always replaces mOriPts with
			// a new array, this anchor survives later moves, such as the one resetPoint makes.
			mTmpPts = mOriPts;
		}
		
		public void setClickable(boolean clickState)
		{
			mIsClickable = clickState;
		}
		
		public boolean isClickable()
		{
			return mIsClickable;
		}
		
		public void setIncludeBound(boolean isInclude)
		{
			includeBound = isInclude;
		}
		
		public Bitmap getAddedBitmap()
		{
			return mBitmap;
		}
		
		public RectF getApplySize()
		{
			return mApplySize;
		}
		
		public RectF getOriSize()
		{
			return mOriSize;
		}
		
		// mApply를 적용하지 않은 원래 point와 bitmap 크기만큼의 Rect
		public RectF getIntrinsicScaleBound()
		{
			RectF result = new RectF(mOriSize);
			result.set(mOriPts[0], mOriPts[1], mOriPts[0] + mOriSize.width(), mOriPts[1] + mOriSize.height());
			return result;
		}
		
		public RectF getIncludeIntrinsicScaleBound()
		{
			// Null when the object is left out of the bounds; union skips null, so such objects do
			// not widen the scroll range.
			if(!includeBound) return null;
			return getIntrinsicScaleBound();
		}
		
		// mApply값 적용했을때 Rect
		// mApply값은 ScrolledView전체 이동해야되는 변화량인 offset도 포함한다.
		public RectF getScaledBound()
		{
			RectF result = getIntrinsicScaleBound();
			
			// Size-scaled: the whole content rect goes through mApply, optionally shifted by half
			// its size so the point becomes its centre rather than its top-left.
			if(mSizeScale)
			{
				mApply.mapRect(result);
				if(pointIsCenter)
					result.offset(-result.width()/2, -result.height()/2);
			}
			else if(mRateScale)
			{
				// rate적용
				float scaleValueX = getScaleValueX();
				// Example: s = 0.5 and mRate = 1.5 give 0.5 + 0.333 = 0.833; a 100 x 60 bitmap
				// becomes 83.3 x 50, placed 8.3 px right of and 10 px below the mapped point, so
				// its bottom centre stays where the unscaled bitmap's would be.
				float plusScale = (1-scaleValueX) / mRate;
				float scale = scaleValueX + plusScale;
				float originalWidth = mOriSize.width();
				float originalHeight = mOriSize.height();
				float scaledWidth = originalWidth * scale;
				float scaledHeight = originalHeight * scale;
				float leftPostion = mApplyPts[0] + ((originalWidth - scaledWidth)/2);
				float topPosition = mApplyPts[1] + ((originalHeight - scaledHeight));
				
				mApply.mapPoints(mApplyPts,  mOriPts);
				result.set(leftPostion, topPosition, leftPostion + scaledWidth, topPosition + scaledHeight);
			}
			else
			{
				// Own-size objects: only the point is mapped, and the rect keeps the bitmap's own
				// width and height.
				mApply.mapPoints(mApplyPts,  mOriPts);
				result.set(mApplyPts[0], mApplyPts[1], mApplyPts[0] + mOriSize.width(), mApplyPts[1] + mOriSize.height());
			}
				
			return result;
		}
		
		public RectF getIncludeBound()
		{
			if(!includeBound) return null;
			return getScaledBound();
		}
		
		/**
		 * Uses mMatrix as drawObject last set it, so it covers the latest drawn frame including
		 * animation and rotation.
		 */
		public RectF getAnimationBound()
		{
			RectF result = new RectF(mOriSize);
			mMatrix.mapRect(result);
			return result;
		}
		
		/**
		 * reset rewinds the animation so drawObject starts it from its first frame; passing null
		 * makes the object draw without animation.
		 */
		public void setAnimation(Animation animation)
		{
			mAnimation = animation;
			if(animation != null)
				animation.reset();
		}
		
		public void clearAnimation()
		{
			if(mAnimation != null)
				mAnimation.cancel();
		}
		 
		public void setVisible(boolean visible)
		{
			isVisible = visible;
		}
		
		public boolean isVisible()
		{
			return isVisible;
		}
		
		public void setFilter(boolean _flag){
			mFilter = _flag;
		}
		
		// 애니메이션과 scale 방식에 따라 matrix를 만들어 bitmap을 그린다.
		public void drawObject(Canvas canvas)
		{
			Animation animation = mAnimation;
			boolean isDrawable = false;
			// mPaint is the view's single Paint, shared by every object, so the colour filter and
			// alpha are set again on each draw.
			Paint paint = mPaint;
			
			if(mFilter && mIsClickable == true){
				paint.setColorFilter(clickFilter);
			}
			else{
				paint.setColorFilter(nonClickFilter_);
			}
			paint.setAlpha(255);
			
			Matrix animatedMatrix = null;
			// getTransformation reports whether more frames remain; that result drives the
			// invalidate at the end of this method.
			if(animation != null && animation.hasEnded() == false)
			{
				mTransform = new Transformation();
				isDrawable = animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), mTransform);
				if((mTransform.getTransformationType() & Transformation.TYPE_ALPHA) == Transformation.TYPE_ALPHA)
				{
					// Alpha is set on the shared mPaint; each draw sets it back to 255 first, so
					// it reaches only this object.
					paint.setAlpha((int) (mTransform.getAlpha() * 255));
				}
				if((mTransform.getTransformationType() & Transformation.TYPE_MATRIX) == Transformation.TYPE_MATRIX)
				{
					animatedMatrix = mTransform.getMatrix();
				}
			}
			
			// matrix 이동
			if(mSizeScale) 
			{
				// Translating to the content point first and then applying mApply makes the bitmap
				// scale and move with the content.
				mMatrix.setTranslate(mOriPts[0], mOriPts[1]);
				mMatrix.postConcat(mApply);
			}
			else if(mRateScale)
			{
				// rate적용
				float scaleValueX = getScaleValueX();
				float plusScale = (1-scaleValueX)/mRate;
				float scale = plusScale + scaleValueX;
				
				mApply.mapPoints(mApplyPts,  mOriPts);
				mMatrix.reset();
				mApply.mapRect(mApplySize, mOriSize);
				
				float originalWidth = mOriSize.width();
				float originalHeight = mOriSize.height();
				// Anchors the bottom centre as in getScaledBound; preScale scales the bitmap about
				// its own top-left before the translate places it.
				float translateX = mApplyPts[0] + ((originalWidth - (originalWidth * scale)) /2);
				float translateY = mApplyPts[1] + ((originalHeight - (originalHeight * scale)));
				
				mMatrix.setTranslate(translateX, translateY);
				mMatrix.preScale(scale, scale);
			}
			else 
			{
				// Own-size objects are only translated to the mapped point.
				mApply.mapPoints(mApplyPts,  mOriPts);
				mMatrix.reset();
				mMatrix.setTranslate(mApplyPts[0], mApplyPts[1]);
			}
			
			// preConcat applies the animation in the bitmap's own coordinates, before placement
			// and scaling.
			if(animatedMatrix != null)
				mMatrix.preConcat(animatedMatrix);
			
			if(isVisible && mBitmap != null) 
			{
				// Only positive angles rotate. The pivot is the bitmap centre at mTmpPts, times
				// the matrix x scale, plus the offset; anchor (10, 20), a 100 x 60 bitmap, s = 2
				// and offset (5, 0) give pivot (125, 100).
				if(mDegrees > 0) 
				{	
					float scaleValueX = getScaleValueX();
					float x = (scaleValueX) * (mTmpPts[0] + mBitmap.getWidth()/2);
					float y = (scaleValueX) * (mTmpPts[1] + mBitmap.getHeight()/2);
					
					mMatrix.postRotate(mDegrees, x + mInfo.mOffsetX, y + mInfo.mOffsetY);
				}
				
				if(mBitmap != null && !mBitmap.isRecycled())
					canvas.drawBitmap(mBitmap, mMatrix, paint);
			}
			
			// While frames remain, the animated area grown by 1 px on each side is invalidated, so
			// onDraw runs again for the next frame.
			if(isDrawable)
			{
				mDirty.set(getAnimationBound());
				postInvalidate((int) mDirty.left - 1, (int) mDirty.top - 1, (int) mDirty.right + 1, (int) mDirty.bottom + 1);
			}
		}
		
		public String getStampName()
		{
			return stampName;
		}
		
		public Object getTag()
		{
			return obj;
		}
		
		public void setTag(Object object)
		{
			obj = object;
		}
		
		/**
		 * b must not be null, as its size becomes mOriSize; mApplySize is mapped with mApply as it
		 * stands at construction.
		 */
		public ScaleObject(Bitmap b, boolean scalable, boolean scaleRate)
		{
			mBitmap = b; 
			mOriSize = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()); 
			mApplySize = new RectF();
			mApply.mapRect(mApplySize, mOriSize);

			mSizeScale = scalable;
			mRateScale = scaleRate;
		}
		/**
		 * Width and height give mOriSize directly; mBitmap stays null, so drawObject draws nothing
		 * for this object.
		 */
		public ScaleObject(int width, int height, boolean scalable, boolean scaleRate)
		{
			mBitmap = null; 
			mOriSize = new RectF(0, 0, width, height); 
			mApplySize = new RectF();
			mApply.mapRect(mApplySize, mOriSize);
			
			mSizeScale = scalable;  
			mRateScale = scaleRate;
		}
		/**
		 * scale becomes mRate, the damping divisor, not a scale factor.
		 */
		public ScaleObject(Bitmap b, float scale, boolean scalable, boolean scaleRate)
		{
			mBitmap = b; 
			mOriSize = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()); 
			mApplySize = new RectF();
			mApply.mapRect(mApplySize, mOriSize);

			mSizeScale = scalable;
			mRateScale = scaleRate;
			setRate(scale);
		}
		
		/**
		 * Besides building the object, this changes the shared mPaint for every object: dithering
		 * on, anti-aliasing and bitmap filtering off. mRateScale stays false.
		 */
		public ScaleObject(Bitmap b, boolean scalable)
		{
			mBitmap = b; 
			mOriSize = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()); 
			mApplySize = new RectF();
			mApply.mapRect(mApplySize, mOriSize);
			
			mSizeScale = scalable;

			mPaint.setDither(true);
			mPaint.setAntiAlias(false);
			mPaint.setFilterBitmap(false);
		}
	}
	
	private ScaleGestureDetector mScaleGestureDetector;
	
	/**
	 * True during a pinch; onTouchEvent then bypasses the GestureDetector, so drags and taps do
	 * not fire mid-pinch.
	 */
	private boolean mScaleBegin = false;
	/**
	 * Pinch focus captured at onScaleBegin and reused for every onScale of that pinch.
	 */
	private float mFocusX = 0, mFocusY = 0;
	
	public static final int FIT_NONE    = 0;
	public static final int FIT_INSIDE  = 1;
	public static final int FIT_OUTSIDE = 2;
	
	/**
	 * onClick gets the list index of the hit object or NONE_OBJECT_CLICK; onClickMulti gets every
	 * object hit by one tap, topmost first.
	 */
	public static interface OnClickObjectListener
	{
		public static final int NONE_OBJECT_CLICK = -1; 
		
		public void onClick(int qindex, ScrollInfo info, MotionEvent motionEvent);
		public void onClickMulti(ArrayList<DataObjMultiClick> array, MotionEvent motionEvent);
	}
	
	private OnClickObjectListener mClickListener = null;
	
	public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
	{
		private ScaleListener()
		{
		}
		
		/**
		 * getScaleFactor is relative to the previous scale event, and scaleTo stores each result
		 * as the new snapshot, so successive factors compound.
		 */
		@Override
		public boolean onScale(ScaleGestureDetector detector)
		{
			float scale = detector.getScaleFactor();
			scaleTo(scale, mFocusX, mFocusY);

			return true;
		}
		
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector)
		{
			boolean ret = super.onScaleBegin(detector);

			// Turning off mScrollable makes onScroll ignore moves until the next onDown.
			mScrollable = false;
			mScaleBegin = true;
			mFocusX = detector.getFocusX();
			mFocusY = detector.getFocusY();
			
			return ret;
		}
		
		@Override
		public void onScaleEnd(ScaleGestureDetector detector)
		{
			super.onScaleEnd(detector);

			mScaleBegin = false;
		}
	}
	
	/**
	 * Draw order is list order, so later objects appear on top; hit tests walk the list from the
	 * end for that reason.
	 */
	private List<ScaleObject> mObjList;
	/**
	 * Mirrors mApply's translation after every move and scale; taps replace it with a new
	 * instance, so a reference held by a listener keeps the values from its own tap.
	 */
	private ScrollInfo        mInfo  = new ScrollInfo();
	
	/**
	 * Carries gesture flags, zoom limits, screen size and drag limits across state saves; mApply,
	 * mSaved and the objects are not part of it.
	 */
	public static class SavedState extends BaseSavedState
	{
		public boolean mScaleBegin;
		public boolean mScrollable;
		
		public float focusX;
		public float focusY;
		
		public float  mMaxScale;
		public float  mMinScale;
		
		public int mScreenWidth ; 
		public int mScreenHeight; 
		public float mLimitDragDistanceWidth;
		public float mLimitDragDistanceHeight;
		
		public SavedState(Parcelable state)
		{
			super(state);
		}
		
		private SavedState(Parcel in)
		{
			super(in);
			
			// Reads fields in exactly the order writeToParcel writes them; a new field has to be
			// added at the same place in both.
			boolean[] data = new boolean[2];
			in.readBooleanArray(data);
			mScaleBegin  = data[0];
			mScrollable  = data[1];
			
			focusX = in.readFloat();
			focusY = in.readFloat();

			mMaxScale = in.readFloat();
			mMinScale = in.readFloat();
			
			mScreenWidth = in.readInt();
			mScreenHeight = in.readInt();
			mLimitDragDistanceWidth = in.readFloat();
			mLimitDragDistanceHeight = in.readFloat();
		}

		@Override
		public void writeToParcel(Parcel out, int flags)
		{
			super.writeToParcel(out, flags);
			
			out.writeBooleanArray(new boolean[]{ mScaleBegin, mScrollable });
			
			out.writeFloat(focusX);
			out.writeFloat(focusY);
			out.writeFloat(mMaxScale);
			out.writeFloat(mMinScale);
			out.writeInt(mScreenWidth);
			out.writeInt(mScreenHeight);
			out.writeFloat(mLimitDragDistanceWidth);
			out.writeFloat(mLimitDragDistanceHeight);
		}
		
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>()
		{
			public SavedState createFromParcel(Parcel in) { return new SavedState(in); }
			public SavedState[] newArray(int size) { return new SavedState[size]; }
		};
	}
	
	public class GestureListener extends GestureDetector.SimpleOnGestureListener
	{
		private GestureListener()
		{
		}
		
		@Override
		public boolean onDoubleTapEvent(MotionEvent e)
		{
			return super.onDoubleTapEvent(e);
		}

		/**
		 * Snapshots mApply so each onScroll can apply the total move since this down to that
		 * snapshot. Returning false makes the GestureDetector report the down as unconsumed, so
		 * onTouchEvent also passes it to the ScaleGestureDetector.
		 */
		@Override
		public boolean onDown(MotionEvent e)
		{
			mScrollable = true;
			store();
			return false;
		}

		/**
		 * Consumes flings without any momentum scroll.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e)
		{
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			// Any scroll ends the pressed highlight set on ACTION_DOWN.
			for(int i=0;i<mObjList.size();i++){
				mObjList.get(i).setFilter(false);
			}
			
			postInvalidate();
			
			if(mScrollable == false)
				return false;
			
			// e1 is the down event, so this is the total offset since the down, applied to the
			// snapshot rather than added step by step. Example: down at x 300 and now at 250 give
			// x = 50 and a move of -50.
			float x = (e1.getX() - e2.getX());
			float y = (e1.getY() - e2.getY());
			
			moveTo(-x, -y);
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e)
		{
		}

		@Override
		public boolean onDoubleTap(MotionEvent e)
		{
			// Moves toward a zoom limit, since scaleTo clamps the factor. With limits 0.5 to 2 at
			// scale 1, the factor 10 lands on 2; at 2, the factor 0.1 is clamped to 0.25 and lands
			// on 0.5. The test uses exact float equality with mMaxScale.
			if(getCurrentScale() == getMaxZoom())
				scaleTo(1/10f, e.getX(), e.getY());
			else
				scaleTo(10f, e.getX(), e.getY());
			return true;
		}
		
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			return super.onSingleTapConfirmed(e);
		}

		/**
		 * Hit-tests clickable, visible objects from the topmost down. The first hit whose stamp
		 * name contains balloon_ is reported alone through onClick at once. Other hits are
		 * collected: one goes to onClick, several go to onClickMulti, none gives onClick with
		 * NONE_OBJECT_CLICK. Hit objects need a stamp name, because contains is called on it.
		 */
		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{	
			for(int i=0;i<mObjList.size();i++){
				mObjList.get(i).setFilter(false);
			}
			
			ListIterator<ScaleObject> revitr    = mObjList.listIterator(mObjList.size());
			ScaleObject               object    = null;
			// qindex is decremented before each previous(), so it always equals the list index of
			// object.
			int                       qindex    = mObjList.size();
			boolean                   isClickAble = false;
			boolean                   isClick   = false;
			
			containsRectObjectList.clear();
			while(revitr.hasPrevious())
			{
				--qindex;
				object = revitr.previous();

				if(object.isClickable() == false)
					continue;
				
				RectF hitRect = object.getScaledBound();
				isClickAble = object.isVisible ? checkRectAreaIsTransparent(hitRect, e.getX(), e.getY(), object)
						 : false;
				
				if(isClickAble == true)
				{
					mHitRectangle = hitRect;
					
					if(object.getStampName().contains("balloon_"))
					{
						// Each hit gets a fresh ScrollInfo carrying the current offset, so
						// collected entries do not share another object's tag and stamp name.
						ScrollInfo temp = mInfo;
						mInfo = new ScrollInfo();
						mInfo.setOffsetX(temp.getOffsetX());
						mInfo.setOffsetY(temp.getOffsetY());
						mInfo.setObject(object.getTag());
						mInfo.setStampName(object.getStampName());
						
						if(mClickListener != null)
							mClickListener.onClick(qindex, mInfo, e);
						
						return false;
					}
					else
					{
						ScrollInfo temp = mInfo;
						mInfo = new ScrollInfo();
						mInfo.setOffsetX(temp.getOffsetX());
						mInfo.setOffsetY(temp.getOffsetY());
						mInfo.setObject(object.getTag());
						mInfo.setStampName(object.getStampName());
						
						containsRectObjectList.add(new DataObjMultiClick(qindex, mInfo));
						isClick = true;
					}
				}
			}
			
			if(mClickListener != null)
			{
				if(isClick)
				{
					if(containsRectObjectList.size() > 1)
						mClickListener.onClickMulti(containsRectObjectList, e);
					else
						mClickListener.onClick(containsRectObjectList.get(0).getQindex(), containsRectObjectList.get(0).getQinfo(), e);
				}
			}
			
			if(mClickListener != null && isClick == false)
				mClickListener.onClick(OnClickObjectListener.NONE_OBJECT_CLICK, mInfo, e);
			
			return false;
		}
	}
	
	/**
	 * Returns true when the point counts as opaque: it lies in hitRect and either the pixel under
	 * it is non-zero, or that pixel's row and column each hold a non-zero pixel. Screen offsets
	 * into hitRect are divided by the drawn scale to get bitmap coordinates; a point 60 px into a
	 * size-scaled bitmap at zoom 2 tests pixel 30. The object needs a bitmap.
	 */
	private boolean checkRectAreaIsTransparent(RectF hitRect, float x, float y, ScaleObject object)
	{
		boolean isClickAble = false;
		if(hitRect.contains(x, y) && !object.getAddedBitmap().isRecycled())
		{
			float w,h;
			float top = hitRect.top;
			float left = hitRect.left;
			w = x - left;
			h = y - top;				
			boolean isScaled = object.isScalable() || object.isRateScalable();
			// Rate-scaled objects are drawn at s + (1 - s) / mRate, as in getScaledBound.
			float scale = object.isScalable() ? getCurrentScale() : getScaleValueX() + (1 - getScaleValueX()) / object.mRate;
			w = isScaled ? w / scale : w;
			h = isScaled ? h / scale : h;
			
			int objectW = object.getAddedBitmap().getWidth();
			int objectH = object.getAddedBitmap().getHeight();
			
			// getPixel throws IllegalArgumentException for a coordinate outside the bitmap; the
			// catch below turns that into a miss.
			try
			{
				Bitmap bitmap = object.getAddedBitmap();
				int _w = (int)w;
				int _h = (int)h;
				
				if(bitmap.getPixel(_w, _h) != 0)
				{
					isClickAble = true;
				}
				else
				{
					// 투명한 픽셀이면 같은 행과 같은 열에 불투명한 픽셀이 모두 있는지 확인한다.
					boolean rowWhenAreaExistFlag = false;
					for(int relX = 0; relX < objectW; relX++)
					{
						if(object.getAddedBitmap().getPixel(relX, _h) != 0)
						{
							rowWhenAreaExistFlag = true;
							break;
						}
					}
					
					boolean colWhenAreaExistFlag = false;
					for(int relY = 0; relY < objectH; relY++)
					{
						if(object.getAddedBitmap().getPixel(_w, relY) != 0)
						{
							colWhenAreaExistFlag = true;
							break;
						}
					}
					
					isClickAble = rowWhenAreaExistFlag && colWhenAreaExistFlag;
					
				}
			}
			catch(IllegalArgumentException ile)
			{
			}
		}
		
		return isClickAble;
	}
	
	/**
	 * Set only by the first onSizeChanged and by state restore.
	 */
	private int       mScreenWidth;
	private int       mScreenHeight; 
	/**
	 * Union of include bounds in screen coordinates, after mApply; its size compared with the
	 * screen gives the drag limits.
	 */
	private RectF     mBoundRect           = new RectF(0, 0, 0, 0);
	/**
	 * Union of include bounds in content coordinates, before mApply; the fit modes divide the
	 * screen size by its size.
	 */
	private RectF     mOriginalBoundRect   = new RectF(0, 0, 0, 0);
	private float     mMaxScale            = 1f;
	private float     mNonFitScale         = 0.7f;
	/**
	 * Lower zoom limit; the fit mode replaces it on the first layout.
	 */
	private float     mMinScale            = 1e-10f;
	private float     mCurrentScale        = 1f;
	private boolean   mScrollable          = false;
	/**
	 * Content-to-screen transform shared by every object: its scale comes from pinches and zoom
	 * calls, its translation from drags and centring.
	 */
	private Matrix 	  mApply               = new Matrix();
	/**
	 * Snapshot of mApply, taken on each down and after each scale or centring; moveTo and scaleTo
	 * start from it.
	 */
	private Matrix 	  mSaved               = new Matrix();
	
	private int       mFitMode             = FIT_NONE;
	/**
	 * Lets only the first onSizeChanged initialise; later size changes keep the zoom and offset.
	 */
	private boolean   mOnSizeChangedAllowFitMode = true;
	private Paint     mPaint               = new Paint();

	/**
	 * Focus point for resetScale, set through setMapCenter.
	 */
	private int mapCenterX;

	private int mapCenterY;
	
	/**
	 * Translates the snapshot by (x, y), clamped so the offset stays in [-limit, 0] on each axis,
	 * with no move on an axis whose limit is zero. Example: limit 200, snapshot x -150 and request
	 * -100 give -250, clamped to a move of -50 that ends at -200. The result is not stored, so the
	 * next call starts from the same snapshot.
	 */
	private void moveTo(float x, float y)
	{
		restore();
		
		float curX = getPositionValues()[0];
		float curY = getPositionValues()[1];
		
		if(-mLimitDragDistanceWidth > curX + x)	x = -(mLimitDragDistanceWidth + curX);
		if(0 < curX + x)
			x = -curX;
		
		x = mLimitDragDistanceWidth == 0 ? 0 : x;
		
		if(-mLimitDragDistanceHeight > curY + y) y = -(mLimitDragDistanceHeight + curY);
		if(0 < curY + y)
			y = -curY;

		y = mLimitDragDistanceHeight == 0 ? 0 : y;

		postTranslate(x, y);
		
		float[] positionValues = getPositionValues();
		mInfo.mOffsetX = positionValues[0];
		mInfo.mOffsetY = positionValues[1];
		
		invalidate();
	}
	
	public void moveToCenter(float x, float y)
	{
		moveToCenter(new float[]{x, y});
	}
	
	private void moveToCenter(float[] oriPts)
	{
		// moveTo starts from the snapshot mSaved, so the point is measured there too.
		mSaved.mapPoints(oriPts);
		// Example: screen width 1080 with the point mapped to x 900 gives a move of -360, bringing
		// it to x 540 if the drag limits allow.
		moveTo(mScreenWidth / 2 - oriPts[0], mScreenHeight / 2 - oriPts[1]);
		
		// Stores the result, so the next drag or centring starts from the centred position.
		store();
	}
	
	/**
	 * Takes its size from EXACTLY specs. An UNSPECIFIED spec passes its size through, because that
	 * mode's bits are zero. AT_MOST or any other mode yields 0.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		switch(MeasureSpec.getMode(heightMeasureSpec))
		{
			case MeasureSpec.UNSPECIFIED:
				break;
			
			case MeasureSpec.EXACTLY:
			{
				heightMeasureSpec = MeasureSpec.getSize(heightMeasureSpec);
				break;
			}

			case MeasureSpec.AT_MOST:
			default : heightMeasureSpec = 0;
		}
		
		switch(MeasureSpec.getMode(widthMeasureSpec))
		{
			case MeasureSpec.UNSPECIFIED:
				break;
			
			case MeasureSpec.EXACTLY:
			{
				widthMeasureSpec = MeasureSpec.getSize(widthMeasureSpec);
				break;
			}
			
			case MeasureSpec.AT_MOST:
			default : widthMeasureSpec = 0;
		}
		
		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * Initialises on the first call only: records the screen size, resets mApply and mSaved, takes
	 * the bounds from the current objects and sets the minimum zoom by fit mode. Objects added
	 * later enter the bounds only when setBounds runs again, for example through resetDragRange or
	 * updateImage.
	 */
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		Log.d("kj", "onSizeChanged : " + mOnSizeChangedAllowFitMode );
		if(mOnSizeChangedAllowFitMode)
		{
			mOnSizeChangedAllowFitMode = false;
			
			mScreenWidth = w;
			mScreenHeight = h;
			
			initialize();
			setBounds();
			
			if(mFitMode == FIT_OUTSIDE) {
				fitOutside();
			}
			else if(mFitMode == FIT_INSIDE) {
				fitInside();
			}
			else if(mFitMode == FIT_NONE) {
				fitNone(mNonFitScale);
			}
		}
	}

	/**
	 * Recomputes both bound rects and the drag limits from the objects' current include bounds and
	 * mApply, without moving the content.
	 */
	public void resetDragRange() {
		setBounds();
		recalculateScaleBound();
		resetHorizontalDragDistance();
		resetVerticalDragDistance();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean result = false;
		
		int flags = event.getAction();
		// For multi-touch events the pointer index comes from the action bits; with one pointer,
		// the id of pointer 0 is used.
		int cp = (flags & MotionEvent.ACTION_POINTER_ID_MASK);
		int pi = cp >> MotionEvent.ACTION_POINTER_ID_SHIFT;
		pi = (event.getPointerCount() > 1) ? pi : event.getPointerId(0);

		// 세 번째 이후의 포인터는 무시한다.
		if(pi >= 2)
		{
			return true;
		}
		
		// A second finger or the lift ends any pressed highlight; ACTION_UP is compared with the
		// full action, so only the last finger's lift matches.
		if(event.getPointerCount() == 2 || event.getAction() == MotionEvent.ACTION_UP)
		{
			for(int i=0;i<mObjList.size();i++){
				mObjList.get(i).setFilter(false);
			}
			postInvalidate();
		}
		else if(event.getAction() == MotionEvent.ACTION_DOWN) {
			
			// On a down, every clickable, visible object under the finger is highlighted, not only
			// the topmost, and mHitRectangle ends as the lowest of them; the highlight is set only
			// when a listener is registered.
			RectF hitRect = null;
			ListIterator<ScaleObject> revitr    = mObjList.listIterator(mObjList.size());
			ScaleObject               object    = null;
			int                       qindex    = mObjList.size();
			boolean                   isClick = false;
			
			while(revitr.hasPrevious())
			{
				--qindex;
				object = revitr.previous();

				if(object.isClickable() == false)
					continue;
				
				hitRect = object.getScaledBound();
				isClick = object.isVisible && checkRectAreaIsTransparent(hitRect, event.getX(), event.getY(), object);
				
				if(isClick == true)
				{
					mHitRectangle = hitRect;
					mInfo.setObject(object.getTag());
					if(mClickListener != null)
					{
						mObjList.get(qindex).setFilter(true);
					}
				}
			}
		}
		
		postInvalidate();
		
		// During a pinch the GestureDetector gets no events; otherwise it is tried first, and the
		// ScaleGestureDetector gets the event only when the GestureDetector does not consume it.
		if(mScaleBegin == false)
			result = mGestureDetector.onTouchEvent(event);
		
		if(result)
			return result;
		
		return result = mScaleGestureDetector.onTouchEvent(event);
	}

	/**
	 * Returns the raw difference, which is negative when the bound is shorter than the screen,
	 * while the stored limit is clamped to zero.
	 */
	private float resetVerticalDragDistance()
	{
		float diffHeight = getDifferenceInHeight();
		mLimitDragDistanceHeight = diffHeight <= 0 ? 0 : diffHeight;
		return diffHeight;
	}

	private void resetHorizontalDragDistance()
	{
		float diffWidth = getDifferenceInWidth();
		mLimitDragDistanceWidth = diffWidth <= 0 ? 0 : diffWidth;
	}

	private float getFitValue(final int i) {
		return 0;
	}
	
	/**
	 * Index 0 of the Matrix values is MSCALE_X; with uniform scale and no rotation in mApply, it
	 * is the current zoom.
	 */
	private float getScaleValueX()
	{
		float[] values = new float[9];
		mApply.getValues(values);
		return values[0];
	}
	
	/**
	 * Indices 2 and 5 are MTRANS_X and MTRANS_Y, the content offset in screen pixels.
	 */
	private float[] getPositionValues()
	{
		float[] values = new float[9];
		mApply.getValues(values);
		return new float[]{values[2], values[5]};
	}
	
	private RectF getScaledBound(int index)
	{
		return mObjList.get(index).getScaledBound();
	}
	
	private RectF getNoScaledBound(int index)
	{
		return mObjList.get(index).getIntrinsicScaleBound();
	}

	private RectF mHitRectangle = new RectF();
	/**
	 * Each object builds its own matrix from mApply at draw time, so changing mApply and
	 * invalidating is enough to move or zoom them all.
	 */
	@Override
	public void onDraw(Canvas canvas)
	{
		Paint debugPaint = new Paint();
		debugPaint.setStyle(Paint.Style.STROKE);
		debugPaint.setStrokeWidth(2.0f);
		
		canvas.drawColor(0x00000000);
		for(ScaleObject obj : mObjList)
		{
			obj.drawObject(canvas);
		}
		
		if(mDebugState[4])
		{
			debugPaint.setColor(0xFF0000FF);
			canvas.drawRect(mHitRectangle, debugPaint);
		}
		
		if(mDebugState[6])
		{
			debugPaint.setColor(Color.GREEN);
			canvas.drawRect(canvas.getClipBounds(), debugPaint);
		}
	}

	/**
	 * List.get throws IndexOutOfBoundsException for an index outside the list; the null check only
	 * covers a null element. The change takes effect in the bounds at the next setBounds or scale.
	 */
	public void setIncludeBound(int index, boolean isInclude)
	{
		ScaleObject obj = mObjList.get(index);
		if(obj == null)
			return;
		
		obj.setIncludeBound(isInclude);
	}
	
	public void setPointToCenter(int index, boolean isCenter)
	{
		ScaleObject obj = mObjList.get(index);
		if(obj == null)
			return;
		
		obj.setPointToCenter(isCenter);
	}
	
	public void setClickable(int index, boolean isClickable)
	{
		ScaleObject obj = mObjList.get(index);
		if(obj == null)
			return;
		
		obj.setClickable(isClickable);
	}
	
	/**
	 * Invalidates so drawObject starts the animation; its later frames keep invalidating
	 * themselves.
	 */
	public void setAnimation(int index, Animation animation)
	{
		ScaleObject obj = mObjList.get(index);
		if(obj == null)
			return;
		
		obj.setAnimation(animation);
		postInvalidate();
	}
	
	public void clearAnimation(int index)
	{
		ScaleObject obj = mObjList.get(index);
		if(obj == null)
			return;
		
		obj.clearAnimation();
	}
	
	public void setVisible(int index, boolean visible)
	{
		ScaleObject obj = mObjList.get(index);
		if(obj == null)
			return;
		
		obj.setVisible(visible);
	}
	
	/**
	 * Returns the live list, so changes to it change what is drawn and hit-tested.
	 */
	public List<ScaleObject> getScaleObject()
	{
		return mObjList;
	}
	
	@Override
	public void setTag(int index, Object object)
	{
		// A resource id (package byte 2 or above) is View's own keyed tag, not an object index.
		if((index >>> 24) >= 2)
		{
			super.setTag(index, object);
			return;
		}
		// Any other value is taken as an object index.
		ScaleObject obj = mObjList.get(index);
		if(obj == null)
			return;
		
		obj.setTag(object);

	}

	public float getOffsetX(){
		return mInfo.mOffsetX;
	}
	
	public float getOffsetY(){
		return mInfo.mOffsetY;
	}
	
	public void setStampName(int index, String stampName){
		mObjList.get(index).stampName  = stampName;
	}
	
	public String getStampName(int index){
		return mObjList.get(index).getStampName();
	}
	
	/**
	 * scaleTo keeps this equal to the matrix scale; the fit modes and setCurrentZoom set it
	 * directly.
	 */
	public float getCurrentScale(){
		return mCurrentScale;
	}
	
	public float getMaxZoom(){
		return mMaxScale;
	}
	
	public float getMinZoom(){
		return mMinScale;
	}

	public void enableDebugMode()
	{
		for(int i=0;i<DEBUG_LEVEL;i++)
			mDebugState[i] = true;
	}
	
	public void disableDebugMode()
	{
		for(int i=0;i<DEBUG_LEVEL;i++)
			mDebugState[i] = false;
	}
	
	/**
	 * Indices outside 0 to DEBUG_LEVEL - 1 are ignored.
	 */
	public void setDetailDebugLevel(int index, boolean enable)
	{
		if(index < DEBUG_LEVEL && index >= 0)
			mDebugState[index] = enable;
	}
	
	/**
	 * Splits keys the same way setTag does.
	 */
	@Override
	public Object getTag(int position)
	{
		if((position >>> 24) >= 2)
			return super.getTag(position);
		ScaleObject obj = mObjList.get(position);
		if(obj == null)
			return null;
		
		return obj.getTag();
	}

	/**
	 * Declared after the constructors, but field initialisers run before any constructor body, so
	 * the array exists when init runs.
	 */
	private boolean[] mDebugState = new boolean[DEBUG_LEVEL];
	
	public ScrollableView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	public ScrollableView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public ScrollableView(Context context)
	{
		super(context);
		init();
	}

	/**
	 * Runs from every constructor; the detectors get instances of the inner listener classes,
	 * which act on this view's fields.
	 */
	private void init()
	{
		for(int i=0;i<DEBUG_LEVEL;i++)mDebugState[i] = false;
		
		mScaleGestureDetector = new ScaleGestureDetector(getContext(), new ScaleListener() );
		mGestureDetector = new GestureDetector(getContext(), new GestureListener());
		
		mObjList = new ArrayList<ScaleObject>();
		containsRectObjectList = new ArrayList<DataObjMultiClick>();
	}

	private void initialize()
	{
		mApply.reset();
		mSaved.reset();
	}
	
	/**
	 * Unlike setBounds, the union starts from the first include bound instead of the empty rect at
	 * (0, 0), so the origin is not forced into it; mOriginalBoundRect is left unchanged.
	 */
	private RectF recalculateScaleBound()
	{
		RectF bound = null;
		
		for(ScaleObject obj : mObjList)
		{
			RectF objBound = obj.getIncludeBound();
			if(bound == null && objBound != null)
				bound = new RectF(objBound);
			if(objBound == null)
				continue;
			union(bound, objBound);
		}
		
		// With no include bound the bound is empty, as setBounds leaves it.
		mBoundRect = bound == null ? new RectF() : bound;
		
		return new RectF(mBoundRect);
	}
	
	/**
	 * Both unions start from the empty rect at (0, 0), so they always reach the origin: an object
	 * at (100, 100) sized 50 x 50 gives (0, 0, 150, 150).
	 */
	private void setBounds()
	{
		mBoundRect = new RectF();
		mOriginalBoundRect = new RectF();
		for(ScaleObject obj : mObjList)
		{
			union(mBoundRect, obj.getIncludeBound());
			union(mOriginalBoundRect, obj.getIncludeIntrinsicScaleBound());
		}
	}
	
	///////////////////////////////////////////////////////////////
	// operation
	///////////////////////////////////////////////////////////////
	public void pointToCenter(int index)
	{
		// The clone keeps moveToCenter, which maps the array in place, from moving the object's
		// own point.
		ScaleObject obj = mObjList.get(index);
		if(obj == null)
			return;
		
		moveToCenter(obj.mOriPts.clone());
	}
	
	/**
	 * Takes effect at the next draw, which this method does not request.
	 */
	public void updateImage(int index, float rotate)
	{
		mObjList.get(index).setDegrees(rotate);
	}
	
	/**
	 * setBitmap rebuilds the object's size; setBounds then refreshes both bound rects, but the
	 * drag limits keep their values.
	 */
	public void updateImage(int index, Bitmap image)
	{
		mObjList.get(index).setBitmap(image);
		setBounds();
	}
	
	/**
	 * Places toIndex at fromIndex's point, shifted right by addWidth plus half of fromIndex's
	 * bitmap width and down by addTop, then re-anchors it for the current zoom. Both objects need
	 * bitmaps; the half width uses integer division.
	 */
	public void updatePosition(int toIndex, int fromIndex, float addWidth, float addTop)
	{
		float plusx = mObjList.get(fromIndex).mBitmap.getWidth()/2;
		mObjList.get(toIndex).setPoint(mObjList.get(fromIndex).getX() + addWidth + plusx, mObjList.get(fromIndex).getY() + addTop);
		mObjList.get(toIndex).setTmpPoint();
		resetPoint(mObjList.get(toIndex));
		
		postInvalidate();
	}
	
	/**
	 * Moves the point back by (x, y) and on by half the bitmap size, then re-anchors it for the
	 * current zoom.
	 */
	public void updatePosition(int index, float x, float y, boolean flag)
	{
		float xx = mObjList.get(index).mBitmap.getWidth()/2;
		float yy = mObjList.get(index).mBitmap.getHeight()/2;
		mObjList.get(index).setPoint(mObjList.get(index).getX() - (x) + xx, mObjList.get(index).getY() - y + yy);
		mObjList.get(index).setTmpPoint();
		resetPoint(mObjList.get(index));
		
		postInvalidate();
	}
	
	/**
	 * Turns the anchor mTmpPts into the point an own-size bitmap needs so that its centre
	 * (pointIsCenter) or bottom centre sits where a bitmap scaled by mCurrentScale at the anchor
	 * would have it. Example: s = 2, anchor (10, 20), 100 x 60 bitmap: x = 10 - 25 + 50 = 35; y =
	 * 20 - 15 + 30 = 35 centred, or 20 - 30 + 60 = 50 bottom-anchored.
	 */
	private void resetPoint(ScaleObject object){
		if(object.pointIsCenter){
			object.setPoint(object.mTmpPts[0] - (1 / mCurrentScale) 
					* object.mBitmap.getWidth() / 2 + object.mBitmap.getWidth() / 2, 
					object.mTmpPts[1] - (1 / mCurrentScale) 
					* object.mBitmap.getHeight() / 2 + object.mBitmap.getHeight() / 2);
		}
		else{
			object.setPoint(object.mTmpPts[0] - (1 / mCurrentScale) 
					* object.mBitmap.getWidth() / 2 + object.mBitmap.getWidth() / 2, 
					object.mTmpPts[1] - (1 / mCurrentScale) 
					* object.mBitmap.getHeight() + object.mBitmap.getHeight());
		}
	}
	
	/**
	 * (x, y) becomes the anchor before re-anchoring.
	 */
	public void updatePosition(int index, float x, float y)
	{
		mObjList.get(index).setPoint(x, y);
		mObjList.get(index).setTmpPoint();
		resetPoint(mObjList.get(index));
		
		postInvalidate();
	}
	
	/**
	 * (startX, startY) becomes the point and rate the rate of the new object.
	 */
	public void addRateScaleObject(Bitmap b, float startX, float startY, float rate) {
		addScaleObject(b, new PointF(startX, startY), rate, false, true);
	}
	
	public void addScaleObject(Bitmap b, PointF point, float rate, boolean scalable, boolean scaleRate) {
		ScaleObject scaleObject = new ScaleObject(b, rate, scalable, scaleRate);
		scaleObject.setPoint(point.x, point.y);
		scaleObject.setTmpPoint();
		// New objects go on top; the bound rects and drag limits stay as they are until
		// recomputed, for example by resetDragRange.
		mObjList.add(scaleObject);
	}
	
	public void addScaleNonBitmapObject(int x, int y, int width, int height, boolean scalable, boolean isRate)
	{
		addScaleObject(x, y, width, height, scalable, isRate);
	}
	
	public void addScaleObject(int x, int y, int bitmapWidth, int bitmapHeight, boolean scalable, boolean isRate)
	{
		// mBitmap stays null, so drawObject skips the object; only its size and point count, for
		// example in the bounds.
		ScaleObject scaleObject = new ScaleObject(bitmapWidth, bitmapHeight, scalable, isRate);
		scaleObject.setPoint(x, y);
		scaleObject.setTmpPoint();
		mObjList.add(scaleObject);
	}
	
	public void addScaleObject(Bitmap b, PointF point, boolean scalable)
	{
		ScaleObject scaleObject = new ScaleObject(b, scalable, false);
		scaleObject.setPoint(point.x, point.y);
		scaleObject.setTmpPoint();
		mObjList.add(scaleObject);
	}
	
	public void addScaleObject(Bitmap b, float x, float y, boolean scalable)
	{
		addScaleObject(b, new PointF(x, y), scalable);
	}
	
	public void addScaleCenterObject(Bitmap b, float startX, float startY, boolean scalable)
	{
		// (startX, startY) becomes the bitmap centre: the point is moved back by half the bitmap
		// size, in whole pixels.
		addScaleObject(b, new PointF(startX - b.getWidth()/2, startY - b.getHeight()/2), scalable);
	}
	
	public void addScaleObject(Bitmap b)
	{
		addScaleObject(b, true);
	}
	
	public void addScaleObject(Bitmap b, boolean scalable)
	{
		// The point stays at (0, 0).
		ScaleObject scaleObject = new ScaleObject(b, scalable, false);		
		mObjList.add(scaleObject);
	}
	
	public void addScaleObject(Bitmap b, PointF point, boolean scalable, float width, float top)
	{
		ScaleObject scaleObject = new ScaleObject(b, scalable, false);
		scaleObject.setPoint(point.x, point.y);
		scaleObject.setTmpPoint();
		mObjList.add(scaleObject);
	}
	
	// 좌표값을 넣어줬을때 그 좌표 - center 먼저 값을 구하고 그 좌표를 z방향으로 확장한다. 
	// 그다음 map은 z값이 적용된 값으로 offset을 조정해주는 방식이다.
	public void setCurrentZoom(float scale, float x, float y)
	{
		// scaleTo overwrites mCurrentScale from the matrix at its end. Example: matrix scale 2 and
		// a requested zoom of 3 give a factor of 1.5 about (x, y).
		mCurrentScale = scale;
		limitScaleRange();
		// scaleTo takes a factor; the requested zoom is absolute.
		scaleTo(scale / getScaleValueX(), x, y);
	}
	/*
	 * 화면에 맞추지 않고 스크린상의 적정 배율을 기본으로 초기화 할 수 있다.
	 */
	public void fitNone(float nonFitScale) {
		// The larger of the two screen-to-content ratios is the zoom at which the content covers
		// the screen on both axes; it becomes the lower limit. mCurrentScale is set, but mApply is
		// not changed here. An empty bound makes the float division give Infinity or NaN.
		this.mMinScale = Math.max((float) mScreenWidth / mOriginalBoundRect.width(), (float) mScreenHeight / mOriginalBoundRect.height());
		this.limitScaleRange();
		mCurrentScale = nonFitScale;
	}
	
	/**
	 * 화면에 축척을 화면을 가득 채우게 맞춘다.
	 */
	public void fitOutside() {
		this.mMinScale = Math.max((float) mScreenWidth / mOriginalBoundRect.width(), (float) mScreenHeight / mOriginalBoundRect.height());
		this.limitScaleRange();
		mCurrentScale = mMinScale;
	}
	
	/**
	 * 화면 끝에 축척을 화면에 꽉차게 맞춘다(화면 안에 가능한 최대 축척).
	 */
	public void fitInside() {
		// The smaller ratio fits the whole content inside the screen. Example: a 1080 x 1920
		// screen and 2000 x 3000 content give 0.54 and 0.64, so fitInside uses 0.54 and fitOutside
		// uses 0.64.
		mMinScale = Math.min((float) mScreenWidth / mOriginalBoundRect.width(), (float) mScreenHeight / mOriginalBoundRect.height());
		this.limitScaleRange();
		mCurrentScale = mMinScale;
	}

	private void limitScaleRange()
	{
		// Raising the maximum first means the range is never inverted when mCurrentScale is
		// clamped into it.
		if(mMaxScale < mMinScale)
			mMaxScale = mMinScale;
		if(mCurrentScale < mMinScale)
			mCurrentScale = mMinScale;
		if(mCurrentScale > mMaxScale)
			mCurrentScale = mMaxScale;
	}
	
	public void setNonFitScale(final float scale) {
		this.mNonFitScale = scale;
	}
	
	/**
	 * Scales by a factor about (x, y), clamped so the matrix scale stays within [mMinScale,
	 * mMaxScale]; at scale 1 with max 3, a factor of 4 becomes 3. It then re-anchors own-size
	 * objects, rebuilds mBoundRect and the drag limits, pulls the offset back inside the limits,
	 * and stores the result as the new snapshot.
	 */
	private void scaleTo(float scale, float x, float y)
	{
		float scaleValueX = getScaleValueX();
		float scaledValue = scaleValueX * scale;
		if(scaledValue > mMaxScale){
			scale = mMaxScale / scaleValueX;
		}
		if(scaledValue < mMinScale){
			scale = mMinScale / scaleValueX;
		}

		
		restore();
		postScale(scale, scale, x, y);
		mCurrentScale = getScaleValueX();
		
		// Starts at 1, so the object at index 0 is not re-anchored.
		for(int i=1;i<mObjList.size();i++)
		{
			if(!mObjList.get(i).mSizeScale)
			{
				resetPoint(mObjList.get(i));
			}
		}
		
		recalculateScaleBound();
		
		float diffWidth = getDifferenceInWidth();
		float diffHeight = getDifferenceInHeight();
		
		resetHorizontalDragDistance();
		resetVerticalDragDistance();
		
		float[] positionValues = getPositionValues();
		float resultX = 0;
		float resultY = 0;
		
		// resultX is how far the offset lies outside [-limit, 0]; translating by its negative
		// brings it back.
		if(-mLimitDragDistanceWidth > positionValues[0])
			resultX = mLimitDragDistanceWidth + positionValues[0];
		if(0 < positionValues[0])
			resultX = positionValues[0];
		if(-mLimitDragDistanceHeight > positionValues[1])
			resultY = mLimitDragDistanceHeight + positionValues[1];
		if(0 < positionValues[1])
			resultY = positionValues[1];
		
		// Content narrower than the screen is centred by half the gap. Example: bound width 800 on
		// a 1080 screen, limit 0 and offset 50 give resultX = 50 - 140 = -90, so the offset
		// becomes 140.
		if(diffWidth < 0)
			resultX -= Math.abs(diffWidth / 2);
		if(diffHeight < 0)
			resultY -= Math.abs(diffHeight / 2);
		
		postTranslate(-resultX, -resultY);
		
		positionValues = getPositionValues();
		mInfo.mOffsetX = positionValues[0];
		mInfo.mOffsetY = positionValues[1];
		
		store();
		invalidate();
	}
	
	/**
	 * Positive when the content is wider than the screen; that excess is how far it can be
	 * dragged.
	 */
	private float getDifferenceInWidth() {
		return mBoundRect.width() - mScreenWidth;
	}
	
	private float getDifferenceInHeight() {
		return mBoundRect.height() - mScreenHeight;
	}
	
	private void postScale(float sx, float sy, float px, float py)
	{
		mApply.postScale(sx, sy, px, py);
	}
	
	private void postTranslate(float x, float y)
	{
		mApply.postTranslate(x, y);
	}
	
	/**
	 * Grows to so that it covers from; a null on either side leaves to unchanged.
	 */
	private final void union(RectF to, RectF from)
	{
		if(to == null || from == null) 
			return;
		
		to.set(Math.min(from.left, to.left)
				, Math.min(from.top, to.top)
				, Math.max(from.right, to.right)
				, Math.max(from.bottom, to.bottom));
	}
	
	private void restore()
	{
		mApply.set(mSaved);
	}
	
	private void store()
	{
		mSaved.set(mApply);
	}
	
	public ScrollInfo getScrollInfo()
	{
		return mInfo;
	}
	
	public void setClickListener(OnClickObjectListener listener)
	{
		mClickListener = listener;
	}
	
	public void setAntiAlias(boolean antialias)
	{
		mPaint.setAntiAlias(antialias);
	}
	
	public void setFilterBitmap(boolean filterBitmap)
	{
		mPaint.setFilterBitmap(filterBitmap);
	}
	
	public void setDither(boolean dither)
	{
		mPaint.setDither(dither);
	}
	
	@Override
	public void onRestoreInstanceState(Parcelable state)
	{
		if(state instanceof SavedState== false)
		{
			super.onRestoreInstanceState(state);
			return;
		}
		
		SavedState savedState = (SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());
		
		mScaleBegin = savedState.mScaleBegin;
		mFocusX = savedState.focusX;
		mFocusY = savedState.focusY;
		
		mMaxScale = savedState.mMaxScale;
		mMinScale = savedState.mMinScale;
		
		mScrollable = savedState.mScrollable;
		mScreenWidth = savedState.mScreenWidth;
		mScreenHeight = savedState.mScreenHeight;
		mLimitDragDistanceWidth = savedState.mLimitDragDistanceWidth;
		mLimitDragDistanceHeight = savedState.mLimitDragDistanceHeight;
	}
	
	@Override
	public Parcelable onSaveInstanceState()
	{
		Parcelable state = super.onSaveInstanceState();
		SavedState savedState = new SavedState(state);
		
		savedState.mScaleBegin = mScaleBegin;
		savedState.focusX = mFocusX;
		savedState.focusY = mFocusY;
		
		savedState.mMaxScale = mMaxScale;
		savedState.mMinScale = mMinScale;
		
		savedState.mScrollable = mScrollable;
		savedState.mScreenWidth = mScreenWidth;
		savedState.mScreenHeight = mScreenHeight;
		savedState.mLimitDragDistanceWidth = mLimitDragDistanceWidth;
		savedState.mLimitDragDistanceHeight = mLimitDragDistanceHeight;
		
		return savedState;
	}

	/**
	 * Read only by the first onSizeChanged, so it has to be called before layout.
	 */
	public void startWithFitMode(int fitMode) {
		this.mFitMode = fitMode;
	}
	
	/**
	 * Zooms about the view's top-left corner.
	 */
	public void setCurrentZoom(float scale) {
		mCurrentScale = scale;
		limitScaleRange();
		scaleTo(scale / getScaleValueX(), 0, 0);
	}
	
	public void setMaxZoom(final float maxZoom) {
		if(mCurrentScale > maxZoom) {
			// The new maximum is stored at once, so the delayed scaleTo clamps against it. maxZoom is
			// applied as a factor to the matrix scale. Handler() needs a Looper on the calling
			// thread.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					scaleTo(maxZoom, mScreenWidth / 2, mScreenHeight / 2);
				}
			}, 300);
		}
		mMaxScale = maxZoom;
	}
	
	/**
	 * Mirrors setMaxZoom for the lower limit, with the same 300 ms delay and the same need for a
	 * Looper.
	 */
	public void setMinZoom(final float minZoom) {
		if(mCurrentScale < minZoom) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					scaleTo(minZoom, mScreenWidth / 2, mScreenHeight / 2);
				}
			}, 300);
		}
		mMinScale = minZoom;
	}

	/**
	 * Recycled bitmaps stay in the list; drawObject skips them.
	 */
	public void recycleAll() {
		for(ScaleObject obj : mObjList){
			Bitmap bitmap = obj.getAddedBitmap();
			if(bitmap!=null && !bitmap.isRecycled()){
				bitmap.recycle();
			}
		}
	}

	/**
	 * Resets the lower limit to the covering ratio, as fitNone does, then scales so the matrix
	 * zoom becomes the clamped mCurrentScale about the map centre.
	 */
	public void resetScale() {
		this.mMinScale = Math.max((float) mScreenWidth / mOriginalBoundRect.width(), (float) mScreenHeight / mOriginalBoundRect.height());
		this.limitScaleRange();
		scaleTo(mCurrentScale / getScaleValueX(), this.mapCenterX, this.mapCenterY);
	}
	
	public void setState(int index, boolean bool)
	{
		ScaleObject obj = mObjList.get(index);
		if(obj == null)
			return;
		
		obj.setState(bool);	
	}

	public void setMapCenter(int curX, int curY) {
		this.mapCenterX = curX;
		this.mapCenterY = curY;
	}

	/**
	 * True when the index lies in the list: with size 3, indices 0 to 2 give true and 3 gives
	 * false.
	 */
	public boolean exist(int deleteIndex) {
		if(deleteIndex < 0) return false;
		if(this.mObjList == null) return false;
		if(this.mObjList.size() == 0) return false;
		
		return this.mObjList.size()>=(deleteIndex+1);
	}

	/**
	 * Bitmaps are not recycled, and the bound rects and drag limits keep their values.
	 */
	public void removeAllScaleObject() {
		this.mObjList.clear();
	}
}
