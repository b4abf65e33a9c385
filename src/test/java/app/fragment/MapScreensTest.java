/*
 * Opens each map tab of the main activity and checks its ScrollableView layers against the
 * application's MapData. Each layer item must be a marker whose bottom centre sits on the item's
 * map point. Taps go to the view's own click listener and must open the expected dialog, page or
 * toast. A GPS fix and a bearing must move the my-position pin and turn the compass. The pager
 * test also checks that map pages are rebuilt correctly when swiped out of range and back.
 */
package app.fragment;

import static app.fragment.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.tornelin.qualevel.App_SeoulQualeVel;
import com.tornelin.qualevel.R;
import com.tornelin.qualevel.activity.Activity_YouTube;
import com.tornelin.qualevel.activity.StartTest;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.camping.pager.CampingPagerAdapter;
import app.camping.pager.MapPagerAdapter;
import app.camping.pager.ThemePagerAdapter;
import app.camping.pager.PictureGalleryPagerAdapter;
import app.zoo.list.ZooHouseListAdapter;
import app.zoo.list.ZooQuestListAdapter;
import net.bratalio.util.image.BitmapManager;
import net.bratalio.util.scrollableview.ScrollInfo;
import net.bratalio.util.scrollableview.ScrollableView;
import v4.MapConfig;
import v4.MapData;
import v4.StampGroup;
import v4.ZooItem;

