/*
 * Shows the anaerobic heart-rate groups from a SportDetailEntity2 as a vertical RecyclerView list.
 * newInstance puts the entity into the arguments under the key onCreate reads back, and onCreate
 * resolves the group list. initViews, called from onCreateView after onCreate in the fragment
 * lifecycle, hands that list to the adapter.
 */
package com.yf.smart.weloopx.module.sport.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseFragment;
import com.yf.smart.weloopx.module.sport.adapter.AnaerobicHeartRateGroupAdapter;
import com.yf.smart.weloopx.module.sport.entity.AnaerobicHeartRateGroupEntity;
import com.yf.smart.weloopx.module.sport.entity.SportDetailEntity2;

import java.util.ArrayList;
import java.util.List;

public class AnaerobicHeartRateFragment extends BaseFragment {

    private RecyclerView recyclerView = null;
    private List<AnaerobicHeartRateGroupEntity> heartRateGroups;
    private AnaerobicHeartRateGroupAdapter adapter = null;
    private SportDetailEntity2 entity;
    private NestedScrollView scrollRoot;

    public static AnaerobicHeartRateFragment newInstance(SportDetailEntity2 entity2) {
        AnaerobicHeartRateFragment f = new AnaerobicHeartRateFragment();
        Bundle b = new Bundle();
        b.putSerializable("sportDetailViewEntity", entity2);
        f.setArguments(b);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_anaerobic_chart, null);
        initViews(view);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            // Missing arguments leave entity null, which loadHeartRateGroups turns into an empty
            // list.
            entity = (SportDetailEntity2) b.get("sportDetailViewEntity");
        }
        loadHeartRateGroups();
    }

    /**
     * Runs from onCreateView, so heartRateGroups has already been set by onCreate.
     */
    private void initViews(View root) {
        scrollRoot = root.findViewById(R.id.nsRoot);
        recyclerView = root.findViewById(R.id.rvHb);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter = new AnaerobicHeartRateGroupAdapter(heartRateGroups);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Substitutes an empty list when the entity or its groups are missing, so the adapter never
     * receives null.
     */
    private void loadHeartRateGroups(){
        if(entity != null && entity.getAnaerobicHeartRateGroups() != null){
            heartRateGroups = entity.getAnaerobicHeartRateGroups();
        }else{
            heartRateGroups = new ArrayList<>();
        }
    }
}
