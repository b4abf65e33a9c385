/*
 * Shows saved favorites as a list of two groups that stay expanded. When the view is created,
 * loadData reads rows from the "animal" and "plant" tables of the activity's state store, sorts
 * each group's children, and swaps them into the items and sections fields. initListView then
 * hands those lists to the adapter. setListeners and expandAllGroups must run after it, because
 * both use listView. reloadData repeats the load for an existing adapter, and tapping a child
 * opens a detail tab in the main activity using that child's stored link.
 */
package app.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.tornelin.qualevel.R;
import com.tornelin.qualevel.activity.Activity_Main;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import app.adapter.FavoriteExpandableAdapter;
import app.json.MapJsonParser;
import app.logging.AppLogger;
import app.logging.AppLoggingException;
import v4.FavoriteItem;
import net.bratalio.util.logger.WitchesLog;
import net.bratalio.util.widget.PinnedSectionListView;

public class FavoriteFragment extends BaseFragment implements RefreshableFragment {

    /*********** VARIABLES ***********/
    public PinnedSectionListView listView;
    public FavoriteExpandableAdapter adapter;

    /**
     * items holds one header entry per group, and sections holds that group's children at the same
     * index; both start empty so the adapter and listeners never see null lists before the first
     * load.
     */
    public ArrayList<FavoriteItem> items = new ArrayList<FavoriteItem>();
    public ArrayList<ArrayList<FavoriteItem>> sections = new ArrayList<ArrayList<FavoriteItem>>();

    /*********** CODE ***********/

    public static FavoriteFragment newInstance(Bundle args) {
        FavoriteFragment fragment = new FavoriteFragment();

        // A null bundle is skipped, so a fragment made with null carries no arguments at all.
        if (args != null)
            fragment.setArguments(args);

        return fragment;
    }

    public FavoriteFragment() {
        super();
    }

    public final void expandAllGroups() {
        if (listView != null) {
            // Iterates over positions 0 up to the list's current row count; it runs right after
            // initListView in onViewCreated.
            final int groupCount = listView.getCount();
            for (int i = 0; i < groupCount; i++) {
                listView.expandGroup(i);
            }
        }
    }

    /**
     * Requires initListView to have run first, since listView is only assigned there.
     */
    public final void setListeners() {
        listView.setOnHeaderUpdateListener(headerListener);
        listView.setOnGroupClickListener(groupClickListener);
        listView.setOnChildClickListener(childClickListener);
    }

    public final void initListView(View view) {
        // 데이터를 구성한다.
        loadData();

        // ListView의 어댑터를 설정한다.
        listView = (PinnedSectionListView) view.findViewById(R.id.lv_favorite);
        adapter = new FavoriteExpandableAdapter(getActivity(), items, sections);
        listView.setAdapter(adapter);
    }

    public void reloadData() {
        // Does nothing until initListView has created the adapter.
        if (adapter != null) {
            loadData();

            // loadData replaces the lists rather than filling the old ones, so the adapter must be
            // handed the new references before it is notified.
            adapter.setGroups(items);
            adapter.setChildren(sections);

            adapter.notifyDataSetChanged();
        }
    }

