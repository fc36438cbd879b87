/*
 * Builds the frame list from CommonArray when the view is created and turns a tap into a picker
 * request through MainActivity.getImages, passing a new Config and the tapped position as a
 * string. The settings button replaces this fragment with SettingFragment in MainContainer.
 */
package com.minebex.makinfotech.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.minebex.makinfotech.Callege.Config;
import com.minebex.makinfotech.R;
import com.minebex.makinfotech.Utils.CommonArray;
import com.minebex.makinfotech.activities.MainActivity;

import java.util.ArrayList;

/**
 * Lists the collage frames with their photo counts; a tap picks the photos for that frame. The
 * settings button opens SettingFragment.
 */
public class MainFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        ArrayList<String> frames = new ArrayList<>();
        for (int i = 0; i < CommonArray.fourFrameBeanses.size(); i++) {
            // Labels count from 1 while the index handed on counts from 0; position 3 reads "Frame
            // 4: 4 photos", as the flow test expects.
            frames.add(getString(R.string.frame_item, i + 1, CommonArray.fourFrameBeanses.get(i).getArrayList().size()));
        }
        ListView frameList = view.findViewById(R.id.frameList);
        frameList.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, frames));
        frameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The Config passed here still has both bounds at zero.
                MainActivity.getImages(new Config(), "" + position);
            }
        });
        view.findViewById(R.id.btnSetting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No addToBackStack, so the fragment back stack gets no entry for this swap.
                getFragmentManager().beginTransaction().replace(R.id.MainContainer, new SettingFragment()).commit();
            }
        });
        return view;
    }
}
