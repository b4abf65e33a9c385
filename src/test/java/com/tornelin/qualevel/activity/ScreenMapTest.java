/*
 * Starts the main screen through the shared screen helpers with location and phone permissions
 * granted, then presses controls and checks which fragment is shown. The route guide test follows
 * a route item through its dialogs and the camera permission to the AR route and its arguments.
 * The quest test drives the camera fragment's preview and capture, then checks the saved picture,
 * the database stamp and the back stack.
 */
package com.tornelin.qualevel.activity;

import static app.fragment.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.tornelin.qualevel.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.fragment.*;
import v4.RouteItem;

/** The screen map: every control opens its screen; the route guide and the quest camera do their jobs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartTest.PlayServices.class)
public class ScreenMapTest {
	@Before
	public void setUp() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
		// Builds the main screen through the statically imported helper, which supplies the main
		// field the tests use.
		main();
	}

	void clickInDialog(int id) {
		// Acts only on the newest dialog, and fails if it is not showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(id).performClick();
	}

	@Test
	public void bottomButtonsAndMyMenuOpenTheirScreens() {
		// Buttons 00 and 01 both lead to MainFragment; this order makes every press change the
		// shown screen.
		int[] bottom = { R.id.btn_bottom_02, R.id.btn_bottom_03, R.id.btn_bottom_00, R.id.btn_bottom_04, R.id.btn_bottom_01 };
		Class<?>[] bottomScreens = { EncyclopediaFragment.class, FindRouteFragment.class, MainFragment.class,
				MyMenuFragment.class, MainFragment.class };
		for (int i = 0; i < bottom.length; i++) {
			main.findViewById(bottom[i]).performClick();
			assertEquals(bottomScreens[i], shown().getClass());
		}

		int[] myMenu = { R.id.btn_mymenu_favorite, R.id.btn_mymenu_stamp };
		Class<?>[] myMenuScreens = { FavoriteFragment.class, MyMenuStampFragment.class };
		for (int i = 0; i < myMenu.length; i++) {
			// Each menu item is reached from a freshly opened settings tab, and shown() is called
			// so the tab is in place before the click.
			main.openSettingsTab(null);
			shown();
			click(myMenu[i]);
			assertEquals(myMenuScreens[i], shown().getClass());
		}
	}

	/** The route guide's first destination, answered by the AR button, opens the AR route once the camera is granted. */
	@Test
	public void theRouteGuideOpensTheArRouteAfterTheCameraGrant() {
		main.openNearbyTab(null);
		ListView routes = shown().getView().findViewById(R.id.lv_findroute);
		// The route list holds three routes, and the first one is clicked.
		assertEquals(3, routes.getAdapter().getCount());
		routes.performItemClick(null, 0, 0);
		// The dialog's 01 button and then the confirm button lead to the camera request.
		clickInDialog(R.id.btn_dialog_01);
		clickInDialog(R.id.btn_dialog_confirm);
		ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
		assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
		// Until the camera is granted, the route guide stays on screen.
		assertTrue(shown() instanceof FindRouteFragment);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] { PackageManager.PERMISSION_GRANTED });
		Fragment ar = shown();
		assertEquals(RouteArFragment.class, ar.getClass());
		// The AR route receives the route's name as Lable, its code R01, and the route data URL
		// built from the base URL and the file name.
		assertEquals(((RouteItem) routes.getAdapter().getItem(0)).getName(), ar.getArguments().getString("Lable"));
		assertEquals("R01", ar.getArguments().getString("CodeName"));
		assertEquals(main.getString(R.string.url_base) + main.getString(R.string.file_route_data),
				ar.getArguments().getString("MixareDate"));
	}

	/** The arrival dialog's quest answer (result 202) for the tiger quest. */
	void answerQuest() {
		// Calls onActivityResult directly with the quest request code and ST01, as the dialog's
		// answer would arrive.
		main.onActivityResult(202, android.app.Activity.RESULT_OK, new Intent().putExtra("CodeName", "ST01"));
	}

	@Test
	public void theQuestCameraStoresThePictureStampsTheQuestAndOpensTheSuccessScreen() {
		Fragment opener = shown();
		answerQuest();
		Fragment camera = shown();
		assertEquals(CameraFragment.class, camera.getClass());
		SurfaceView preview = camera.getView().findViewById(R.id.sv_camera);
		// the device's camera (Robolectric's ShadowCamera) starts with the preview surface
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			// Every surface callback gets surfaceCreated so that the camera preview starts.
			callback.surfaceCreated(preview.getHolder());
		}
		click(R.id.btn_camera_capture);

		// Capturing saves quest_ST01.jpg in the files directory and records ST01 under Quest in
		// the spot database.
		assertTrue(new File(main.getFilesDir(), "quest_ST01.jpg").exists());
		main.getSpotDatabase().openReadable();
		assertTrue(main.getSpotDatabase().hasCodename("Quest", "ST01"));
		main.getSpotDatabase().close();
		Fragment success = shown();
		assertEquals(ZooQuestSuccessFragment.class, success.getClass());
		assertEquals("ST01", success.getArguments().getString("CodeName"));
		// the success screen took the camera's place: back leads where the camera was opened from
		main.onBackPressed();
		// assertSame shows that back returns to the very fragment instance that was shown before
		// the quest.
		assertSame(opener, shown());
		// the quest is done now: the same answer goes straight to the success screen
		main.popAllFragments();
		answerQuest();
		assertEquals(ZooQuestSuccessFragment.class, shown().getClass());
	}
}
