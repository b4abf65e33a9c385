package net.bratalio.util.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Set;

@SuppressLint("UseSparseArrays")
/**
 * 이미지 들을 저장하기 위한 class 로서 singleton pattern 으로 설계됨.
 * <p> 지도용 이미지와 poi 이미지로 나누어 저장할수 있음. </p>
 */
public class BitmapManager {
	/**
	 * Created on the first call. The context from that call is kept, and later contexts are
	 * ignored.
	 */
	private static BitmapManager INSTANCE;
	/** 이미지 등록용 */
	private HashMap<Integer, Bitmap> mHashMap;
	/** POI 등록용 */
	private HashMap<Integer, Bitmap> mHashPOI;
	
	private Context mContext = null;

	private BitmapManager(Context context) {
		mContext = context;
		
		init();
	}

	public static BitmapManager getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new BitmapManager(context);
		}
		return INSTANCE;
	}

	private void init() {
		if (mHashMap == null) {
			mHashMap = new HashMap<Integer, Bitmap>();
		}
		if (mHashPOI == null) {
			mHashPOI = new HashMap<Integer, Bitmap>();
		}
	}

	/**
	 * POI 문서용 이미지를 가져온다.
	 * @param resId
	 *            리소스 ID
	 * @return 등록된 이미지
	 */
	public Bitmap getBitmap(int resId) {
		if (mHashPOI == null) {
			mHashPOI = new HashMap<Integer, Bitmap>();
		}
		// Null when nothing is registered under resId in the POI map. Map images are looked up
		// separately.
		return mHashPOI.get(resId);
	}

	/**
	 * 등록된 지도용 이미지를 가져옴.
	 * @param resId
	 *            이미지의 리소스 ID
	 * @return 등록된 이미지
	 */
	public Bitmap getMapBitmap(int resId) {
		if (mHashMap == null) {
			mHashMap = new HashMap<Integer, Bitmap>();
		}
		return mHashMap.get(resId);
	}

	/**
	 * Bitmap 에 대한 recycle 및 레퍼런스 제거
	 */
	public void recycleAllBitmap() {
		recycleBitmapMap();
		recycleBitmapPOI();
	}

	/**
	 * 지도용 Bitmap 에 대한 recycle 및 레퍼런스 제거
	 */
	public void recycleBitmapMap() {
		if (mHashMap != null) {
			Set<Integer> set = mHashMap.keySet();
			if (set != null) {
				for (int key : set) {
					Bitmap bitmap = mHashMap.get(key);
					// Null and already-recycled entries are skipped. Bitmaps handed out earlier
					// must not be drawn after this.
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
			}
			// Cleared only after the loop, because removing entries while iterating the key set
			// would throw ConcurrentModificationException.
			mHashMap.clear();
		}
	}

	/**
	 * poi 용 Bitmap 에 대한 recycle 및 레퍼런스 제거
	 */
	public void recycleBitmapPOI() {
		if (mHashPOI != null) {
			Set<Integer> set = mHashPOI.keySet();
			if (set != null) {
				for (int key : set) {
					Bitmap bitmap = mHashPOI.get(key);
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
			}
			mHashPOI.clear();
		}
	}

	/**
	 * POI 문서용 이미지를 등록 한다
	 * @param resId
	 *            리소스 ID
	 * @param bitmap
	 *            저장할 이미지
	 */
	public void setBitmap(int resId, Bitmap bitmap) {
		if (mHashPOI == null) {
			mHashPOI = new HashMap<Integer, Bitmap>();
		}
		// Registering an existing id drops the old bitmap without recycling it. The same id may
		// exist in both maps independently.
		mHashPOI.put(resId, bitmap);
	}

	/**
	 * 지도용 이미지를 등록 한다.
	 * @param resId
	 *            리소스 ID
	 * @param bitmap
	 *            저장할 이미지
	 */
	public void setMapBitmap(int resId, Bitmap bitmap) {
		if (mHashMap == null) {
			mHashMap = new HashMap<Integer, Bitmap>();
		}
		mHashMap.put(resId, bitmap);
	}
}
