/*
 * Shows the main screen: a list of the app's categories whose rows each take one fifth of the
 * list's height, plus a submenu button that opens a dialog of shortcuts. onViewCreated logs the
 * visit, builds the list, then wires the button. The row height is measured after layout, by a
 * delayed runnable on first use or by a one-shot layout listener later. The dialog's buttons
 * either open the info tab with a URL bundle or switch straight to the notice or map tab of the
 * hosting main activity.
 */
package app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ListView;

import com.tornelin.qualevel.R;
import com.tornelin.qualevel.activity.Activity_Main;

import app.adapter.MainListAdapter;
import app.base.BaseDialogActivity;
import app.logging.AppLogger;
import app.logging.AppLoggingException;

import java.io.UnsupportedEncodingException;

public class MainFragment extends BaseFragment {
	/**
	 * Arguments are attached only when given; a null bundle leaves the fragment without arguments.
	 */
	static public MainFragment newInstance(Bundle args) {
		MainFragment fragment = new MainFragment();
		if (args != null) {
			fragment.setArguments(args);
		}
		return fragment;
	}

	@Override
	public String getDefaultTitle() {
		return getString(R.string.label_activity_main);
	}

	@Override
	public void release() {
		// The adapter exists only after initViews has run, so a release before the view is built
		// does nothing.
		if(listAdapter != null) {
			listAdapter.recycleViews();
		}
	}

	ListView listView;
	MainListAdapter listAdapter;

	private Button submenuButton;

	private void bindSubmenu() {
		submenuButton.setOnClickListener(submenuClickListener);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops a still-pending resize so it cannot run against the list after the fragment is
		// gone.
		handler.removeCallbacks(resizeRunnable);
	}

	@Override
	public void onViewCreated(View contentView, Bundle savedInstanceState) {
		super.onViewCreated(contentView, savedInstanceState);
		
		// Logging failures are swallowed so the screen still builds when the logging call fails.
		try {
			AppLogger.log(getActivity(), "http://app.tracking.example/main");
		} catch (AppLoggingException  e) {
			System.out.print("AppLoggingException");
			
		} catch (UnsupportedEncodingException e) {
			System.out.print("UnsupportedEncodingException");
		}
		// initViews must run before bindSubmenu, which uses the button that initViews looks up.
		initViews(contentView);
		bindSubmenu();
		sendScreenView("main", "메인");
	}

	@Override
	public int getContentLayoutId() {
		return R.layout.fragment_main_new;
	}

	@Override
	public int getHistoryLayoutId() {
		return 0;
	}

	@Override
	public int getTitleBarLayoutId() {
		return 0;
	}
	
	private View.OnClickListener submenuClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The dialog's buttons report their clicks to menuClickListener, not back here.
			if (v.getId() == R.id.btn_submenu) {
				((BaseDialogActivity) getActivity()).showSubMenuDialog(menuClickListener);
			}
		}
	};

	private View.OnClickListener menuClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			isActivityReady();
			// Without a loaded config there are no URLs to open, so the click is ignored.
			if(app.getConfig() == null) {
				return;
			}
			
			((Activity_Main) getActivity()).clearTabSelection();
			Bundle arguments = null;
			// Buttons 00, 01 and 04 fill a bundle with the page URL, its label under the key Lable
			// and GoBack true, then log the visit; buttons 02 and 03 switch tabs and return before
			// the info tab is opened.
			switch (view.getId()) {
			case R.id.btn_dialog_00:
				arguments = new Bundle();
				arguments.putString("Url", app.getConfig().getTrafficUrl());
				arguments.putString("Lable", getString(R.string.str_main_submenu_00));
				arguments.putBoolean("GoBack", true);
				try {
					AppLogger.log(getActivity(), "http://app.tracking.example/traffic");
				} catch (AppLoggingException  e) {
					System.out.print("AppLoggingException");
					
				} catch (UnsupportedEncodingException e) {
					System.out.print("UnsupportedEncodingException");
				}	
				break;
			case R.id.btn_dialog_01:
				arguments = new Bundle();
				arguments.putString("Url", app.getConfig().getParkingUrl());
				arguments.putString("Lable", getString(R.string.str_main_submenu_01));
				arguments.putBoolean("GoBack", true);
				
				try {
					AppLogger.log(getActivity(), "http://app.tracking.example/parking");
				} catch (AppLoggingException  e) {
					System.out.print("AppLoggingException");
					
				} catch (UnsupportedEncodingException e) {
					System.out.print("UnsupportedEncodingException");
				}	
				break;
			case R.id.btn_dialog_02:
				((Activity_Main) getActivity()).openNoticeTab(null);
				return;
			case R.id.btn_dialog_04:
				arguments = new Bundle();
				arguments.putString("Url", app.getConfig().getNewsUrl());
				arguments.putString("Lable", getString(R.string.str_main_submenu_04));
				arguments.putBoolean("GoBack", true);
				try {
					AppLogger.log(getActivity(), "http://app.tracking.example/news");
				} catch (AppLoggingException  e) {
					System.out.print("AppLoggingException");
					
				} catch (UnsupportedEncodingException e) {
					System.out.print("UnsupportedEncodingException");
				}	
				break;
			case R.id.btn_dialog_03:
				((Activity_Main) getActivity()).openMapTab(null);
				return;
			default:
				break;
			}
			// Arguments stay null for the default case, so an unknown button opens nothing.
			if(arguments != null) {
				((Activity_Main) getActivity()).openInfoTab(arguments, true);
			}
		}
	};
	
	private void initViews(View contentView) {
		listView = (ListView) contentView.findViewById(R.id.lv_main_new);
		listAdapter = new MainListAdapter(getActivity(), app.getCategories());
		listView.setAdapter(listAdapter);
		submenuButton = (Button) contentView.findViewById(R.id.btn_submenu);
		// Rows share the list height in five; measure after layout
		if(!posted) {
			posted = true;
			handler.postDelayed(resizeRunnable, 500);
		} else {
			listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	            @Override
	            public void onGlobalLayout() {
	                // The listener removes itself first so the height is set once per build, not
	                // on every relayout.
	                listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	                int padding = listView.getPaddingTop() + listView.getPaddingBottom();
	                // Example: a measured height of 1010 with 5 top and 5 bottom padding gives
	                // (1010 - 10) / 5 = 200 pixels per row; integer division drops any remainder.
	                int height = (listView.getMeasuredHeight() - padding) / 5;
	                listAdapter.setRowHeight(height);
	                Log.e("TAG", "Height :: " + height);
	            }
			});
		}
	}
	
	private final Handler handler = new Handler();
	/**
	 * Stays true for the life of this instance, so only the first build uses the delayed runnable.
	 */
	private boolean posted = false; 
	private final Runnable resizeRunnable = new Runnable() {
		@Override
		public void run() {
			
			int padding = listView.getPaddingTop() + listView.getPaddingBottom();
            int height = (listView.getMeasuredHeight() - padding) / 5;
            listAdapter.setRowHeight(height);
            Log.e("TAG", "Height :: " + height);
		}
	};
}