    public final void loadData() {
        ArrayList<FavoriteItem> newItems = new ArrayList<FavoriteItem>();
        ArrayList<ArrayList<FavoriteItem>> newSections = new ArrayList<ArrayList<FavoriteItem>>();

        newItems.add(new FavoriteItem("동물", "", "", "", ""));
        newItems.add(new FavoriteItem("식물", "", "", "", ""));

        ((Activity_Main)getActivity()).getStateStore().openReadable();

        for (int i = 0; i < newItems.size(); i++) {
            ArrayList<FavoriteItem> children = new ArrayList<FavoriteItem>();
            Cursor cursor = null;

            // Group 0 reads the "animal" table and any other index reads "plant"; with the two
            // fixed headers above, each table fills exactly one group.
            if (i == 0) {
                cursor = ((Activity_Main)getActivity()).getStateStore().queryAll("animal");
                while (cursor.moveToNext()) {
                    String code, name, imgSrc, link;

                    // Columns are looked up by name on every row; each child also carries its
                    // group label as its first field, followed by index, title, image URL and
                    // content link.
                    code = cursor.getString(cursor
                            .getColumnIndex("_index"));
                    name = cursor.getString(cursor
                            .getColumnIndex("title"));
                    imgSrc = cursor.getString(cursor
                            .getColumnIndex("image_url"));
                    link = cursor.getString(cursor
                            .getColumnIndex("content_link"));

                    children.add(new FavoriteItem("동물", code, name, imgSrc, link));
                }
            } else {
                cursor = ((Activity_Main)getActivity()).getStateStore().queryAll("plant");
                while (cursor.moveToNext()) {
                    String code, name, imgSrc, link;

                    code = cursor.getString(cursor
                            .getColumnIndex("_index"));
                    name = cursor.getString(cursor
                            .getColumnIndex("title"));
                    imgSrc = cursor.getString(cursor
                            .getColumnIndex("image_url"));
                    link = cursor.getString(cursor
                            .getColumnIndex("content_link"));

                    children.add(new FavoriteItem("식물", code, name, imgSrc, link));
                }
            }

            // The cursor is closed before sorting, because sorting works only on the children
            // already copied out of it.
            if (cursor != null) {
                cursor.close();
            }

            // 정렬을 해주고
            children = MapJsonParser.sortAreas(children);

            newSections.add(children);
        }

        ((Activity_Main) getActivity()).getStateStore().close();

        // The fields are assigned only at the end, so an exception during the loop leaves the
        // previous lists in place.
        items = newItems;
        sections = newSections;
    }

    /*********** LIFECYCLE ***********/

    @Override
    public String getDefaultTitle() {
        return getString(R.string.str_btn_mymenu_03);
    }

    @Override
    public int getTitleBarLayoutId() {
        return R.layout.layout_titlebar;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.fragment_mymenufavorite;
    }

    @Override
    public int getHistoryLayoutId() {
        return R.layout.layout_history;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Logging failures are printed and swallowed so the list is still built.
        try {
            AppLogger.log(getActivity(), "http://app.B012.city-app.example/mymenu/favorite");
        } catch (AppLoggingException e) {
            System.out.print("AppLoggingException");
        } catch (UnsupportedEncodingException ex) {
            System.out.print("UnsupportedEncodingException");
        }

        // Order matters: setListeners and expandAllGroups dereference listView, which initListView
        // assigns.
        initListView(view);
        setListeners();
        expandAllGroups();

        sendScreenView("mymenu/favorite", "즐겨찾기");
    }

    @Override
    public void release() {
        // Views are recycled only if initListView has created the adapter.
        if (adapter != null) {
            adapter.recycleViews();
        }
    }

    /*********** LISTENERS ***********/

    public ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {

        // Returning true consumes the click, so tapping a group never collapses it.
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                long id) {
            // 그룹은 항상 열려있는 상태로 유지시킨다.
            return true;
        }
    };

    public ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                int childPosition, long id) {

            // groupPosition indexes sections directly, because sections holds one child list per
            // group in header order.
            FavoriteItem item = sections.get(groupPosition).get(childPosition);

            if (item != null) {
                Bundle args = new Bundle();

                // The rewritten link is stored back into the item, so the https form persists
                // until the next load replaces the lists.
                item.setLink(item.getLink().replace("http://", "https://"));
                WitchesLog.E("LINK :: " + item.getLink());

                // The detail tab receives the link, a label from a string resource, and GoBack set
                // to false.
                args.putString("Url", item.getLink());
                args.putString("Lable", getActivity().getResources().getString(R.string.str_btn_bottom_05));
                args.putBoolean("GoBack", false);

                ((Activity_Main) getActivity()).openEncyclopediaDetailTab(args);

            }

            return true;
        }
    };

    public PinnedSectionListView.OnHeaderUpdateListener headerListener = new PinnedSectionListView.OnHeaderUpdateListener() {

        @Override
        public View getPinnedHeader() {
            // The header is inflated without a parent, so its layout params are set explicitly to
            // fill the width and wrap the height.
            View headerView = getActivity().getLayoutInflater().inflate(
                    R.layout.layout_list_favorite_section, null);
            headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            return headerView;
        }

        @Override
        public void updatePinnedHeader(View headerView, int section) {
            // Before the adapter exists the header text is left unchanged; after that it shows the
            // section title of the group at the given position.
            if (adapter != null) {
                TextView header = (TextView) headerView.findViewById(R.id.tv_list_section);
                header.setText(adapter.getGroup(section).getSectionTitle());
            }
        }

    };
}