/** The map screens as Activity_Main opens them: markers from the map data, taps, my position and the compass. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartTest.PlayServices.class, qualifiers = "w720dp-h1280dp-mdpi")
public class MapScreensTest {
	MapData maps;

	@Before
	public void setUp() throws Exception {
		main();
		shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Every test compares its markers against this MapData.
		maps = ((App_SeoulQualeVel) main.getApplication()).getUserInfo();
	}

	@Test
	public void facilitiesMapPlacesTheConvenientLayerAndOpensTheDialogOrTheLinkedPage() {
		main.openMapTab(null);
		ScrollableView map = maps(shown()).get(0);
		// On the facilities map, the first convenient group must be placed and visible.
		assertPlaced(map, maps.getGrandParkConfig(), maps.getGrandParkConfig().getConvenientGroups().get(0), true);
		tap(map, "SP0201");
		assertDialog(R.id.layout_dialog_thumbnail, "안내센터");
		tap(map, "SP0202");
		// A marker with a linked page opens a WebViewFragment whose Url argument holds the link,
		// instead of a dialog.
		assertEquals("http://localhost:18080/news", shown().getArguments().getString("Url"));
		assertTrue(shown() instanceof WebViewFragment);
	}

	@Test
	public void transportMapPlacesTheSpotLayerAndOpensTheLinkOfAConvenientItem() {
		main.openNoticeTab(null);
		ScrollableView map = maps(shown()).get(0);
		assertPlaced(map, maps.getGrandParkConfig(), maps.getGrandParkConfig().getStampGroups().get(0), true);
		// SP0103 opens its linked page in the same way.
		tap(map, "SP0103");
		assertEquals("http://localhost:18080/shuttle", shown().getArguments().getString("Url"));
	}

	@Test
	public void stampMapPinsVisitedSpotsTapStampsAndClearResetsWithButtonsAboveTheMap() {
		// A Spot stamp for SH02 is stored before the map is built, so its visited pin must already
		// show.
		main.getSpotDatabase().openWritableTransaction();
		main.getSpotDatabase().saveStamp("Spot", "SH02", "SH02", "1");
		main.getSpotDatabase().commitAndClose();
		main.openRouteTab(null);
		MyMenuStampFragment f = shown();
		ScrollableView map = maps(f).get(0);
		assertPlaced(map, maps.getZooConfig(), maps.getZooConfig().getStampGroups().get(1), true);
		// The visited pin of an unstamped spot stays hidden.
		assertFalse(arrivePin(map, "SH01").isVisible());
		assertTrue(arrivePin(map, "SH02").isVisible());
		((App_SeoulQualeVel) main.getApplication()).stampEnabled = true;
		tap(map, "SH01");
		assertEquals("맹수사", ShadowToast.getTextOfLatestToast());
		assertTrue(arrivePin(map, "SH01").isVisible());
		// the map lies under the screen's buttons, so the clear button takes its taps
		View clear = f.getView().findViewById(R.id.btn_stamp_clear);
		// Index 0 means the map is drawn first, beneath the buttons that follow it.
		assertEquals(0, ((ViewGroup) map.getParent()).indexOfChild(map));
		assertTrue(clear.performClick());
		assertFalse(arrivePin(map, "SH01").isVisible());
		assertFalse(arrivePin(map, "SH02").isVisible());
		assertMyPosition(f, map, maps.getZooConfig(), f.getView().findViewById(R.id.btn_my_position));
	}

	@Test
	public void campingMapPlacesItsFirstLayerOpensTheCampingDialogAndFollowsMe() {
		main.openRecommendTab(null);
		BaseFragment f = shown();
		ScrollableView map = maps(f).get(0);
		assertPlaced(map, maps.getCampingConfig(), maps.getCampingConfig().getStampGroups().get(0), true);
		// Camping markers are matched by name rather than by code.
		tap(map, "관리사무소");
		assertDialog(R.id.tv_dialog_phonenumber, "관리사무소");
		assertMyPosition(f, map, maps.getCampingConfig(), f.getView().findViewById(R.id.btn_my_position));
	}

	@Test
	public void themeMapPlacesThemesAndHousesAndOpensTheirDialog() {
		main.openThemeTab(null);
		BaseFragment f = shown();
		ScrollableView map = maps(f).get(0);
		assertPlaced(map, maps.getThemeGardenConfig(), maps.getThemeGardenConfig().getStampGroups().get(0), true);
		tap(map, "SG0101");
		assertDialog(R.id.btn_dialog_info, "장미원");
		// assertDialog closed the first dialog, so this tap opens a new one.
		tap(map, "SG0102");
		assertDialog(R.id.btn_dialog_info, "온실");
		assertMyPosition(f, map, maps.getThemeGardenConfig(), f.getView().findViewById(R.id.btn_my_position));
	}

	@Test
	public void parkMapsShowSpotsAndRoadsAndTheGalleryOpensItsDialogsAndThePlayer() throws Exception {
		main.openQualevelTab(null);
		BaseFragment f = shown();
		// The adapter is read by reflection, by field name.
		MapPagerAdapter pager = (MapPagerAdapter) field(f, "adapter");
		MapConfig park = maps.getGrandParkConfig();
		// The intro map carries both the first station group and the first stamp group, all
		// visible.
		assertPlaced(pager.introMapView, park, park.getStationGroups().get(0), true);
		assertPlaced(pager.introMapView, park, park.getStampGroups().get(0), true);
		tap(pager.introMapView, "분수광장");
		assertDialog(R.id.tv_dialog_introduce, "분수광장");
		// Road buttons 1 to 3 each show their road group, and the entrance marker stays hidden on
		// all of them.
		for (int road = 1; road < 4; road++) {
			f.getView().findViewById(main.getResources().getIdentifier("btn_road_0" + road, "id", main.getPackageName())).performClick();
			assertPlaced(pager.roadMapView, park, park.getRoadGroups().get(road), true);
			assertFalse(marker(pager.roadMapView, "둘레길 입구").isVisible());
		}
		// Road button 0 brings back the layer that holds the rest-area marker tapped next.
		f.getView().findViewById(R.id.btn_road_00).performClick();
		tap(pager.roadMapView, "호수 쉼터");
		assertDialog(R.id.layout_dialog_info, "호수 쉼터");
		assertMyPosition(f, pager.introMapView, park, f.getView().findViewById(R.id.btn_my_position_introduce));

		f.getView().findViewById(R.id.btn_tab_03).performClick();
		PictureGalleryPagerAdapter gallery = pager.galleryAdapter;
		// The first animal gallery item opens a dialog titled with that item.
		shadowOf(gallery.animalListView).performItemClick(0);
		assertEquals("아기 기린", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
		f.getView().findViewById(R.id.btn_tab_gallery_02).performClick();
		// Idling lets the tab switch finish before the plant list is clicked.
		idle();
		shadowOf(gallery.plantListView).performItemClick(0);
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.layout_dialog_webtoon));
		shadowOf(gallery.generalListView).performItemClick(0);
		// A general item starts Activity_YouTube with the item's URL instead of opening a dialog.
		Intent player = shadowOf(main).getNextStartedActivity();
		assertEquals(Activity_YouTube.class.getName(), player.getComponent().getClassName());
		assertEquals(gallery.generalAdapter.getItem(0).getUrl(), player.getStringExtra("Url"));
	}

	@Test
	public void zooMapLayersTapsBottomMenuQuestStampsAndIntroduction() throws Exception {
		main.getSpotDatabase().openWritableTransaction();
		// A Quest stamp for ST01 is saved before the screen opens, so its tracking marker must use
		// the open icon.
		main.getSpotDatabase().saveStamp("Quest", "호랑이를 찾아라", "ST01", "1");
		main.getSpotDatabase().commitAndClose();
		main.openAnimalTab(null);
		BaseFragment f = shown();
		View v = f.getView();
		ScrollableView map = maps(f).get(0);
		MapConfig zoo = maps.getZooConfig();
		assertPlaced(map, zoo, zoo.getConvenientGroups().get(0), true);
		// Road group 3, stamp group 1 and tracking group 0 are placed but hidden until their menu
		// item is chosen.
		assertPlaced(map, zoo, zoo.getRoadGroups().get(3), false);
		assertPlaced(map, zoo, zoo.getStampGroups().get(1), false);
		assertPlaced(map, zoo, zoo.getTrackingGroups().get(0), false);
		// tracking stamps: open when the quest is done, closed otherwise
		BitmapManager bitmaps = BitmapManager.getInstance(main);
		// The marker must hold the very bitmap BitmapManager returns for the open icon, and ST02,
		// which is unstamped, the one for the closed icon.
		assertSame(bitmaps.getBitmap(drawable("ic_quest_tiger_open")), marker(map, "ST01").mBitmap);
		assertSame(bitmaps.getBitmap(drawable("ic_quest_giraffe_close")), marker(map, "ST02").mBitmap);
		// the house list, shown by the title bar's list button
		GridView grid = v.findViewById(R.id.gv_zoo);
		assertEquals(2, ((ZooHouseListAdapter) grid.getAdapter()).getCount());
		// tmpButton is the title bar's list button; clicking it shows the house grid.
		f.tmpButton.performClick();
		assertEquals(View.VISIBLE, grid.getVisibility());

		tap(map, "SZ2001");
		assertDialog(R.id.layout_dialog_thumbnail, "수유실");
		tap(map, "SZ2001"); // back closes an open dialog and stays on the map
		main.onBackPressed();
		assertFalse(main.isDialogShowing());
		assertSame(f, shown());
		tap(map, "SH01");
		assertDialog(R.id.btn_dialog_info, "맹수사");
		tap(map, "SZ2002");
		// SZ2002 only shows a toast with its name.
		assertEquals("사막여우", ShadowToast.getTextOfLatestToast());
		v.findViewById(R.id.btn_zoo_bottom_01).performClick();
		// Choosing road 2 from the bottom menu's dialog opens a distance dialog titled with the
		// road's name. It also shows that road and hides the convenient layer.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_zoo_road_02).performClick();
		assertDialog(R.id.tv_dialog_distance, zoo.getRoadGroups().get(2).getName());
		assertPlaced(map, zoo, zoo.getRoadGroups().get(2), true);
		assertPlaced(map, zoo, zoo.getConvenientGroups().get(0), false);
		v.findViewById(R.id.btn_zoo_bottom_02).performClick();
		// Convenient item 1 of the second bottom menu shows stamp group 1.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_zoo_convenient_01).performClick();
		assertPlaced(map, zoo, zoo.getStampGroups().get(1), true);
		tap(map, "SZ0001");
		assertDialog(R.id.tv_dialog_phonenumber, "동물원 쉼터");

		// the quest introduction, then the tracking layer with the quest grid
		v.findViewById(R.id.btn_quest).performClick();
		// The quest introduction's show button switches to the tracking layer and fills the grid
		// with the two quests.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_show).performClick();
		assertPlaced(map, zoo, zoo.getTrackingGroups().get(0), true);
		assertEquals(2, ((ZooQuestListAdapter) grid.getAdapter()).getCount());
		assertMyPosition(f, map, zoo, v.findViewById(R.id.btn_my_position));
		tap(map, "ST02");
		// Unstamped ST02 offers a hint, while stamped ST01 opens the success screen directly.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_hint).performClick();
		assertTrue(shown() instanceof ZooQuestHintFragment);
		main.onBackPressed();
		// Coming back from the hint rebuilds the map, so it is looked up again from the shown
		// fragment.
		tap(maps(shown()).get(0), "ST01");
		assertTrue(shown() instanceof ZooQuestSuccessFragment);
		main.onBackPressed();
		grid = shown().getView().findViewById(R.id.gv_zoo);
		// The first grid row's animal button opens the spot for house SH01.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.btn_list_animal).performClick();
		assertTrue(shown() instanceof ZooSpotFragment);
		assertEquals("SH01", shown().getArguments().getString("CodeHouse"));
	}

	/** The screen opened with its pager keeping one page on each side, so a page is made when the user swipes near it. */
	static ViewPager onePageEachSide(Runnable open) {
		open.run();
		// Pending transactions run now so the pager exists to be found, and the page limit is set
		// before idle lets the pager lay out its pages.
		main.getSupportFragmentManager().executePendingTransactions();
		ViewPager pager = main.findViewById(R.id.layout_viewpager);
		pager.setOffscreenPageLimit(1);
		idle();
		return pager;
	}

	static void swipe(ViewPager pager, int... items) {
		// Jumps without smooth scrolling; the pager makes and destroys pages only when the
		// following idle lets it settle.
		for (int item : items) pager.setCurrentItem(item, false);
		idle();
	}

	static void loads(WebView web, int error) {
		// Reports the page's error first and then full progress to the chrome client, in the order
		// a real failed load would.
		finish(web, error);
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
	}

	@Test
	public void mapPagersFinishWebPagesBeforeLaterPagesAreMadeAndMakeTheMapPageAgain() throws Exception {
		ViewPager pager = onePageEachSide(() -> main.openThemeTab(null));
		ThemePagerAdapter theme = (ThemePagerAdapter) pager.getAdapter();
		// Page 1 is made and loaded before any later page exists; the host lookup error shows the
		// error icon and hides the progress bar.
		swipe(pager, 1);
		loads(theme.webView1, WebViewClient.ERROR_HOST_LOOKUP);
		assertEquals(View.VISIBLE, theme.errorIcon1.getVisibility());
		assertEquals(View.GONE, theme.progressBar1.getVisibility());
		// Jumping to 4 destroys the map page and going back to 0 makes it again, so the map view
		// must be reattached to its container.
		swipe(pager, 4, 0);
		assertSame(theme.mapContainer, theme.mapView.getParent());

		pager = onePageEachSide(() -> main.openRecommendTab(null));
		CampingPagerAdapter camping = (CampingPagerAdapter) pager.getAdapter();
		swipe(pager, 1);
		loads(camping.webViewPage1, WebViewClient.ERROR_HOST_LOOKUP);
		assertEquals(View.VISIBLE, camping.errorPage1.getVisibility());
		assertEquals(View.GONE, camping.progressPage1.getVisibility());
		swipe(pager, 3, 0);
		assertSame(camping.contentLayout, camping.mapView.getParent());

		// a fix before the road page is made; both map pages made again
		pager = onePageEachSide(() -> main.openQualevelTab(null));
		MapPagerAdapter park = (MapPagerAdapter) pager.getAdapter();
		((BaseFragment) shown()).onLocationChanged(0, 0);
		assertEquals(View.GONE, park.introButton.getVisibility());
		assertMyPosition(shown(), park.introMapView, maps.getGrandParkConfig(), park.introButton);
		// Swiping 2, 0, 2 destroys and remakes both map pages, and each map view must then sit in
		// its own content layout.
		swipe(pager, 2, 0, 2);
		assertSame(park.introContent, park.introMapView.getParent());
		assertSame(park.roadContent, park.roadMapView.getParent());

		pager = onePageEachSide(() -> main.openAnimalTab(null));
		// After the animal pager is swiped away and back, exactly one map view exists, so the old
		// one was not left behind.
		swipe(pager, 3, 0);
		assertEquals(1, maps(shown()).size());
	}

	/**
	 * Looks up a drawable id by name; getIdentifier gives 0 when no drawable has that name.
	 */
	int drawable(String name) {
		return main.getResources().getIdentifier(name, "drawable", main.getPackageName());
	}

	// -- helpers

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField sees only fields declared by the object's own class, not inherited
		// ones.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * Walks the tree depth-first and collects every view of the type, including the root.
	 */
	static <T> void find(View v, Class<T> type, List<T> out) {
		if (type.isInstance(v)) out.add(type.cast(v));
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), type, out);
	}

	public static List<ScrollableView> maps(Fragment f) {
		List<ScrollableView> out = new ArrayList<>();
		find(f.getView(), ScrollableView.class, out);
		return out;
	}

	/**
	 * Returns the first marker whose stamp name matches; a missing name fails the test instead of
	 * returning -1.
	 */
	static int index(ScrollableView map, String stampName) {
		List<ScrollableView.ScaleObject> objects = map.getScaleObject();
		for (int i = 0; i < objects.size(); i++) if (stampName.equals(objects.get(i).getStampName())) return i;
		throw new AssertionError("no marker " + stampName);
	}

	static ScrollableView.ScaleObject marker(ScrollableView map, String stampName) {
		return map.getScaleObject().get(index(map, stampName));
	}

	/** The visited pin drawn over a spot's footprint pin. */
	public static ScrollableView.ScaleObject arrivePin(ScrollableView map, String code) {
		// This relies on the visited pin being added right after the spot's own marker.
		return map.getScaleObject().get(index(map, code) + 1);
	}

	/** Each item of the layer is a visible marker whose bottom centre sits on its map position (or its lat/long's). */
	static void assertPlaced(ScrollableView map, MapConfig config, StampGroup layer, boolean visible) {
		for (ZooItem item : layer.getItems()) {
			// of the markers with its name (a house and its footprint share one), the one with its icon
			Bitmap icon = BitmapManager.getInstance(main).getBitmap(
					main.getResources().getIdentifier(item.getImageName(), "drawable", main.getPackageName()));
			ScrollableView.ScaleObject m = null;
			for (ScrollableView.ScaleObject o : map.getScaleObject())
				if ((m == null || m.mBitmap != icon) && (item.getCode().equals(o.getStampName()) || item.getName().equals(o.getStampName()))) m = o;
			assertNotNull(item.getName(), m);
			// A positive map X is used as it is; otherwise the latitude and longitude are
			// converted through the layer's MapConfig.
			float[] at = item.getMapX() > 0 ? new float[] { item.getMapX(), item.getMapY() } : config.toMapPoint(item.getLatitude(), item.getLongitude());
			// mTmpPts holds the marker's top-left corner, so half the width gives the centre and
			// the full height gives the bottom, with one pixel allowed for rounding.
			assertEquals(item.getName(), (int) at[0], m.mTmpPts[0] + m.mBitmap.getWidth() / 2, 1);
			assertEquals(item.getName(), (int) at[1], m.mTmpPts[1] + m.mBitmap.getHeight(), 1);
			assertEquals(item.getName(), visible, m.isVisible());
		}
	}

	/** A tap on the marker as the view reports it to its click listener. */
	static void tap(ScrollableView map, String stampName) {
		try {
			ScrollInfo info = new ScrollInfo();
			info.setStampName(stampName);
			// Calls the listener stored in the view's field directly, skipping hit testing, with
			// the marker's index and an ACTION_UP event.
			Field listener = ScrollableView.class.getDeclaredField("mClickListener");
			listener.setAccessible(true);
			long now = SystemClock.uptimeMillis();
			((ScrollableView.OnClickObjectListener) listener.get(map)).onClick(index(map, stampName), info,
					MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
			// Idling the main looper runs whatever the handler posted, such as showing a dialog.
			shadowOf(Looper.getMainLooper()).idle();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The marker's dialog shows its title; its close button closes it. */
	static void assertDialog(int viewId, String title) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertNotNull(d.findViewById(viewId));
		assertEquals(title, ((TextView) d.findViewById(R.id.tv_dialog_title)).getText().toString());
		// Closing the dialog here leaves none open for the next tap.
		d.findViewById(R.id.btn_dialog_close).performClick();
		assertFalse(d.isShowing());
	}

	/** A GPS fix moves the pin, the bearing turns the compass, and "my position" centres the map on the pin. */
	void assertMyPosition(BaseFragment f, ScrollableView map, MapConfig config, View button) {
		// The zoom is fixed first so the centring check does not depend on the screen's current
		// zoom.
		map.setCurrentZoom(10f);
		// The fix lies 45% down and 40% across the map's range. For example, with top 37.0 and
		// bottom 36.0 it gives 37.0 + (36.0 - 37.0) * 0.45 = 36.55.
		double lat = config.mapRange.top + (config.mapRange.bottom - config.mapRange.top) * 0.45;
		double lng = config.mapRange.left + (config.mapRange.right - config.mapRange.left) * 0.4;
		f.onLocationChanged(lat, lng);
		f.onValueChanged(90f);
		idle();
		float[] p = config.toMapPoint(lat, lng);
		List<ScrollableView.ScaleObject> objects = map.getScaleObject();
		// The pin and the compass are the last two markers, in that order.
		ScrollableView.ScaleObject pin = objects.get(objects.size() - 2), compass = objects.get(objects.size() - 1);
		assertEquals(p[0], pin.mTmpPts[0] + pin.mBitmap.getWidth() / 2, 1);
		// Unlike item markers, the pin is centred on its point both across and down.
		assertEquals(p[1], pin.mTmpPts[1] + pin.mBitmap.getHeight() / 2, 1);
		assertEquals(90f, compass.mDegrees, 0);
		assertTrue(button.performClick());
		float scale = map.getCurrentScale();
		// After the click, the pin's screen position, offset plus point times scale, must be the
		// view's centre within two pixels.
		assertEquals(map.getWidth() / 2f, map.getOffsetX() + p[0] * scale, 2);
		assertEquals(map.getHeight() / 2f, map.getOffsetY() + p[1] * scale, 2);
	}
}
