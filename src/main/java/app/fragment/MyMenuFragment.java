/*
 * Shows the personal menu: shortcuts to the route and favorite tabs, login toggles for Twitter and
 * Facebook, and a checkbox that stores the notification setting. onViewCreated logs the visit,
 * then initViews fetches the activity's SNS helper, finds the views and restores their state, and
 * only then does bindListeners attach handlers. Button images track login state through a listener
 * registered on the helper. The checkbox reads and writes the Notify preference of the main
 * activity.
 */
package app.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.tornelin.qualevel.R;
import com.tornelin.qualevel.activity.Activity_Main;

import app.base.BaseDialogActivity;
import app.logging.AppLogger;
import app.logging.AppLoggingException;

import java.io.UnsupportedEncodingException;

import net.bratalio.sns.OnLoginStateUpdateListener;
import net.bratalio.sns.SNSHelper;

public class MyMenuFragment extends BaseFragment {
	private Button stampButton;
	private Button favoriteButton;
	private Button twitterButton;
	private Button facebookButton;
	private SNSHelper snsHelper;
	private CheckBox notifyCheckBox;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	static public MyMenuFragment newInstance(Bundle args) {
		MyMenuFragment fragment = new MyMenuFragment();
		if (args != null) {
			fragment.setArguments(args);
		}
		return fragment;
	}

	@Override
	public void onViewCreated(View contentView, Bundle savedInstanceState) {
		super.onViewCreated(contentView, savedInstanceState);
		// A failure to log is swallowed so the menu still opens.
		try {
			AppLogger.log(getActivity(), "http://app.tracking.example/mymenu");
		} catch (AppLoggingException  e) {
			System.out.print("AppLoggingException");
			
		} catch (UnsupportedEncodingException e) {
			System.out.print("UnsupportedEncodingException");
		}	
		initViews(contentView);
		// bindListeners must follow initViews, which assigns snsHelper and the views the listeners
		// are attached to.
		bindListeners();
		sendScreenView("mymenu", "마이메뉴");
	}

	private void initViews(View contentView) {
		snsHelper = ((BaseDialogActivity) getActivity()).getSnsHelper();
		stampButton = (Button) contentView.findViewById(R.id.btn_mymenu_stamp);
		favoriteButton = (Button) contentView.findViewById(R.id.btn_mymenu_favorite);
		twitterButton = (Button) contentView.findViewById(R.id.btn_mymenu_twitter);
		facebookButton = (Button) contentView.findViewById(R.id.btn_mymenu_facebook);
		notifyCheckBox = (CheckBox) contentView.findViewById(R.id.cb_mymenu_notify);
		// Each login button shows the logout image while that service is logged in and the login
		// image otherwise.
		twitterButton.setBackgroundResource(snsHelper.isLoginTwitter() ? R.drawable.btn_logout 
				: R.drawable.btn_login);
		facebookButton.setBackgroundResource(snsHelper.isLoginFacebook() ? R.drawable.btn_logout 
				: R.drawable.btn_login);
		((Activity_Main) getActivity()).getPreferences().openReadable();
		// Only the exact stored text true checks the box; a missing or other value leaves it
		// unchecked. Listeners are not bound yet, so restoring the state here does not write the
		// preference back.
		notifyCheckBox.setChecked("true".equals(((Activity_Main) getActivity()).getPreferences().getValue("Notify")));
		((Activity_Main) getActivity()).getPreferences().close();
	}

	@Override
	public String getDefaultTitle() {
		return getString(R.string.str_btn_bottom_04);
	}

	/**
	 * Runs when the helper reports a login change and redraws both buttons, since the click
	 * handler below leaves the images alone.
	 */
	private OnLoginStateUpdateListener loginStateListener = new OnLoginStateUpdateListener() {
		
		@Override
		public void OnLoginStateUpdate() {
			twitterButton.setBackgroundResource(!snsHelper.isLoginTwitter() ? R.drawable.btn_login 
					: R.drawable.btn_logout);
			facebookButton.setBackgroundResource(!snsHelper.isLoginFacebook() ? R.drawable.btn_login 
					: R.drawable.btn_logout);
		}
	};
	
	private CompoundButton.OnCheckedChangeListener notifyChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			((Activity_Main) getActivity()).getPreferences().openWritableTransaction();
			((Activity_Main) getActivity()).getPreferences().saveValue("Notify", Boolean.toString(isChecked));
			((Activity_Main) getActivity()).getPreferences().commitAndClose();
			((Activity_Main) getActivity()).setNotificationsEnabled(isChecked);
		}
	};
	
	private void bindListeners() {
		snsHelper.setLoginStateUpdateListener(loginStateListener);
		stampButton.setOnClickListener(menuClickListener);
		favoriteButton.setOnClickListener(menuClickListener);
		twitterButton.setOnClickListener(menuClickListener);
		facebookButton.setOnClickListener(menuClickListener);
		notifyCheckBox.setOnCheckedChangeListener(notifyChangeListener);
	}
	
	private View.OnClickListener menuClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// The social buttons toggle: a logged-in service is logged out, otherwise a login
			// starts; favorite and stamp open the favorite and route tabs.
			switch (view.getId()) {
			case R.id.btn_mymenu_facebook:
				if(snsHelper.isLoginFacebook()) {
					snsHelper.getFacebook().LogOut();
				} else {
					snsHelper.getFacebook().LogIn();
				}
				break;
			case R.id.btn_mymenu_favorite:
				((Activity_Main) getActivity()).openFavoriteTab(null);
				break;
			case R.id.btn_mymenu_stamp:
				((Activity_Main) getActivity()).openRouteTab(null);
				break;
			case R.id.btn_mymenu_twitter:
				if(snsHelper.isLoginTwitter()) {
					snsHelper.getTwitter().LogOut();
				} else {
					snsHelper.getTwitter().LogIn();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public int getContentLayoutId() {
		return R.layout.fragment_mymenu;
	}

	@Override
	public int getHistoryLayoutId() {
		return R.layout.layout_history;
	}

	@Override
	public int getTitleBarLayoutId() {
		return R.layout.layout_titlebar;
	}

	@Override
	public void release() {
		
	}

}
