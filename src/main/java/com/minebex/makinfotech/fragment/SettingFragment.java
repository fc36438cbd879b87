/*
 * Shows apps from the database in one of two modes chosen by the fragment arguments and sends a
 * tap to that app's store page. The mode selects both the query passed to getApps and whether the
 * exit line is visible. SimpleCursorAdapter shows AppName from the cursor, and the tapped row's
 * PackageName is read back from that same cursor.
 */
package com.minebex.makinfotech.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.minebex.makinfotech.R;
import com.minebex.makinfotech.Utils.CommonUtilities;
import com.minebex.makinfotech.adapter.DatabaseAdapter;

/**
 * Lists the apps of AppMaster by AppName. With the argument Dialog=onBack it is the exit screen:
 * today's trending apps and a line saying that back again exits. A tap opens the app's store page.
 */
public class SettingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        // Missing arguments, or any Dialog value other than "onBack", give the plain alphabetical
        // list.
        boolean onBack = getArguments() != null && "onBack".equals(getArguments().getString("Dialog"));
        view.findViewById(R.id.txtExit).setVisibility(onBack ? View.VISIBLE : View.GONE);
        ListView appList = view.findViewById(R.id.appList);
        // Flags 0 means the adapter registers no content observer, so rows written later appear
        // only when the view is built again.
        appList.setAdapter(new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1,
                new DatabaseAdapter(getActivity()).getApps(onBack), new String[]{"AppName"}, new int[]{android.R.id.text1}, 0));
        appList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition hands back the adapter's cursor moved to that row, so the
                // column read belongs to the tapped app.
                Cursor app = (Cursor) parent.getItemAtPosition(position);
                CommonUtilities.openMarket(getActivity(), app.getString(app.getColumnIndex("PackageName")));
            }
        });
        return view;
    }
}
