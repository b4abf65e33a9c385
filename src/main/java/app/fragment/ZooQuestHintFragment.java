/*
 * Shows the quest hint for the place looked up by codeName: the hint text and, when the place has
 * at least four image URLs, the fourth as a thumbnail. In quest mode, set by the IsQuest argument,
 * a back press also starts the arrival notification activity for the same place.
 */
package app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornelin.qualevel.R;
import com.tornelin.qualevel.activity.Activity_NotificationArrive;

import java.io.UnsupportedEncodingException;

import app.base.BaseDialogActivity;
import app.logging.AppLogger;
import app.logging.AppLoggingException;
import v4.ZooItem;

public class ZooQuestHintFragment extends BaseFragment {

    private ZooItem zooItem;
    /**
     * False unless the IsQuest argument reads true in initViews.
     */
    private boolean questMode = false;

    private TextView subtitleView;
    private TextView contentView;
    private ImageView thumbnailView;

    public static ZooQuestHintFragment newInstance(Bundle args) {
        ZooQuestHintFragment fragment = new ZooQuestHintFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    private void initViews(View view) {
        this.titleView.setText(getResources().getString(R.string.str_zoospot_quest_hint));
        this.questMode = getBooleanArg("IsQuest");

        // zooItem is used without a check below, in isBackEnabled and in onViewCreated, so
        // codeName must name a known place.
        this.zooItem = this.app.getPlace(this.codeName);
        this.subtitleView = ((TextView) view.findViewById(R.id.tv_subtitle));
        this.contentView = ((TextView) view.findViewById(R.id.tv_content));
        this.thumbnailView = ((ImageView) view.findViewById(R.id.iv_thumbnail));
        this.subtitleView.setText(getResources().getString(R.string.str_zoospot_quest_hint));
        this.contentView.setText(zooItem.getHint());

        // Index 3 is read only when the array has at least four entries; with fewer, the thumbnail
        // stays as the layout set it.
        if ((this.zooItem.getImageUrls() != null) && (this.zooItem.getImageUrls().length >= 4)) {
            ((BaseDialogActivity) getActivity()).getImageLoader().displayImage(
                    this.zooItem.getImageUrls()[3], this.thumbnailView);
        }
    }

    @Override
    public boolean isBackEnabled() {
        // Passes the place's name and code, with IsBLE false, under request code 202; CLEAR_TOP
        // clears any activities above an existing instance of the target.
        if (this.questMode) {
            Intent autoIntent = new Intent(getActivity(), Activity_NotificationArrive.class);
            autoIntent.putExtra("IsBLE", false);
            autoIntent.putExtra("Lable", this.zooItem.getName());
            autoIntent.putExtra("CodeName", this.zooItem.getCode());
            autoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getActivity().startActivityForResult(autoIntent, 202);
            getActivity().overridePendingTransition(R.anim.anim_dialog_sheet_show, 0);
        }
        // Returns false in both modes; the launch above is a side effect of the back press.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            AppLogger.log(getActivity(), "http://app.example/zoo/hint");
        } catch (AppLoggingException e) {
            System.out.print("AppLoggingException");
        } catch (UnsupportedEncodingException e) {
            System.out.print("UnsupportedEncodingException");
        }
        // initViews must run before sendScreenView, which reads the zooItem it sets.
        initViews(view);
        sendScreenView("zoo/quest/hint", this.zooItem.getName() + " 퀘스트 힌트");
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.fragment_zooquesthint;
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
    public String getDefaultTitle() {
        return getResources().getString(R.string.str_zoospot_quest_hint);
    }

    @Override
    public void release() {
    }
}
