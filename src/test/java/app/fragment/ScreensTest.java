/*
 * Robolectric tests of the app's screens, each starting from Screens.main() against the stub
 * server. They reach screens through the main list, the submenu dialog, the bottom buttons or the
 * open*Tab methods, and they check which fragment is shown and which addresses its web views
 * loaded. loadsFailsProgressesAndGoesBack is the shared check for any web view. It drives progress
 * and an error through the chrome and page clients, then uses back to step first through the page
 * history and then out of the screen. links() supplies the expected addresses from the
 * configuration the application loaded.
 */
package app.fragment;

import static app.fragment.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tornelin.qualevel.App_SeoulQualeVel;
import com.tornelin.qualevel.R;
import com.tornelin.qualevel.activity.StartTest;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.adapter.MainListAdapter;
import v4.MainSection;
import v4.MapConfig;

/** The main screen's rows and submenu; the web screens' pages, error image, progress and back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartTest.PlayServices.class)
public class ScreensTest {
	/**
	 * The application's MainSection, whose page addresses the tests compare loaded urls against.
	 */
	static MainSection links() {
		return ((App_SeoulQualeVel) main.getApplication()).getConfig();
	}

	@Test
	public void eachMenuRowOpensItsScreen() throws Exception {
		main();
		// Called only for its idle(), so the list is laid out before its rows are read.
		shown();
		ListView list = main.findViewById(R.id.lv_main_new);
		MainListAdapter rows = (MainListAdapter) list.getAdapter();
		// the bundled event runs until 2099: every row of the main data shows
		assertEquals(((App_SeoulQualeVel) main.getApplication()).getCategories().size(), rows.getCount());
		idleFor(600); // the rows share the list's height in five
		// With a list height of 1000 and no padding, each row must be 200; integer division drops
		// any remainder.
		assertEquals((list.getHeight() - list.getPaddingTop() - list.getPaddingBottom()) / 5, rows.rowHeight);
		// each row opens the screen of its type
		Map<String, Class<?>> screens = Map.of("Park", QualevelFragment.class, "Zoo", ZooFragment.class,
				"Camping", CampingFragment.class, "Plant", PlantFragment.class, "Theme", ThemeFragment.class, "Event", EventFragment.class);
		// Ties the map to the rows: a row type missing from the map makes screens.get return null
		// and fails the check below, with the type as its message.
		assertEquals(screens.size(), rows.getCount());
		for (int i = 0; i < rows.getCount(); i++) {
			// A null convertView makes the adapter build a fresh row each time.
			View row = rows.getView(i, null, list);
			assertEquals(rows.getItem(i).getTitle(), ((TextView) row.findViewById(R.id.tv_main_title)).getText());
			row.findViewById(R.id.btn_main_menu).performClick();
			assertEquals(rows.getItem(i).getType(), screens.get(rows.getItem(i).getType()), shown().getClass());
			// Returning to the main tab before the next row keeps each click starting from the
			// list.
			main.openMainTab(null);
			shown();
		}
	}

	@Test
	public void submenuLeadsToTrafficParkingNewsStampMapAndFacilities() throws Exception {
		main();
		// The dialog buttons are in a different order than their ids, so each one lines up with
		// its entry in opens: the first three load web pages and the last two open map screens.
		int[] buttons = {R.id.btn_dialog_00, R.id.btn_dialog_01, R.id.btn_dialog_04, R.id.btn_dialog_02, R.id.btn_dialog_03};
		Object[] opens = {links().getTrafficUrl(), links().getParkingUrl(), links().getNewsUrl(), StampMapFragment.class,
				FacilitiesMapFragment.class};
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(R.id.btn_submenu).performClick();
			// The dialog has its own window, so its button is found through the latest dialog, not
			// the activity.
			ShadowDialog.getLatestDialog().findViewById(buttons[i]).performClick();
			Fragment screen = shown();
			// Indices 0 to 2 must be WebViewFragment screens loading the matching address, with
			// goBack set.
			if (i < 3) {
				assertEquals(opens[i], shadowOf(((WebViewFragment) screen).webView).getLastLoadedUrl());
				assertTrue(((WebViewFragment) screen).goBack);
			} else {
				assertEquals(opens[i], screen.getClass());
			}
			main.openMainTab(null);
			shown();
		}
	}

	/** Load, progress, error image and back through the page history of one page, then back leaves the screen. */
	static void loadsFailsProgressesAndGoesBack(WebView web, View progress, View error, String start) {
		assertEquals(start, shadowOf(web).getLastLoadedUrl());
		// Progress 40 must show the bar and 100 must hide it.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
		assertEquals(View.VISIBLE, progress.getVisibility());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.GONE, progress.getVisibility());
		// A host-lookup error shows the error image. After 600 ms a clean finish must hide it
		// again.
		finish(web, WebViewClient.ERROR_HOST_LOOKUP);
		assertEquals(View.VISIBLE, error.getVisibility());
		idleFor(600);
		finish(web, 0);
		assertEquals(View.GONE, error.getVisibility());
		shadowOf(web).pushEntryToHistory(start); // the page shown stays in the cleared history
		Object screen = shown();
		// follow puts the next page on top of start in the history. The first back therefore stays
		// on this screen at start, and the second finds no history and leaves.
		follow(web, "http://localhost:18080/next");
		main.onBackPressed();
		assertEquals(start, web.getUrl());
		assertEquals(screen, shown());
		main.onBackPressed();
		assertNotEquals(screen, shown());
	}

	@Test
	public void webPageFromUrlRewritesReservationLinks() throws Exception {
		main();
		click(R.id.btn_submenu);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_01).performClick();
		// Submenu button 01 opens the parking page in a WebViewFragment titled with the submenu
		// string.
		WebViewFragment page = shown();
		assertEquals(main.getString(R.string.str_main_submenu_01), page.titleView.getText().toString());
		// The client must take over the reservation link and load its mobile detail form, which
		// getUrl reports.
		follow(page.webView, "https://yeyak.seoul.go.kr/reservation/view.web?id=S1502061413437872620");
		assertEquals("https://yeyak.seoul.go.kr/mobile/detailView.web?id=S150206141343787262", page.webView.getUrl());
		// Loading the parking page again makes it the last loaded url, the start that the shared
		// check expects.
		follow(page.webView, links().getParkingUrl());
		loadsFailsProgressesAndGoesBack(page.webView, page.progressBar, page.errorImage, links().getParkingUrl());
	}

	@Test
	public void encyclopediaAndEventShowTwoPagesEach() throws Exception {
		main();
		// Bottom button 02 opens the encyclopedia, whose second pager page is already loaded while
		// the first is shown.
		click(R.id.btn_bottom_02);
		EncyclopediaFragment book = shown();
		assertEquals(links().getEncyclopediaSecondUrl(), shadowOf(book.pagerAdapter.secondWebView).getLastLoadedUrl());
		// Tab 01 moves the pager to item 1, and the history line must end with that tab's label.
		click(R.id.btn_tab_01);
		assertEquals(1, book.viewPager.getCurrentItem());
		assertTrue(book.historyView.getText().toString().endsWith(book.tabButtons[1].getText().toString()));
		// Back on tab 00 before checking the first page, so back acts on the page shown.
		click(R.id.btn_tab_00);
		loadsFailsProgressesAndGoesBack(book.pagerAdapter.firstWebView, book.pagerAdapter.firstProgress,
				book.pagerAdapter.firstErrorIcon, links().getEncyclopediaFirstUrl());

		// The event screen uses the same two-page adapter fields, so the same checks apply.
		main.openEventTab(null);
		EventFragment event = shown();
		assertEquals(links().getEventSecondUrl(), shadowOf(event.pagerAdapter.secondWebView).getLastLoadedUrl());
		loadsFailsProgressesAndGoesBack(event.pagerAdapter.firstWebView, event.pagerAdapter.firstProgress,
				event.pagerAdapter.firstErrorIcon, links().getEventFirstUrl());
	}

	@Test
	public void plantShowsFivePages() throws Exception {
		main();
		MapConfig plant = ((App_SeoulQualeVel) main.getApplication()).getUserInfo().getPlantConfig();
		main.openGuideTab(null);
		PlantFragment garden = shown();
		WebView[] pages = {garden.controller.webViewPage0, garden.controller.webViewPage1, garden.controller.webViewPage2,
				garden.controller.webViewPage3, garden.controller.webViewPage4};
		String[] urls = {plant.getUseGuideUrl(), plant.getGardenIntroduceUrl(), plant.getRoseIntroduceUrl(),
				plant.getSessionUrl(), plant.getReservationUrl()};
		// All five pages load their addresses when the screen is built, not when their tab is
		// chosen.
		for (int i = 0; i < 5; i++) assertEquals(urls[i], shadowOf(pages[i]).getLastLoadedUrl());
		// Tab 04 selects pager item 4 before its page is checked.
		click(R.id.btn_tab_04);
		assertEquals(4, garden.viewPager.getCurrentItem());
		loadsFailsProgressesAndGoesBack(pages[4], garden.controller.progressPage4, garden.controller.errorPage4, urls[4]);
	}

	@Test
	public void plantPagesShowTheirOwnErrorImageAndProgress() throws Exception {
		main();
		main.openGuideTab(null);
		app.camping.pager.WebPagerAdapter pages = ((PlantFragment) shown()).controller;
		// An error on page 2 shows only page 2's image.
		finish(pages.webViewPage2, WebViewClient.ERROR_HOST_LOOKUP);
		assertEquals(View.VISIBLE, pages.errorPage2.getVisibility());
		assertEquals(View.GONE, pages.errorPage1.getVisibility());
		idleFor(600);
		// A clean finish on another page leaves page 2's error image showing, so each page keeps
		// its own error state.
		finish(pages.webViewPage0, 0);
		assertEquals(View.VISIBLE, pages.errorPage2.getVisibility());
		// page 3 loads while page 0 is shown and finishes
		shadowOf(pages.webViewPage3).getWebChromeClient().onProgressChanged(pages.webViewPage3, 40);
		shadowOf(pages.webViewPage0).getWebChromeClient().onProgressChanged(pages.webViewPage0, 100);
		// Page 0 reaching 100 must neither reset page 3's progress value nor hide its bar.
		assertEquals(40, pages.progressPage3.getProgress());
		assertEquals(View.VISIBLE, pages.progressPage3.getVisibility());
		assertEquals(View.GONE, pages.progressPage0.getVisibility());
	}

	@Test
	public void zooWebPageGoesBackOnItsOwnPage() throws Exception {
		main();
		main.openAnimalTab(null);
		// The adapter and its views are read by field name through MapScreensTest.field.
		Object pages = MapScreensTest.field(shown(), "pagerAdapter");
		click(R.id.btn_tab_01);
		// Page 1, chosen by tab 01, must load the zoo's use-guide address.
		loadsFailsProgressesAndGoesBack((WebView) MapScreensTest.field(pages, "webViewPage1"), (View) MapScreensTest.field(pages, "progressPage1"),
				(View) MapScreensTest.field(pages, "errorPage1"), ((App_SeoulQualeVel) main.getApplication()).getUserInfo().getZooConfig().getUseGuideUrl());
	}

	@Test
	public void pagerReservationLinksStayOnHttps() throws Exception {
		main();
		// The same reservation link is followed in three different pager screens and must be
		// rewritten the same way in each.
		String link = "https://yeyak.seoul.go.kr/reservation/view.web?id=S1502061413437872620";
		String detail = "https://yeyak.seoul.go.kr/mobile/detailView.web?id=S150206141343787262";
		main.openGuideTab(null);
		WebView plant = ((PlantFragment) shown()).controller.webViewPage0;
		follow(plant, link);
		assertEquals(detail, plant.getUrl());
		main.openEventTab(null);
		WebView event = ((EventFragment) shown()).pagerAdapter.firstWebView;
		follow(event, link);
		assertEquals(detail, event.getUrl());
		main.openThemeTab(null);
		WebView theme = ((ThemeFragment) shown()).controller.webView1;
		// On another host the rewrite still happens and keeps the host, so it depends on the path,
		// not the host.
		follow(theme, link.replace("yeyak.seoul.go.kr", "booking.example"));
		assertEquals(detail.replace("yeyak.seoul.go.kr", "booking.example"), theme.getUrl());
	}

	@Test
	public void routeMapShowsStartAndEnd() throws Exception {
		main();
		click(R.id.btn_bottom_03);
		((ListView) main.findViewById(R.id.lv_findroute)).performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_00).performClick();
		FindRouteDaumMapFragment map = shown();
		// The route map is served by the local stub, with the coordinates in the query at six
		// decimals.
		assertTrue(map.url.startsWith("http://localhost:18080/routemap?"));
		assertTrue(map.url.contains("lat=37.427500&lng=127.017000"));
		// The start label shows the my-position string; the end label shows the label the map was
		// opened with.
		assertEquals(main.getString(R.string.str_btn_my_position), map.startLabel.getText().toString());
		assertEquals(map.label, map.endLabel.getText().toString());
		loadsFailsProgressesAndGoesBack(map.webView, map.progressBar, map.errorImage, map.url);
		// location goes to the map page's own site only, not to a page reached from it
		Map<String, Boolean> granted = new HashMap<>();
		for (String origin : new String[] {"http://localhost:18080/", "http://maps.example/"})
			shadowOf(map.webView).getWebChromeClient().onGeolocationPermissionsShowPrompt(origin, (o, allow, retain) -> granted.put(o, allow));
		assertEquals(Map.of("http://localhost:18080/", true, "http://maps.example/", false), granted);
	}
}
