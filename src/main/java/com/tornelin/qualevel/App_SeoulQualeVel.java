/*
 * Application subclass that holds app-wide state for all activities: place lists and lookup maps,
 * categories, routes, config, a page-name stack, caches, an audio player, the image loader and
 * analytics. Data arrives through setters that keep the caller's reference. Collection getters
 * return shallow copies, or null while a field is unset. onCreate only sets up analytics. An
 * activity must call buildImageLoaderConfiguration or its default variant, then initImageLoader,
 * before the image loader is ready.
 */
package com.tornelin.qualevel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.bratalio.audio.streamer.AudioStreamPlayer;

import androidx.multidex.MultiDex;
import android.app.Application;

import java.util.ArrayList;
import java.util.HashMap;

import v4.GalleryItem;
import v4.MainItem;
import v4.MainSection;
import v4.MapData;
import v4.StampGroup;
import v4.ZooItem;
import v4.RouteItem;
import v4.GalleryData;

public class App_SeoulQualeVel extends Application {
	/**
	 * These lists and maps stay null until their setters run, and their getters then return null.
	 */
	public ArrayList<ZooItem> placeList;
	public HashMap<String, RouteItem> placesByCode;
	public HashMap<String, ZooItem> placesByName;
	/**
	 * The two place caches and the detail cache are created in the constructor. The put and get
	 * methods on them therefore work before any loading happens.
	 */
	public HashMap<String, ZooItem> placeCache;
	public HashMap<String, ZooItem> recentPlaces;
	public HashMap<String, ArrayList<ZooItem>> placesByCategory;
	public HashMap<String, String> labelMap;
	public HashMap<String, ZooItem> exhibitMap;

	public ArrayList<MainItem> categories;
	public ArrayList<StampGroup> routeList;
	public MainSection config;
	public MapData userInfo;
	public GalleryData guide;

	/**
	 * Page names in visiting order, with the last entry as the current page; getPagePath joins
	 * them.
	 */
	public ArrayList<String> pageStack;
	public HashMap<String, GalleryItem> detailCache;

	public AudioStreamPlayer audioStreamPlayer;

	public ImageLoader imageLoader;
	public ImageLoaderConfiguration imageLoaderConfig;
	public DisplayImageOptions displayOptions;
	public FirebaseAnalytics firebaseAnalytics;

	public boolean initialized;

	public String mapsApiKey;

	/**
	 * Not assigned in this class, so it stays at Java's default of false unless written through
	 * the public field.
	 */
	public boolean stampEnabled;

	public App_SeoulQualeVel() {
		this.initialized = false;
		this.pageStack = new ArrayList<String>();
		// 30 is only an initial capacity hint; the maps still grow past 30 entries.
		this.placeCache = new HashMap<String, ZooItem>(30);
		this.recentPlaces = new HashMap<String, ZooItem>(30);
		this.detailCache = new HashMap<String, GalleryItem>();
		mapsApiKey = "YOUR_MAPS_API_KEY";
	}

