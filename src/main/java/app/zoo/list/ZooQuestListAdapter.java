/*
 * Adapts a ZooItem list to quest rows from layout_list_zoo_quest. It keeps only items whose image
 * name has a matching "_close" drawable in this package. notifyDataSetChanged refreshes a quest
 * flag for each code from the spot database before the list redraws. getView uses that flag to
 * show either the info layout with the item name and second image, or the quest layout with the
 * question text and first image. Each row's QuestViewHolder sends button clicks to the activity's
 * tracking, zone or quest tab, with the item code in a Bundle.
 */
package app.zoo.list;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornelin.qualevel.R;
import com.tornelin.qualevel.activity.Activity_Main;

import java.util.ArrayList;
import java.util.HashMap;

import app.adapter.BaseListAdapter;

import app.base.BaseDialogActivity;

import androidx.core.app.ActivityCompat;

import androidx.core.content.PermissionChecker;

import v4.ZooItem;

public class ZooQuestListAdapter
extends BaseListAdapter {
    /**
     * Starts empty and is filled by filterItems in the constructor. The argument list itself is
     * not kept.
     */
    public ArrayList<ZooItem> items = new ArrayList<>();
    /**
     * Maps each item code to whether the spot database has that code under "Quest". It is filled
     * only by notifyDataSetChanged, so before the first call every row shows the quest layout.
     */
    public HashMap<String, Boolean> questStates = new HashMap<>();

    public ZooQuestListAdapter(Context context, ArrayList<ZooItem> list) {
        super(context);
        this.filterItems(list);
    }

    /**
     * These static accessors all return the same base-adapter activity, for use from
     * QuestViewHolder.
     */
    public static Activity_Main getActivity(ZooQuestListAdapter adapter) {
        return adapter.activity;
    }

    public static Activity_Main getParentActivity(ZooQuestListAdapter adapter) {
        return adapter.activity;
    }

    public static Activity_Main getActivityRef(ZooQuestListAdapter adapter) {
        return adapter.activity;
    }

    public static Activity_Main getQuestHost(ZooQuestListAdapter adapter) {
        return adapter.activity;
    }

    public static Activity_Main getInfoHost(ZooQuestListAdapter adapter) {
        return adapter.activity;
    }

    @Override
    public ZooItem getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QuestViewHolder viewHolder;
        if (convertView == null || !(convertView.getTag() instanceof QuestViewHolder)) {
            convertView = this.inflater.inflate(R.layout.layout_list_zoo_quest, parent, false);
            viewHolder = new QuestViewHolder(this.context, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (QuestViewHolder)convertView.getTag();
        }
        // A code missing from questStates counts as false. For example, before
        // notifyDataSetChanged has run, get returns null and the quest layout is shown.
        boolean questState = this.questStates.get(this.getItem(position).getCode()) != null ? this.questStates.get(this.getItem(position).getCode()) : false;
        if (questState) {
            QuestViewHolder.getQuestLayout(viewHolder).setVisibility(View.GONE);
            QuestViewHolder.getInfoLayout(viewHolder).setVisibility(View.VISIBLE);
            viewHolder.setTitle(this.getItem(position).getName());
            // The info image is the second URL and the quest image is the first. With too few URLs
            // the thumbnail is not reloaded, and a reused view keeps the image it last showed.
            if (this.getItem(position).getImageUrls() != null && this.getItem(position).getImageUrls().length >= 2) {
                viewHolder.loadThumbnail(this.getItem(position).getImageUrls()[1]);
            }
        } else {
            QuestViewHolder.getQuestLayout(viewHolder).setVisibility(View.VISIBLE);
            QuestViewHolder.getInfoLayout(viewHolder).setVisibility(View.GONE);
            viewHolder.setTitle(this.context.getResources().getString(R.string.str_zoospot_quest_question));
            if (this.getItem(position).getImageUrls() != null && this.getItem(position).getImageUrls().length >= 1) {
                viewHolder.loadThumbnail(this.getItem(position).getImageUrls()[0]);
            }
        }
        // bind only stores the position and sets the listeners; the layout choice has already been
        // made above.
        viewHolder.bind(position);
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void filterItems(ArrayList<ZooItem> items) {
        for (ZooItem zooItem : items) {
            // getIdentifier returns 0 when no drawable named after the image name plus "_close"
            // exists, so such items are dropped. For example, image name "lion" is kept only if
            // lion_close exists.
            if (this.context.getResources().getIdentifier(zooItem.getImageName() + "_close", "drawable", this.packageName) <= 0) continue;
            this.items.add(zooItem);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // An empty list skips the database entirely. Otherwise the database is opened once,
        // queried for each item, and closed before the base class notifies observers.
        if (this.items != null && !this.items.isEmpty()) {
            this.activity.getSpotDatabase().openReadable();
            for (ZooItem zooItem : this.items) {
                // A later item with the same code overwrites the earlier flag.
                boolean questState = this.activity.getSpotDatabase().hasCodename("Quest", zooItem.getCode());
                this.questStates.put(zooItem.getCode(), questState);
            }
            this.activity.getSpotDatabase().close();
        }
        super.notifyDataSetChanged();
    }

    /**
     * Holds one quest row's views, the context it was built with, and its bound position. Its
     * listener reads the position at click time, not at bind time.
     */
    public class QuestViewHolder {
        public Context context;
        public LinearLayout questLayout;
        public LinearLayout infoLayout;
        public TextView titleView;
        public ImageView thumbnailView;
        public Button questButton;
        public Button hintButton;
        public Button infoButton;
        public int position;
        public View.OnClickListener clickListener = new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // Every action receives the item code as CodeName. The info and hint buttons also
                // add a Lable.
                bundle.putString("CodeName", QuestViewHolder.this.getOuter().getItem(QuestViewHolder.this.position).getCode());
                switch (view.getId()) {
                    case R.id.btn_list_quest: {
                        // Without camera permission this click only requests it, with request
                        // code 1, and opens nothing.
                        if (PermissionChecker.checkSelfPermission(QuestViewHolder.getContext(QuestViewHolder.this), "android.permission.CAMERA") != PermissionChecker.PERMISSION_GRANTED) {
                            // This cast requires the stored context to be a BaseDialogActivity.
                            // After the permission is granted, the button has to be clicked again
                            // to open the tracking tab.
                            ActivityCompat.requestPermissions((BaseDialogActivity)QuestViewHolder.getContext(QuestViewHolder.this), new String[]{"android.permission.CAMERA"}, 1);
                            return;
                        }
                        ZooQuestListAdapter.getActivityRef(ZooQuestListAdapter.this).openTrackingTab(bundle);
                        return;
                    }
                    case R.id.btn_list_info: {
                        bundle.putString("Lable", QuestViewHolder.this.getOuter().getItem(QuestViewHolder.this.position).getName());
                        ZooQuestListAdapter.getInfoHost(ZooQuestListAdapter.this).openZoneTab(bundle);
                        return;
                    }
                    case R.id.btn_list_hint: {
                        // The hint tab's label comes from a string resource rather than from the
                        // item name.
                        bundle.putString("Lable", QuestViewHolder.getContext(QuestViewHolder.this).getResources().getString(R.string.str_zoospot_quest_hint));
                        ZooQuestListAdapter.getQuestHost(ZooQuestListAdapter.this).openQuestTab(bundle);
                        return;
                    }
                }
            }

        };

        /**
         * Unlike the house row, this holder keeps the context, which the camera permission check
         * and the hint label use.
         */
        public QuestViewHolder(Context context, View view) {
            this.context = context;
            RelativeLayout relativeLayout = (RelativeLayout)view.findViewById(R.id.layout_root);
            this.questLayout = (LinearLayout)view.findViewById(R.id.layout_list_quest);
            this.infoLayout = (LinearLayout)view.findViewById(R.id.layout_list_info);
            this.titleView = (TextView)view.findViewById(R.id.tv_list_title);
            this.thumbnailView = (ImageView)view.findViewById(R.id.iv_list_thumbnail);
            this.questButton = (Button)view.findViewById(R.id.btn_list_quest);
            this.hintButton = (Button)view.findViewById(R.id.btn_list_hint);
            this.infoButton = (Button)view.findViewById(R.id.btn_list_info);
        }

        public static LinearLayout getQuestLayout(QuestViewHolder questViewHolder) {
            return questViewHolder.questLayout;
        }

        public static LinearLayout getInfoLayout(QuestViewHolder questViewHolder) {
            return questViewHolder.infoLayout;
        }

        public static int getPosition(QuestViewHolder questViewHolder) {
            return questViewHolder.position;
        }

        public static Context getContext(QuestViewHolder questViewHolder) {
            return questViewHolder.context;
        }

        public void setTitle(String title) {
            this.titleView.setText(title);
        }

        /**
         * Called on every getView, so a reused holder's listener acts on the current position.
         */
        public void bind(int position) {
            this.position = position;
            this.questButton.setOnClickListener(this.clickListener);
            this.hintButton.setOnClickListener(this.clickListener);
            this.infoButton.setOnClickListener(this.clickListener);
        }

        public void loadThumbnail(String url) {
            // The null request comes first, so a reused view is reset before url is loaded into
            // it.
            ZooQuestListAdapter.getActivity(ZooQuestListAdapter.this).getImageLoader().displayImage(null, this.thumbnailView);
            ZooQuestListAdapter.getParentActivity(ZooQuestListAdapter.this).getImageLoader().displayImage(url, this.thumbnailView);
        }

		final ZooQuestListAdapter getOuter() {
            return ZooQuestListAdapter.this;
        }
    }
}
