/*
 * Builds the destination list from the application's code-keyed route map, then drives a small
 * chain of dialogs. A tap records selectedRoute and shows the route dialog; its first button opens
 * the search tab on the route map, and its second shows the AR dialog. The AR dialog checks the
 * camera permission and asks for it when it is missing; both that listener and
 * onRequestPermissionsResult end in openArRoute. selectedRoute is the state these listeners share,
 * so each tap must come before its dialogs.
 */
package app.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.tornelin.qualevel.R;
import com.tornelin.qualevel.activity.Activity_Main;

import app.adapter.RouteListAdapter;
import app.base.BaseDialogActivity;
import app.json.MapJsonParser;
import app.logging.AppLogger;
import app.logging.AppLoggingException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import v4.RouteItem;

/**
 * Route guide: the destinations of the route data as a list. A tap offers the way there on the
 * route map or as the AR route, which needs the camera.
 */
public class FindRouteFragment extends BaseFragment {
	/**
	 * Request code that ties the camera permission request to its answer in
	 * onRequestPermissionsResult.
	 */
	private static final int REQUEST_CAMERA = 3;

	private ListView listView;
	private RouteListAdapter listAdapter;
	/**
	 * Set by the list tap and read by the dialog listeners and openArRoute.
	 */
	private RouteItem selectedRoute;

	static public FindRouteFragment newInstance(Bundle args) {
		FindRouteFragment fragment = new FindRouteFragment();
		if (args != null) {
			fragment.setArguments(args);
		}
		return fragment;
	}

	@Override
	public String getDefaultTitle() {
		return getString(R.string.str_btn_bottom_03);
	}

	@Override
	public void release() {
		if (listAdapter != null) {
			// listAdapter is null until initViews has run, for example when the screen is released
			// before its view was made.
			listAdapter.recycleViews();
		}
	}

	@Override
	public void onViewCreated(View contentView, Bundle savedInstanceState) {
		super.onViewCreated(contentView, savedInstanceState);
		// Logging failures are only printed; the list is still built.
		try {
			AppLogger.log(getActivity(), "http://app.example/route");
		} catch (AppLoggingException e) {
			System.out.print("AppLoggingException");
		} catch (UnsupportedEncodingException e) {
			System.out.print("UnsupportedEncodingException");
		}
		initViews(contentView);
		sendScreenView("route", "길찾기");
	}

	private void initViews(View contentView) {
		// The holder keeps the routes by their code name (its copy loses the parser's order, so they
		// are sorted by name again); without route data the list is empty.
		ArrayList<RouteItem> routes = new ArrayList<RouteItem>();
		if (app.getPlacesByCode() != null) {
			routes.addAll(MapJsonParser.sortRoutesByName(app.getPlacesByCode()).values());
		}
		listView = (ListView) contentView.findViewById(R.id.lv_findroute);
		listAdapter = new RouteListAdapter(getActivity(), routes);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(routeClickListener);
	}

	private AdapterView.OnItemClickListener routeClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The route is kept in a field because the dialog listeners run later and read it from
			// there.
			selectedRoute = listAdapter.getItem(position);
			((BaseDialogActivity) getActivity()).showFindRouteDialog(selectedRoute, routeDialogListener);
		}
	};

	private View.OnClickListener routeDialogListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			isActivityReady();
			switch (view.getId()) {
			case R.id.btn_dialog_00:
				// The route map runs from the user's position to the destination (RouteX is its
				// longitude, RouteY its latitude).
				Bundle arguments = new Bundle();
				// Uri.encode percent-escapes the name, so a space becomes %20 and the name can sit
				// in the map address.
				arguments.putString("Url", getString(R.string.url_route_map, Uri.encode(selectedRoute.getName()),
						selectedRoute.routeY, selectedRoute.routeX));
				arguments.putString("RouteStart", getString(R.string.str_btn_my_position));
				arguments.putString("RouteEnd", selectedRoute.getName());
				arguments.putString("Lable", selectedRoute.getName());
				arguments.putBoolean("GoBack", true);
				((Activity_Main) getActivity()).openSearchTab(arguments);
				break;
			// The second button only opens the AR dialog; the permission check waits for that
			// dialog's answer.
			case R.id.btn_dialog_01:
				((BaseDialogActivity) getActivity()).showFindRouteArDialog(arDialogListener);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The AR route shows the camera picture, so it opens only with the camera permission; without
	 * it the permission is asked first and the route opens once it is granted.
	 */
	private View.OnClickListener arDialogListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			isActivityReady();
			// Any view of the AR dialog reaches this check, because the listener does not look at
			// the view id.
			if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				// Calling requestPermissions on the fragment routes the answer to this fragment's
				// onRequestPermissionsResult; returning here keeps the AR screen closed until
				// then.
				requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA);
				return;
			}
			openArRoute();
		}
	};

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// grantResults is empty when the request was interrupted, and a denial leaves the screen
		// as it is; only a grant opens the AR route.
		if (requestCode == REQUEST_CAMERA && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			openArRoute();
		}
	}

	/**
	 * The AR screen reads the destinations from the route data's address and marks the one with
	 * this code name. It starts a new history, as its title path is absolute.
	 */
	private void openArRoute() {
		Bundle arguments = new Bundle();
		arguments.putString("Lable", selectedRoute.getName());
		arguments.putString("CodeName", selectedRoute.code);
		// The two strings are joined with nothing between them to form the route data's address.
		arguments.putString("MixareDate", getString(R.string.url_base) + getString(R.string.file_route_data));
		Activity_Main activity = (Activity_Main) getActivity();
		activity.popAllFragments();
		activity.openArTab(arguments);
	}

	@Override
	public int getContentLayoutId() {
		return R.layout.fragment_findroute;
	}

	@Override
	public int getHistoryLayoutId() {
		return R.layout.layout_history;
	}

	@Override
	public int getTitleBarLayoutId() {
		return R.layout.layout_titlebar;
	}
}
