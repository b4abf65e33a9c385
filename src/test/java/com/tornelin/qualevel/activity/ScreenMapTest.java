package com.tornelin.qualevel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.tornelin.qualevel.R;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.fragment.*;

/** The screen map: every control opens its screen; the route guide and the quest camera do their jobs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartTest.PlayServices.class)
public class ScreenMapTest {
	Activity_Main main;

	@Before
	public void setUp() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
		main = Robolectric.buildActivity(Activity_Main.class).setup().get();
	}

	/** Runs the pending fragment transactions only: the map screens' own posted jobs are not this test's. */
	Fragment shown() {
		main.getSupportFragmentManager().executePendingTransactions();
		return main.getSupportFragmentManager().findFragmentById(R.id.layout_fragment);
	}

	void click(int id) {
		shown().getView().getRootView().findViewById(id).performClick();
	}

	void clickInDialog(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(id).performClick();
	}

	@Test
	public void bottomButtonsSubmenuAndMyMenuOpenTheirScreens() {
		int[] bottom = { R.id.btn_bottom_02, R.id.btn_bottom_03, R.id.btn_bottom_00, R.id.btn_bottom_04, R.id.btn_bottom_01 };
		Class<?>[] bottomScreens = { EncyclopediaFragment.class, FindRouteFragment.class, MainFragment.class,
				MyMenuFragment.class, MainFragment.class };
		for (int i = 0; i < bottom.length; i++) {
			main.findViewById(bottom[i]).performClick();
			assertEquals(bottomScreens[i], shown().getClass());
		}

		Class<?>[] submenuScreens = { WebViewFragment.class, WebViewFragment.class, StampMapFragment.class,
				FacilitiesMapFragment.class, WebViewFragment.class };
		for (int i = 0; i < submenuScreens.length; i++) {
			main.popAllFragments();
			click(R.id.btn_submenu);
			clickInDialog(main.getResources().getIdentifier(String.format("btn_dialog_%02d", i), "id", main.getPackageName()));
			assertEquals(submenuScreens[i], shown().getClass());
		}

		// The screen each button commits; the stamp map's own drawing (its map image) is left pending.
		int[] myMenu = { R.id.btn_mymenu_favorite, R.id.btn_mymenu_stamp };
		Class<?>[] myMenuScreens = { FavoriteFragment.class, MyMenuStampFragment.class };
		for (int i = 0; i < myMenu.length; i++) {
			main.openSettingsTab(null);
			click(myMenu[i]);
			assertEquals(myMenuScreens[i], main.currentFragment.getClass());
		}
	}

	@Test
	public void eachMainMenuRowOpensItsScreen() {
		Map<String, Class<?>> screens = new LinkedHashMap<>();
		screens.put("Park", QualevelFragment.class);
		screens.put("Zoo", ZooFragment.class);
		screens.put("Camping", CampingFragment.class);
		screens.put("Plant", PlantFragment.class);
		screens.put("Theme", ThemeFragment.class);
		screens.put("Event", EventFragment.class);
		ListView rows = shown().getView().findViewById(R.id.lv_main_new);
		assertEquals(screens.size(), rows.getAdapter().getCount());
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			main.popAllFragments();
			rows = shown().getView().findViewById(R.id.lv_main_new);
			String type = ((v4.MainItem) rows.getAdapter().getItem(i)).getType();
			rows.getAdapter().getView(i, null, rows).findViewById(R.id.btn_main_menu).performClick();
			assertEquals(type, screens.get(type), shown().getClass());
		}
	}

	/** Taps the first destination of the route guide and answers the dialog with the given button. */
	FindRouteFragment tapRoute(int button) {
		main.openNearbyTab(null);
		FindRouteFragment guide = (FindRouteFragment) shown();
		ListView routes = guide.getView().findViewById(R.id.lv_findroute);
		assertEquals(3, routes.getAdapter().getCount());
		routes.performItemClick(null, 0, 0);
		clickInDialog(button);
		return guide;
	}

	@Test
	public void theRouteGuideOpensTheRouteMapAndAfterTheCameraGrantTheArRoute() {
		tapRoute(R.id.btn_dialog_00);
		Fragment map = shown();
		assertEquals(FindRouteDaumMapFragment.class, map.getClass());
		Bundle args = map.getArguments();
		String end = args.getString("RouteEnd");
		assertTrue(args.getString("Url").startsWith("http://localhost:18080/routemap?"));
		assertTrue(args.getString("Url").contains("lat=37.427500&lng=127.017000"));
		assertEquals(main.getString(R.string.str_btn_my_position), args.getString("RouteStart"));

		tapRoute(R.id.btn_dialog_01);
		clickInDialog(R.id.btn_dialog_confirm);
		ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
		assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
		assertTrue(shown() instanceof FindRouteFragment);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] { PackageManager.PERMISSION_GRANTED });
		Fragment ar = shown();
		assertEquals(RouteArFragment.class, ar.getClass());
		assertEquals(end, ar.getArguments().getString("Lable"));
		assertEquals("R01", ar.getArguments().getString("CodeName"));
		assertEquals(main.getString(R.string.url_base) + main.getString(R.string.file_route_data),
				ar.getArguments().getString("MixareDate"));
	}

	/** The arrival dialog's quest answer (result 202) for the tiger quest. */
	void answerQuest() {
		main.onActivityResult(202, android.app.Activity.RESULT_OK, new Intent().putExtra("CodeName", "ST01"));
	}

	@Test
	public void theQuestCameraStoresThePictureStampsTheQuestAndOpensTheSuccessScreen() {
		answerQuest();
		Fragment camera = shown();
		assertEquals(CameraFragment.class, camera.getClass());
		SurfaceView preview = camera.getView().findViewById(R.id.sv_camera);
		// the device's camera (Robolectric's ShadowCamera) starts with the preview surface
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		click(R.id.btn_camera_capture);

		assertTrue(new File(main.getFilesDir(), "quest_ST01.jpg").exists());
		main.getSpotDatabase().openReadable();
		assertTrue(main.getSpotDatabase().hasCodename("Quest", "ST01"));
		main.getSpotDatabase().close();
		Fragment success = shown();
		assertEquals(ZooQuestSuccessFragment.class, success.getClass());
		assertEquals("ST01", success.getArguments().getString("CodeName"));
		// the quest is done now: the same answer goes straight to the success screen
		main.popAllFragments();
		answerQuest();
		assertEquals(ZooQuestSuccessFragment.class, shown().getClass());
	}
}
