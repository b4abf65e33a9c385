/*
 * Drives the app's detail screens through the main activity that the Screens helpers open: the
 * encyclopedia and spot detail pages, the favourites list, the quest hint and success screens, and
 * My menu's notification switch. A loaded page is simulated by calling the jscall bridge's
 * getAnimal method, either with fixed values or with values parsed from the page the local site
 * serves. Results are checked in the UI and by reopening FavoriteDb and ConfigDb. Every helper
 * closes its store again, so the screens can still open their own transactions.
 */
package app.fragment;

import static app.fragment.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import androidx.viewpager.widget.ViewPager;

import com.bratalio.audio.streamer.AudioStreamPlayer;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.tornelin.qualevel.App_SeoulQualeVel;
import com.tornelin.qualevel.R;
import com.tornelin.qualevel.activity.StartTest;

import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.bratalio.util.widget.PinnedSectionListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.camping.pager.SpotDetailPagerAdapter;
import app.database.ConfigDb;
import app.database.FavoriteDb;
import v4.FavoriteItem;
import v4.ZooItem;

/** The detail screens (encyclopedia, favourites, spot), the quest hint and success screens, and My menu's notification switch. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartTest.PlayServices.class)
public class DetailScreensTest {
	/**
	 * Opens the state store read-only just for this lookup and closes it at once, leaving it free
	 * for the screen's writes.
	 */
	static boolean favorite(String kind, String code) {
		FavoriteDb db = main.getStateStore().openReadable();
		boolean found = db.hasIndex(kind, code);
		db.close();
		return found;
	}

	/**
	 * Reads one config value the same way; a key that was never saved gives null.
	 */
	static String config(String key) {
		ConfigDb db = main.getPreferences().openReadable();
		String value = db.getValue(key);
		db.close();
		return value;
	}

	/** The page calls jscall.getAnimal with these five values. */
	static void page(WebView web, String... animal) throws Exception {
		// Unlike jscall, this waits with idle afterwards so the bridge's effect reaches the views
		// before the caller asserts. Calling jscall alone leaves it pending, which the
		// encyclopedia test uses to model a late report.
		jscall(web, animal);
		idle();
	}

	static void jscall(WebView web, String... animal) throws Exception {
		// Finds the object the screen registered under the name jscall and invokes getAnimal by
		// reflection with five String parameters. Any other number of values makes invoke throw
		// IllegalArgumentException.
		Object bridge = shadowOf(web).getJavascriptInterface("jscall");
		bridge.getClass().getMethod("getAnimal", String.class, String.class,
				String.class, String.class, String.class).invoke(bridge, (Object[]) animal);
	}

	/** The five values of the jscall.getAnimal call in the page the web view was asked to load, fetched from the site. */
	static String[] served(WebView web) throws Exception {
		String url = shadowOf(web).getLastLoadedUrl();
		// Re-fetches the page the web view was last asked to load, so the values match what the
		// site really serves.
		String html = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
		Matcher call = Pattern.compile("jscall\\.getAnimal\\((.*?)\\);").matcher(html);
		assertTrue(html, call.find());
		ArrayList<String> values = new ArrayList<>();
		// Each argument is either a single-quoted string, which may contain backslash escapes, or
		// the bare expression location.href, which leaves group 1 null. A null is replaced by the
		// loaded URL. In a quoted value, \x3c is turned back into < and any other escape is
		// reduced to the escaped character, so 'it\'s' becomes it's.
		Matcher value = Pattern.compile("'((?:\\\\.|[^'])*)'|location\\.href").matcher(call.group(1));
		while (value.find()) values.add(value.group(1) == null ? url : value.group(1).replace("\\x3c", "<").replaceAll("\\\\(.)", "$1"));
		return values.toArray(new String[0]);
	}

	/** The share dialog: Twitter (installed) posts; Facebook and KakaoTalk (not installed) go to their store pages. */
	static void sharesTo(Button share, String name) {
		PackageInfo twitter = new PackageInfo();
		twitter.packageName = "com.twitter.android";
		twitter.applicationInfo = new android.content.pm.ApplicationInfo();
		twitter.applicationInfo.packageName = twitter.packageName;
		// Installing the Twitter package makes its button post a message, while the two apps that
		// are not installed lead to their store pages.
		shadowOf(main.getPackageManager()).installPackage(twitter);
		int[] buttons = {R.id.btn_dialog_twitter, R.id.btn_dialog_facebook, R.id.btn_dialog_kakao};
		// The expected post is the name, a newline, then the name in brackets; only prefixes are
		// compared, and only after Uri.decode.
		String[] opens = {"twitter://post?message=" + name + "\n[" + name + "]", "market://details?id=com.facebook.katana",
				"market://details?id=com.kakao.talk"};
		for (int i = 0; i < buttons.length; i++) {
			// The dialog is reopened on every pass because each share button closes it, as the
			// isDialogShowing check confirms.
			share.performClick();
			ShadowDialog.getLatestDialog().findViewById(buttons[i]).performClick();
			assertFalse(main.isDialogShowing());
			assertTrue(Uri.decode(shadowOf(main).getNextStartedActivity().getDataString()).startsWith(opens[i]));
		}
	}

	@Test
	public void encyclopediaDetailBridgeShareFavouriteAndTheFavourites() throws Exception {
		main();
		// a plant favourite with the animal's row id: removing the animal leaves it
		main.getStateStore().openWritableTransaction().saveRecord("plant", "F01", "소나무", "", "http://localhost:18080/p");
		main.getStateStore().commitAndClose();
		click(R.id.btn_bottom_02);
		follow(((EncyclopediaFragment) shown()).pagerAdapter.firstWebView, "http://localhost:18080/zoo_animal_02?id=2");
		EncyclopediaDetailFragment detail = shown();
		// The first and last values become the favourite's kind and index, as the favorite check
		// below shows.
		page(detail.webView, "animal", "사자", "", "http://localhost:18080/zoo_animal_02?id=2", "A02");
		assertEquals(View.VISIBLE, detail.buttonLayout.getVisibility());
		assertEquals("사자", detail.animalNameView.getText().toString());
		detail.favoriteButton.performClick();
		assertTrue(favorite("animal", "A02"));
		// The button's background switches to the on drawable once the record exists.
		assertEquals(R.drawable.btn_spot_favorite_on, background(detail.favoriteButton));
		sharesTo(detail.shareButton, "사자");

		// the favourites under pinned section headers; a row opens its page
		click(R.id.btn_bottom_04);
		click(R.id.btn_mymenu_favorite);
		PinnedSectionListView list = ((FavoriteFragment) shown()).listView;
		assertEquals(4, list.getCount());
		Field header = PinnedSectionListView.class.getDeclaredField("mHeaderView");
		header.setAccessible(true);
		// mHeaderView is read by reflection to see which section title is pinned on top.
		assertEquals("동물", ((TextView) ((View) header.get(list)).findViewById(R.id.tv_list_section)).getText());
		// Position 1 opens the animal's page, so the animal row comes right after the first
		// header.
		list.performItemClick(null, 1, 0);
		detail = shown();
		// The saved http address is loaded as https, so the list changes the scheme before opening
		// the page.
		assertEquals("https://localhost:18080/zoo_animal_02?id=2", shadowOf(detail.webView).getLastLoadedUrl());
		page(detail.webView, "animal", "사자", "", "https://localhost:18080/zoo_animal_02?id=2", "A02");
		assertEquals(R.drawable.btn_spot_favorite_on, background(detail.favoriteButton));
		detail.favoriteButton.performClick();
		// Only the animal table loses its row; the plant F01 is still found.
		assertFalse(favorite("animal", "A02"));
		assertTrue(favorite("plant", "F01"));
		assertEquals(R.drawable.btn_spot_favorite_off, background(detail.favoriteButton));
		main.openFavoriteTab(null);
		// Reopening the tab rebuilds the list, which is now one row shorter.
		assertEquals(3, ((FavoriteFragment) shown()).listView.getCount());
		// the page under the favourites reports its animal late, as the user goes home
		jscall(detail.webView, "animal", "사자", "", "https://localhost:18080/zoo_animal_02?id=2", "A02");
		click(R.id.btn_bottom_00);
		// The main screen must still be shown, so the late report does not pull the detail screen
		// back.
		assertTrue(shown() instanceof MainFragment);
	}

	@Test
	public void spotDetailCarouselAudioGuideAnimalsShareAndFavourite() throws Exception {
		main();
		App_SeoulQualeVel app = (App_SeoulQualeVel) main.getApplication();
		ZooItem house = app.getPlace("SH01");
		// Registers a 3000 ms duration with a 100 ms preparation delay for the guide's audio URL,
		// so the shadow player can prepare it and later reach its end.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main, Uri.parse(house.getAudioUrl())),
				new ShadowMediaPlayer.MediaInfo(3000, 100));
		main.showZooHouseDialog(house);
		// The house dialog's info button opens the spot detail.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_info).performClick();
		ZooSpotFragment spot = shown();
		SpotDetailPagerAdapter pages = (SpotDetailPagerAdapter) ((ViewPager) main.findViewById(R.id.layout_viewpager)).getAdapter();
		assertEquals(house.getName(), pages.spotTitle.getText().toString());
		assertEquals(house.getDescription(), pages.spotIntroduce.getText().toString());
		// Moving the carousel one page sets the second indicator dot to level 1.
		pages.pager.setCurrentItem(pages.pager.getCurrentItem() + 1);
		assertEquals(1, ((ImageView) pages.pageIndicator.getChildAt(1)).getDrawable().getLevel());

		AudioStreamPlayer guide = app.getAudioStreamPlayer();
		// The guide starts playing by itself when the spot opens, and the right switch pauses it.
		assertTrue(guide.isStart());
		click(R.id.btn_switch_right);
		assertTrue(guide.isPause());
		// each house animal's page comes from the site and hands the spot bridge its values
		ArrayList<String> names = new ArrayList<>();
		String[] values = null;
		// Two of the house's animals are checked in turn. Each spinner choice loads the URL held
		// in that animal's description, as the load check shows.
		for (int i = 0; i < 2; i++) {
			ZooItem animal = pages.spinnerAdapter.getItem(i);
			pages.spinner.setSelection(i);
			idle();
			assertEquals(animal.getName(), pages.animalNameView.getText().toString());
			assertEquals(animal.getDescription(), shadowOf(pages.webView).getLastLoadedUrl());
			// values[4] is the code used as the favourite's index.
			values = served(pages.webView);
			page(pages.webView, values);
			assertEquals(View.VISIBLE, pages.buttonLayout.getVisibility());
			assertEquals(R.drawable.btn_spot_favorite_off, background(pages.favoriteButton));
			pages.favoriteButton.performClick();
			assertTrue(favorite("animal", values[4]));
			names.add(animal.getName());
		}
		// After the loop, values belongs to the second animal. The first click removes its
		// favourite and the second restores it, so both animals remain for the list check at the
		// end.
		pages.favoriteButton.performClick();
		assertFalse(favorite("animal", values[4]));
		pages.favoriteButton.performClick();
		pages.shareButton.performClick();
		// Only the share dialog's presence is checked before it is dismissed.
		assertNotNull(main.getDialog().findViewById(R.id.btn_dialog_kakao));
		main.dismissDialogIfShowing();

		click(R.id.btn_switch_left); // the paused guide resumes
		// Resuming keeps the same player instance rather than making a new one.
		assertSame(guide, app.getAudioStreamPlayer());
		assertTrue(guide.isStart() && !guide.isPause());
		idleFor(3500); // the guide ends; one second later the screen goes back
		// With 3000 ms of media, waiting 3500 ms passes the end but not the one-second delay, so
		// the spot is still shown; another 1000 ms passes the delay.
		assertEquals(spot, shown());
		idleFor(1000);
		assertTrue(shown() instanceof MainFragment);

		// a theme spot: its page without the switch buttons
		main.showZooHouseDialog(app.getPlace("SG0101"));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_info).performClick();
		shown();
		assertEquals(app.getPlace("SG0101").getName(), text(R.id.tv_spot_title));
		// A theme spot hides the switch buttons but still starts its guide.
		assertEquals(View.GONE, main.findViewById(R.id.btn_switch_left).getVisibility());
		assertTrue(app.getAudioStreamPlayer().isStart());
		main.openFavoriteTab(null);
		ArrayList<String> listed = new ArrayList<>();
		// Section 0 holds the animal favourites, which must be exactly the two saved in the loop.
		for (FavoriteItem item : ((FavoriteFragment) shown()).sections.get(0)) listed.add(item.getName());
		assertTrue(listed.containsAll(names) && listed.size() == 2);
	}

	@Test
	public void spotDetailOpensAReservationLinkOnItsSecurePage() throws Exception {
		main();
		ZooItem house = ((App_SeoulQualeVel) main.getApplication()).getPlace("SH01");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main, Uri.parse(house.getAudioUrl())),
				new ShadowMediaPlayer.MediaInfo(3000, 100));
		main.showZooHouseDialog(house);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_info).performClick();
		shown();
		WebView page = ((SpotDetailPagerAdapter) ((ViewPager) main.findViewById(R.id.layout_viewpager)).getAdapter()).webView;
		follow(page, "https://yeyak.seoul.go.kr/reservation/view.web?id=S1502061413437872620");
		// A link to the reservation site's view page is replaced by its mobile detail page instead
		// of being loaded as it is.
		assertEquals("https://yeyak.seoul.go.kr/mobile/detailView.web?id=S150206141343787262", page.getUrl());
	}

	/**
	 * Opens ST01 with IsQuest set, through the zone tab for the success screen or the quest tab
	 * for the hint, and returns the ST01 place to compare against.
	 */
	static ZooItem quest(boolean success) {
		Bundle args = new Bundle();
		args.putString("CodeName", "ST01");
		args.putBoolean("IsQuest", true);
		if (success) main.openZoneTab(args);
		else main.openQuestTab(args);
		shown();
		return ((App_SeoulQualeVel) main.getApplication()).getPlace("ST01");
	}

	static String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void questHintShowsTheHintAndGoesBackToTheArrival() throws Exception {
		main();
		ZooItem target = quest(false);
		assertEquals(target.getHint(), text(R.id.tv_content));
		ImageView thumbnail = main.findViewById(R.id.iv_thumbnail);
		// The thumbnail loads asynchronously, so the test waits for a BitmapDrawable before
		// comparing.
		StartTest.waitFor(() -> thumbnail.getDrawable() instanceof BitmapDrawable);
		// The bitmap must be the very one cached for the fourth image URL, which shows the hint
		// uses that image.
		assertSame(MemoryCacheUtils.findCachedBitmapsForImageUri(target.getImageUrls()[3], main.getImageLoader().getMemoryCache()).get(0),
				((BitmapDrawable) thumbnail.getDrawable()).getBitmap());
		// Back from the hint starts the arrival screen for a result, carrying the quest's code,
		// instead of just leaving.
		main.onBackPressed();
		Intent arrival = shadowOf(main).getNextStartedActivityForResult().intent;
		assertTrue(arrival.getComponent().getClassName().endsWith("Activity_NotificationArrive"));
		assertEquals(target.getCode(), arrival.getStringExtra("CodeName"));
	}

	/** Leaving the success screen shows the completion dialog once every quest is stamped, the first time only. */
	@Test
	public void questSuccessChecksTheWholeQuestOnce() throws Exception {
		main();
		for (int visit = 0; visit < 3; visit++) {
			// The three visits stamp ST01, then ST02, then ST02 again, because Math.min caps the
			// suffix at 2.
			String code = "ST0" + Math.min(visit + 1, 2);
			main.getSpotDatabase().openWritableTransaction().saveStamp("Quest", code, code, "1");
			main.getSpotDatabase().commitAndClose();
			ZooItem target = quest(true);
			assertEquals(target.getName(), text(R.id.tv_subtitle));
			assertEquals(target.getDescription(), text(R.id.tv_content));
			main.onBackPressed();
			shown();
			Dialog dialog = main.getDialog();
			// The completion dialog appears only on the second visit, when both quests are stamped
			// for the first time. QuestComplete is false after visit 0 and true after that, so the
			// third visit shows no dialog.
			assertEquals(visit == 1, dialog != null && dialog.isShowing() && dialog.findViewById(R.id.btn_dialog_done) != null);
			assertEquals(Boolean.toString(visit > 0), config("QuestComplete"));
			main.dismissDialogIfShowing();
		}
	}

	@Test
	public void myMenuNotificationSwitchBothWays() throws Exception {
		main();
		click(R.id.btn_bottom_04);
		CheckBox notify = main.findViewById(R.id.cb_mymenu_notify);
		assertTrue(notify.isChecked()); // the first run's default
		// Each click flips the switch, and the saved Notify value, notifyEnabled and
		// locationStarted must all follow it.
		for (boolean on : new boolean[] {false, true, false}) {
			notify.performClick();
			assertEquals(Boolean.toString(on), config("Notify"));
			assertEquals(on, main.notifyEnabled);
			assertEquals(on, main.locationStarted);
		}
		// Reopening the settings screen reads the stored false back into a newly made check box.
		main.openSettingsTab(null);
		shown();
		assertFalse(((CheckBox) main.findViewById(R.id.cb_mymenu_notify)).isChecked());
	}
}
