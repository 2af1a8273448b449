/*
 * Shows the anaerobic action groups carried by a SportDetailEntity2 as a vertical RecyclerView
 * list. newInstance stores the entity in the argument bundle, and onCreate reads it back and
 * resolves the list. onCreateView, which the fragment lifecycle calls after onCreate, then binds
 * that list to the adapter. The host reaches the scroll container through getScrollRoot.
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
import com.yf.smart.weloopx.module.sport.adapter.AnaerobicActionGroupAdapter;
import com.yf.smart.weloopx.module.sport.entity.AnaerobicActionGroupEntity;
import com.yf.smart.weloopx.module.sport.entity.SportDetailEntity2;

import java.util.ArrayList;
import java.util.List;

public class AnaerobicActionFragment extends BaseFragment {

    private RecyclerView recyclerView = null;
    private List<AnaerobicActionGroupEntity> actions;
    private AnaerobicActionGroupAdapter adapter = null;
    private SportDetailEntity2 entity;
    private NestedScrollView scrollRoot;

    /**
     * The entity travels serialized under the key that onCreate reads, so both places must use the
     * same key.
     */
    public static AnaerobicActionFragment newInstance(SportDetailEntity2 entity2) {
        AnaerobicActionFragment f = new AnaerobicActionFragment();
        Bundle b = new Bundle();
        b.putSerializable("sportDetailViewEntity", entity2);
        f.setArguments(b);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_anaerobic_actions, null);
        initViews(view);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            // Without arguments, entity stays null and loadActions falls back to an empty list.
            entity = (SportDetailEntity2) b.get("sportDetailViewEntity");
        }
        loadActions();
    }

    private void initViews(View root) {
        scrollRoot = root.findViewById(R.id.nsRoot);
        recyclerView = (RecyclerView) root.findViewById(R.id.rvActions);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter = new AnaerobicActionGroupAdapter(actions, getActivity());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Never leaves actions null, so the adapter built in initViews always receives a list;
     * otherwise it gets whatever list the entity returns.
     */
    private void loadActions() {
        if (entity != null && entity.getAnaerobicActionGroups() != null) {
            actions = entity.getAnaerobicActionGroups();
        } else {
            actions = new ArrayList<>();
        }
    }

    /**
     * Null until onCreateView has run initViews.
     */
    public NestedScrollView getScrollRoot() {
        return scrollRoot;
    }
}
