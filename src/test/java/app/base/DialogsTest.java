/*
 * Drives the dialogs of Activity_Main under Robolectric with the app's own data, checking that
 * each shows its item's title and closes from its button, and that the event popup and the house
 * dialog lead on to the right page.
 */
package app.base;

import static app.fragment.Screens.*;
import static com.tornelin.qualevel.activity.StartTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.*;

import androidx.viewpager.widget.ViewPager;

import com.tornelin.qualevel.App_SeoulQualeVel;
import com.tornelin.qualevel.R;
import com.tornelin.qualevel.activity.Activity_Main;
import com.tornelin.qualevel.activity.StartTest;

import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.adapter.GalleryListAdapter;
import app.camping.pager.SpotDetailPagerAdapter;
import app.fragment.ZooSpotFragment;
import v4.GalleryData;
import v4.GalleryItem;

/** The event, gallery, webtoon and house dialogs with their data, and their close buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartTest.PlayServices.class)
public class DialogsTest {
	@Test
	public void theDaysEventPopupOpensTheEventPage() throws Exception {
		main();
		// An old day saved under "Event" lets a freshly built Activity_Main show the event popup
		// when it starts.
		main.getPreferences().openWritableTransaction().saveValue("Event", "2000-1-1");
		main.getPreferences().commitAndClose();
		Activity_Main start = Robolectric.buildActivity(Activity_Main.class).setup().get();
		// The popup may appear after setup returns, so waitFor polls until its checkbox view
		// exists.
		waitFor(() -> start.isDialogShowing() && start.getDialog().findViewById(R.id.cb_dialog_event) != null);
		((CheckBox) start.getDialog().findViewById(R.id.cb_dialog_event)).setChecked(true);
		// With the box ticked, Done closes the popup, opens the event page and turns
		// shouldShowEventDialog off.
		start.getDialog().findViewById(R.id.btn_dialog_done).performClick();
		assertFalse(start.isDialogShowing());
		assertEquals("http://localhost:18080/park/event/autumn", shadowOf(start).getNextStartedActivity().getDataString());
		assertFalse(start.shouldShowEventDialog());
	}

	/**
	 * Shows the item through show, then takes the newest dialog, so show must open exactly one;
	 * checks the title view's text and that the close button dismisses it.
	 */
	static <T> void showsAndCloses(Consumer<T> show, T item, String title, int titleId, int closeId) {
		show.accept(item);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(title, ((TextView) dialog.findViewById(titleId)).getText().toString());
		dialog.findViewById(closeId).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void galleryWebtoonAndHouseDialogs() throws Exception {
		main();
		App_SeoulQualeVel app = (App_SeoulQualeVel) main.getApplication();
		GalleryData gallery = app.getGuide();
		GalleryItem picture = gallery.getPictureItems().get(0), webtoon = gallery.getWebtoonItems().get(0);
		View row = new GalleryListAdapter(main, gallery.getPictureItems()).getView(0, null, new ListView(main));
		assertEquals(picture.getTitle(), ((TextView) row.findViewById(R.id.tv_list_title)).getText());
		showsAndCloses(main::showGalleryDialog, picture, picture.getTitle(), R.id.tv_title, R.id.btn_back);
		// a webtoon of several images, and one of a single image
		GalleryItem single = new GalleryItem(-1, "Webtoon", "한 컷", "G9", "", "", "", "", new String[] {webtoon.getImageUrls()[0]}, "");
		for (GalleryItem toon : new GalleryItem[] {webtoon, single})
			showsAndCloses(item -> {
				main.showWebtoonDialog(item);
				// One child per image address: the multi-image webtoon gives several, the single
				// one gives one.
				assertEquals(item.getImageUrls().length,
						((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.layout_dialog_webtoon)).getChildCount());
			}, toon, toon.getTitle(), R.id.tv_title, R.id.btn_back);

		// the house's animals; a row opens the spot detail on that animal
		main.showZooHouseDialog(app.getPlace("SH01"));
		ListView animals = ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog_animal);
		View animal = animals.getAdapter().getView(1, null, animals);
		// The house's animals come from getPlacesByCategory under house code SH01, in the same
		// order as the rows; row 1 rather than 0 proves the order is kept.
		assertEquals(app.getPlacesByCategory().get("SH01").get(1).getName(),
				((TextView) animal.findViewById(R.id.tv_list_title)).getText());
		// Clicks position 1 with id 1; the spot detail that opens must start at that animal in
		// both its pager and its spinner.
		animals.performItemClick(animal, 1, 1);
		ViewPager pager = ((ZooSpotFragment) shown()).getView().findViewById(R.id.layout_viewpager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(1, ((SpotDetailPagerAdapter) pager.getAdapter()).spinner.getSelectedItemPosition());
	}
}
