/*
 * Shows a place's name, description and fifth image, and tracks whether the stamp quest is
 * finished. initViews reads the stored QuestComplete flag, the size of the first tracking group
 * and the number of rows in the Quest table. onDestroy compares the two counts and, the first time
 * they match, shows the completion dialog and stores the flag as true so it does not appear again.
 */
package app.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornelin.qualevel.R;
import com.tornelin.qualevel.activity.Activity_Main;

import java.io.UnsupportedEncodingException;

import app.base.BaseDialogActivity;
import app.logging.AppLogger;
import app.logging.AppLoggingException;
import v4.ZooItem;

public class ZooQuestSuccessFragment extends BaseFragment {

    private boolean questComplete = false;
    /**
     * Starts at Integer.MAX_VALUE so that if initViews never runs it cannot equal currentCount
     * (0), and no dialog is shown.
     */
    private int targetCount = Integer.MAX_VALUE;
    /**
     * Rows in the Quest table when the view was built; it is not refreshed afterwards.
     */
    private int currentCount = 0;

    private ZooItem zooItem;

    private TextView subtitleView;
    private TextView contentView;
    private ImageView thumbnailView;

    public static ZooQuestSuccessFragment newInstance(Bundle args) {
        ZooQuestSuccessFragment fragment = new ZooQuestSuccessFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    private void initViews(View view) {
        this.zooItem = this.app.getPlace(this.codeName);
        this.subtitleView = ((TextView) view.findViewById(R.id.tv_subtitle));
        this.contentView = ((TextView) view.findViewById(R.id.tv_content));
        this.thumbnailView = ((ImageView) view.findViewById(R.id.iv_thumbnail));
        this.subtitleView.setText(zooItem.getName());
        this.contentView.setText(zooItem.getDescription());
        // Index 4 is read only when there are at least five URLs.
        if ((this.zooItem.getImageUrls() != null) && (this.zooItem.getImageUrls().length >= 5)) {
            ((BaseDialogActivity) getActivity()).getImageLoader().displayImage(
                    this.zooItem.getImageUrls()[4], this.thumbnailView);
        }

        ((Activity_Main) getActivity()).getPreferences().openWritableTransaction();
        // A missing flag is written as false in the same transaction, so later reads find the key;
        // otherwise the stored string must equal "true" exactly.
        if (!((Activity_Main) getActivity()).getPreferences().hasKey("QuestComplete")) {
            ((Activity_Main) getActivity()).getPreferences().saveValue("QuestComplete", Boolean.toString(false));
            this.questComplete = false;
        } else {
            this.questComplete = (((Activity_Main) getActivity()).getPreferences().getValue("QuestComplete").equals("true"));
        }
        ((Activity_Main) getActivity()).getPreferences().commitAndClose();

        // The quest is complete once every stamp of the first group has been collected
        this.targetCount = this.app.getUserInfo().getZooConfig().getTrackingGroups().get(0).getItems().size();

        ((Activity_Main) getActivity()).getSpotDatabase().openReadable();
        // Counts every row of the Quest table: for example, 5 rows against a first group of 5
        // items completes the quest, and 4 rows does not.
        this.currentCount = ((Activity_Main) getActivity()).getSpotDatabase().countRows("Quest");
        ((Activity_Main) getActivity()).getSpotDatabase().close();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            AppLogger.log(getActivity(), "http://app.example/zoo/information");
        } catch (AppLoggingException e) {
            System.out.print("AppLoggingException");
        } catch (UnsupportedEncodingException e) {
            System.out.print("UnsupportedEncodingException");
        }
        initViews(view);
        // Needs initViews first because the screen name uses zooItem.
        sendScreenView("zoo/quest/target", this.zooItem.getName() + " 퀘스트 힌트");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog shows only while the stored flag is false and the counts are equal; saving
        // true afterwards keeps it from showing on the next visit.
        if ((!this.questComplete) && (this.targetCount == this.currentCount)) {
            ((BaseDialogActivity) getActivity()).showQuestCompleteDialog();

            ((Activity_Main) getActivity()).getPreferences().openWritableTransaction();
            ((Activity_Main) getActivity()).getPreferences().saveValue("QuestComplete", Boolean.toString(true));
            ((Activity_Main) getActivity()).getPreferences().commitAndClose();
        }
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.fragment_zooquestsuccess;
    }

    @Override
    public int getHistoryLayoutId() {
        return R.layout.layout_history;
    }

    @Override
    public String getDefaultTitle() {
        return "";
    }

    @Override
    public int getTitleBarLayoutId() {
        return R.layout.layout_titlebar;
    }

    @Override
    public void release() {
    }
}