	public boolean isInitialized() {
		return this.initialized;
	}

	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex is installed right after the base context is attached, so the rest of startup
		// can load classes kept outside the main dex file.
		MultiDex.install(this);
	}

	public void pushPage(String page) {
		this.pageStack.add(page);
	}

	/**
	 * The first entry is never removed. For example, [Home, Map] becomes [Home], while a one-entry
	 * or empty stack is left unchanged.
	 */
	public void popPage() {
		if (this.pageStack.size() > 1) {
			this.pageStack.remove(this.pageStack.size() - 1);
		}
	}

	/**
	 * On an empty stack this does nothing, so it never adds a page.
	 */
	public void replaceLastPage(String page) {
		if (this.pageStack.size() > 0) {
			this.pageStack.set(this.pageStack.size() - 1, page);
		}
	}

	/**
	 * Keeps only the first entry. Removing from the end keeps the remaining indices stable; for
	 * example, [Home, Map, Detail] loses index 2, then index 1, leaving [Home].
	 */
	public void trimPageStack() {
		if (this.pageStack.size() > 1) {
			for (int i = pageStack.size() - 1; i >= 1; i--) {
				this.pageStack.remove(i);
			}
		}
	}

	/**
	 * For example, [Home, Map] gives "Home  >  Map", with two spaces on each side of the arrow,
	 * and an empty stack gives "".
	 */
	public String getPagePath() {
		StringBuilder builder = new StringBuilder();
		String result = "";
		if (!this.pageStack.isEmpty()) {
			for (int i = 0; i < this.pageStack.size(); i++) {
				builder.append(this.pageStack.get(i));
				if (i < this.pageStack.size() - 1) {
					builder.append("  >  ");
				}
			}
			result = builder.toString();
		}

		return result;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The image loader is not set up here, because its configuration needs an activity's
		// display metrics.
		initAnalytics();
	}

	public ImageLoader initImageLoader(ImageLoaderConfiguration configuration) {
		this.imageLoader = ImageLoader.getInstance();
		this.imageLoader.init(configuration);
		return this.imageLoader;
	}

	/**
	 * Passes 0 as the drawable id for the loading, empty-URI and failure images.
	 */
	public ImageLoaderConfiguration buildDefaultImageLoaderConfiguration(Activity activity) {
		return buildImageLoaderConfiguration(activity, 0, 0, 0);
	}

	public ImageLoaderConfiguration buildImageLoaderConfiguration(Activity activity, int defaultDrawable, int emptyDrawable, int errorDrawable) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// The disk cache caps both width and height at the screen width. On a 1080-pixel-wide
		// screen, for example, cached images are held to at most 1080x1080, with no extra
		// processor. The built configuration, and the display options made along the way, are also
		// stored in fields.
		int maxImageSize = displayMetrics.widthPixels;
		this.imageLoaderConfig = new ImageLoaderConfiguration.Builder(activity).writeDebugLogs().defaultDisplayImageOptions(createDisplayOptions(defaultDrawable, emptyDrawable, errorDrawable)).diskCacheExtraOptions(maxImageSize, maxImageSize, null).build();
		return this.imageLoaderConfig;
	}

	public final DisplayImageOptions createDisplayOptions(int defaultDrawable, int emptyDrawable, int errorDrawable) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4 and has no alpha. A 1080x1080
		// bitmap then takes about 2.3 MB instead of about 4.7 MB. EXIF orientation is applied, and
		// images are cached both in memory and on disk.
		this.displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(defaultDrawable).showImageForEmptyUri(emptyDrawable).showImageOnFail(errorDrawable).decodingOptions(options).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		return this.displayOptions;
	}

	public final void initAnalytics() {
		this.firebaseAnalytics = FirebaseAnalytics.getInstance(this);
	}

	public FirebaseAnalytics getFirebaseAnalytics() {
		return this.firebaseAnalytics;
	}

	/**
	 * Returns a new map with the same entries, so adding or removing keys on the result leaves the
	 * stored map untouched. The ZooItem objects themselves are still shared.
	 */
	public HashMap<String, ZooItem> getRecentPlaces() {
		HashMap<String, ZooItem> rc = null;
		if (this.recentPlaces != null) {
			rc = new HashMap<String, ZooItem>();
			rc.putAll(this.recentPlaces);
		}
		return rc;
	}

	/**
	 * Looks up the stored map directly and returns null for an unknown code.
	 */
	public ZooItem getRecentPlace(String code) {
		return this.recentPlaces.get(code);
	}

	public HashMap<String, ZooItem> getPlaceCache() {
		HashMap<String, ZooItem> rc = null;
		if (this.placeCache != null) {
			rc = new HashMap<String, ZooItem>();
			rc.putAll(this.placeCache);
		}
		return rc;
	}

	public ZooItem getPlace(String code) {
		return this.placeCache.get(code);
	}

	public HashMap<String, RouteItem> getPlacesByCode() {
		HashMap<String, RouteItem> rc = null;
		if (this.placesByCode != null) {
			rc = new HashMap<String, RouteItem>();
			rc.putAll(this.placesByCode);
		}
		return rc;
	}

	/**
	 * Only the outer map is copied. The ArrayList values are the same objects as the stored ones,
	 * so editing a returned list changes the app's data.
	 */
	public HashMap<String, ArrayList<ZooItem>> getPlacesByCategory() {
		HashMap<String, ArrayList<ZooItem>> rc = null;
		if (this.placesByCategory != null) {
			rc = new HashMap<String, ArrayList<ZooItem>>();
			rc.putAll(this.placesByCategory);
		}
		return rc;
	}

	public HashMap<String, String> getLabelMap() {
		HashMap<String, String> rc = null;
		if (this.labelMap != null) {
			rc = new HashMap<String, String>();
			rc.putAll(this.labelMap);
		}
		return rc;
	}

	public HashMap<String, ZooItem> getExhibitMap() {
		HashMap<String, ZooItem> rc = null;
		if (this.exhibitMap != null) {
			rc = new HashMap<String, ZooItem>();
			rc.putAll(this.exhibitMap);
		}
		return rc;
	}

	public HashMap<String, ZooItem> getPlacesByName() {
		HashMap<String, ZooItem> rc = null;
		if (this.placesByName != null) {
			rc = new HashMap<String, ZooItem>();
			rc.putAll(this.placesByName);
		}
		return rc;
	}

	public ArrayList<ZooItem> getPlaceList() {
		ArrayList<ZooItem> rc = null;
		if (this.placeList != null) {
			rc = new ArrayList<ZooItem>();
			rc.addAll(this.placeList);
		}
		return rc;
	}

	public ArrayList<StampGroup> getRouteList() {
		ArrayList<StampGroup> rc = null;
		if (this.routeList != null) {
			rc = new ArrayList<StampGroup>();
			rc.addAll(this.routeList);
		}
		return rc;
	}

	public MainSection getConfig() {
		return this.config;
	}

	public MapData getUserInfo() {
		return this.userInfo;
	}

	public ArrayList<MainItem> getCategories() {
		ArrayList<MainItem> rc = null;
		if (this.categories != null) {
			rc = new ArrayList<MainItem>();
			rc.addAll(this.categories);
		}
		return rc;
	}

	public GalleryData getGuide() {
		return this.guide;
	}

	/**
	 * Stores the caller's map itself without copying, so the caller's later changes show through
	 * here.
	 */
	public void setPlacesByCode(HashMap<String, RouteItem> places) {
		this.placesByCode = places;
	}

	public void setPlacesByCategory(HashMap<String, ArrayList<ZooItem>> placesByCategory) {
		this.placesByCategory = placesByCategory;
	}

	public void setLabelMap(HashMap<String, String> labelMap) {
		this.labelMap = labelMap;
	}

	public void setExhibitMap(HashMap<String, ZooItem> exhibitMap) {
		this.exhibitMap = exhibitMap;
	}

	public void setPlacesByName(HashMap<String, ZooItem> places) {
		this.placesByName = places;
	}

	public void setGuide(GalleryData data) {
		this.guide = data;
	}

	public void setConfig(MainSection data) {
		this.config = data;
	}

	public void setUserInfo(MapData data) {
		this.userInfo = data;
	}

	public void setPlaceList(ArrayList<ZooItem> data) {
		this.placeList = data;
	}

	public void setRouteList(ArrayList<StampGroup> data) {
		this.routeList = data;
	}

	public void setCategories(ArrayList<MainItem> data) {
		this.categories = data;
	}

	/**
	 * A repeated code replaces the earlier entry; the initial capacity of 30 puts no limit on the
	 * entry count.
	 */
	public void putRecentPlace(String code, ZooItem data) {
		this.recentPlaces.put(code, data);
	}

	public void putPlaceInCache(String code, ZooItem data) {
		this.placeCache.put(code, data);
	}

	public void setAudioStreamPlayer(AudioStreamPlayer asp) {
		this.audioStreamPlayer = asp;
	}

	public AudioStreamPlayer getAudioStreamPlayer() {
		return this.audioStreamPlayer;
	}

	/**
	 * A repeated code overwrites the earlier detail entry.
	 */
	public void putPlaceDetail(String code, GalleryItem data) {
		this.detailCache.put(code, data);
	}

	public String getMapsApiKey() {
		return mapsApiKey;
	}

	/** Switch for stamping a footprint-map spot by tapping its pin (off: stamps come from arrivals only). */
	public boolean isStampEnabled() {
		return stampEnabled;
	}
}
