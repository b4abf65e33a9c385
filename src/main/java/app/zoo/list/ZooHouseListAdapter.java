/*
 * Adapts a list of ZooItem houses to rows built from layout_list_zoo_house. getView reuses a row's
 * tagged ViewHolder or inflates a new one, then sets the title, thumbnail and position. bind looks
 * up the places for the house code in the application's getPlacesByCategory map and uses them to
 * choose between the animal and no-animal layouts. The shared click listener packs the row's data
 * into a Bundle for the main activity's openTabFromResult. The list passed in is held by
 * reference, not copied.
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

import com.tornelin.qualevel.App_SeoulQualeVel;
import com.tornelin.qualevel.R;
import com.tornelin.qualevel.activity.Activity_Main;

import java.util.ArrayList;

import app.adapter.BaseListAdapter;

import v4.ZooItem;

public class ZooHouseListAdapter
extends BaseListAdapter {
    /**
     * getCount and getItem read this list directly, so it must be non-null before the list is
     * drawn.
     */
    public ArrayList<ZooItem> items;

    public ZooHouseListAdapter(Context context, ArrayList<ZooItem> list) {
        super(context);
        this.setItems(list);
    }

    /**
     * These static accessors return the base adapter's activity or application fields for use by
     * the inner ViewHolder.
     */
    public static Activity_Main getActivity(ZooHouseListAdapter adapter) {
        return adapter.activity;
    }

    public static Activity_Main getParentActivity(ZooHouseListAdapter adapter) {
        return adapter.activity;
    }

    public static App_SeoulQualeVel getApplication(ZooHouseListAdapter adapter) {
        return adapter.application;
    }

    public static Activity_Main getMainActivity(ZooHouseListAdapter adapter) {
        return adapter.activity;
    }

    @Override
    public ZooItem getItem(int position) {
        return this.items.get(position);
    }

    public void setItems(ArrayList<ZooItem> list) {
        this.items = list;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A view whose tag is not a ViewHolder is not reused; a fresh row is inflated in its
        // place.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            convertView = this.inflater.inflate(R.layout.layout_list_zoo_house, parent, false);
            viewHolder = new ViewHolder(this.context, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.setTitle(this.getItem(position).getName());
        viewHolder.loadThumbnail(this.getItem(position).getImageUrl());
        // The holder is reused across positions, so bind must run on every call to store the
        // position the click listener reads later.
        viewHolder.bind(position);
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with items when the list changes.
        return position;
    }

    /**
     * Holds one row's views, plus the position and the places it was last bound to. It reaches the
     * adapter through ZooHouseListAdapter.this.
     */
    public class ViewHolder {
        public LinearLayout animalLayout;
        public LinearLayout noAnimalLayout;
        public TextView titleView;
        public ImageView thumbnailView;
        public Button infoButton;
        public Button animalButton;
        public Button infoNoAnimalButton;
        /**
         * Set by bind to the places for this row's house code. It is non-null after bind.
         */
        public ArrayList<ZooItem> items = null;
        public int position;
        public View.OnClickListener clickListener = new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                String value;
                Bundle bundle = new Bundle();
                // Both info buttons select tab 0 and the animal button selects tab 1. Any other
                // view id leaves Tab unset.
                if (view.getId() == R.id.btn_list_info || view.getId() == R.id.btn_list_info_noanimal) {
                    bundle.putInt("Tab", 0);
                } else if (view.getId() == R.id.btn_list_animal) {
                    bundle = new Bundle();
                    bundle.putInt("Tab", 1);
                }
                // With no places, the spot type falls back to "Theme" and CodeAnimal to an empty
                // string. Otherwise the house's type and the first place's subtitle are sent.
                if (ViewHolder.this.items == null || ViewHolder.this.items.isEmpty()) {
                    value = "Theme";
                } else {
                    value = ViewHolder.this.getOuter().getItem(ViewHolder.this.position).getType();
                }
                bundle.putString("SpotType", value);
                bundle.putString("CodeHouse", ViewHolder.this.getOuter().getItem(ViewHolder.this.position).getCode());
                value = ViewHolder.this.items != null && !ViewHolder.this.items.isEmpty() ? ViewHolder.this.items.get(0).getSubtitle() : "";
                bundle.putString("CodeAnimal", value);
                bundle.putString("Lable", ViewHolder.this.getOuter().getItem(ViewHolder.this.position).getName());
                bundle.putBoolean("GoBack", false);
                ZooHouseListAdapter.getMainActivity(ZooHouseListAdapter.this).openTabFromResult(bundle);
            }
        };

        /**
         * Looks up each child view by id. The context argument is not stored.
         */
        public ViewHolder(Context context, View view) {
            RelativeLayout relativeLayout = (RelativeLayout)view.findViewById(R.id.layout_root);
            this.animalLayout = (LinearLayout)view.findViewById(R.id.layout_list_animal);
            this.noAnimalLayout = (LinearLayout)view.findViewById(R.id.layout_list_noanimal);
            this.titleView = (TextView)view.findViewById(R.id.tv_list_title);
            this.thumbnailView = (ImageView)view.findViewById(R.id.iv_list_thumbnail);
            this.infoButton = (Button)view.findViewById(R.id.btn_list_info);
            this.animalButton = (Button)view.findViewById(R.id.btn_list_animal);
            this.infoNoAnimalButton = (Button)view.findViewById(R.id.btn_list_info_noanimal);
        }

        public static int getPosition(ViewHolder viewHolder) {
            return viewHolder.position;
        }

        public void setTitle(String title) {
            this.titleView.setText(title);
        }

        public void bind(int position) {
            this.position = position;
            // A code with no entry in the map yields null, which is replaced below by an empty
            // list so that the visibility checks and the listener can call isEmpty.
            this.items = ZooHouseListAdapter.getApplication(ZooHouseListAdapter.this).getPlacesByCategory().get(this.getOuter().getItem(position).getCode());
            if (this.items == null) {
                this.items = new ArrayList<>();
            }
            // Exactly one of the two layouts shows.
            this.animalLayout.setVisibility(this.items.isEmpty() ? View.GONE : View.VISIBLE);
            this.noAnimalLayout.setVisibility(this.items.isEmpty() ? View.VISIBLE : View.GONE);
            // All three buttons share one listener, which tells them apart by view id.
            this.infoButton.setOnClickListener(this.clickListener);
            this.animalButton.setOnClickListener(this.clickListener);
            this.infoNoAnimalButton.setOnClickListener(this.clickListener);
        }

	    public void loadThumbnail(String url) {
            // The null request comes first, so a reused view is reset before url is loaded into
            // it.
            ZooHouseListAdapter.getActivity(ZooHouseListAdapter.this).getImageLoader().displayImage(null, thumbnailView);
            ZooHouseListAdapter.getParentActivity(ZooHouseListAdapter.this).getImageLoader().displayImage(url, thumbnailView);
        }
		
		final ZooHouseListAdapter getOuter() {
            return ZooHouseListAdapter.this;
        }
    }
}
