/*
 * Screen listing the user's saved watch faces in a grid, with an edit mode for deleting some of
 * them. The list comes from the presenter on attach and again on onDataChanged, which refreshes
 * the adapter, the count in the title and the edit link. In edit mode a tap toggles a face's
 * selection by its md5 and updates the count in the bottom popup; otherwise a tap opens
 * SyncWatchFaceFragment for that face. onSyncFinished asks for confirmation of the selected faces,
 * onConfirm passes them to the presenter, and onDeleteFinished leaves edit mode.
 */
package com.yf.smart.weloopx.module.device.module.watchface.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseFragment;
import com.yf.smart.weloopx.core.model.entity.device.MyWatchFaceEntity;
import com.yf.smart.weloopx.module.base.dialog.CancelableMessageDialog;
import com.yf.smart.weloopx.module.base.dialog.ConfirmDialogFragment;
import com.yf.smart.weloopx.module.base.widget.WatchFaceEditPopupWindow;
import com.yf.smart.weloopx.module.device.module.watchface.adapter.MyWatchfaceAdapter;
import com.yf.smart.weloopx.module.device.module.watchface.presenter.MyWatchFacePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备表盘页面
 */
public class MyWatchFaceFragment extends BaseFragment implements ConfirmDialogFragment.ConfirmListener, MyWatchFacePresenter.MyWatchFaceView{
    private TextView titleLeftText;              //标题左边文字
    private TextView emptyText;
    private TextView editText;                   //编辑
    private GridView gridView;
    private CancelableMessageDialog loadingDialog;
    /**
     * The same list the adapter holds, so a grid position indexes it directly. It is replaced
     * together with the adapter's list in onDataChanged.
     */
    private List<MyWatchFaceEntity> watchFaces = new ArrayList<MyWatchFaceEntity>();
    private MyWatchFacePresenter presenter;
    private MyWatchfaceAdapter adapter;

    private boolean editMode = false;
    private WatchFaceEditPopupWindow bottomPopup;

    /**
     * Selection captured in onSyncFinished and read by onConfirm, so deletion uses the selection
     * that the dialog showed.
     */
    private List<String> selectedWatchNos = new ArrayList<>();


    public static MyWatchFaceFragment newInstance(){
        return new MyWatchFaceFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The presenter and adapter are built here, before onCreateView reads the list size and
        // attaches the adapter.
        presenter = new MyWatchFacePresenter(getActivity(), this);
        adapter = new MyWatchfaceAdapter(getActivity());
        watchFaces = presenter.getMyWatchFaces();
        adapter.setEntities(watchFaces);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showLoading(getString(R.string.loading_watch_face_list));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        bottomPopup = new WatchFaceEditPopupWindow(getActivity(), this);
        View view = inflater.inflate(R.layout.my_watch_face_fragment, container, false);
        titleLeftText = (TextView)view.findViewById(R.id.tvWatchTitleLeft);
        // The title count comes from the list fetched in onAttach.
        titleLeftText.setText(String.format(getResources().getString(R.string.my_watchface_title_left),
                "" + watchFaces.size()));
        emptyText = (TextView)view.findViewById(R.id.tvNothing);
        emptyText.setVisibility(View.GONE);
        editText = (TextView)view.findViewById(R.id.tvEdit);
        updateEditVisibility();

        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Edit mode is entered here and left only in onDeleteFinished.
                editMode = true;
                adapter.setEditMode(true);
                bottomPopup.showAtLocation(editText, Gravity.BOTTOM, 0, 0);
            }
        });


        gridView = (GridView)view.findViewById(R.id.grid_watchface);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(editMode){
                    // Selection is keyed by the md5 from the tapped row's holder, not by position.
                    adapter.toggleSelection(((MyWatchfaceAdapter.MyWatchfaceHolder)(view.getTag())).getMd5());
                    List<String> reds = adapter.getSelected();
                    bottomPopup.setDeleteCount(reds.size());
                }else{
                    // Outside edit mode, a tap opens the sync dialog for this face, passing its
                    // md5, id, name and author.
                    MyWatchFaceEntity watchFaceEntity = watchFaces.get(position);
                    SyncWatchFaceFragment.newInstance(getChildFragmentManager(), watchFaceEntity.getMd5(), watchFaceEntity.getWatchFaceId(),
                            watchFaceEntity.getName(), watchFaceEntity.getAuthor());
                }
            }
        });
        return view;
    }

    public void showLoading(String progressTips) {
        loadingDialog = CancelableMessageDialog.newInstance(progressTips);
    }

    @Override
    public void onConfirm(String s, boolean b) {
        // Deletion runs only for the delete dialog's tag with a positive answer.
        if(TextUtils.equals("deleteWatchFaceList", s)){
            if(b){
                presenter.deleteWatchFaces(selectedWatchNos);
            }
        }
    }

    @Override
    public void onDataChanged() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread. Clearing the selection drops any selection left over from
                // before the change.
                watchFaces = presenter.getMyWatchFaces();
                adapter.setEntities(watchFaces);
                adapter.clearSelected();
                adapter.notifyDataSetChanged();
                titleLeftText.setText(String.format(getResources().getString(R.string.my_watchface_title_left),
                        "" + adapter.getCount()));
                updateEditVisibility();
            }
        });
    }

    @Override
    public void onDeleteFinished() {
        editText.setVisibility(View.VISIBLE);
        adapter.setEditMode(false);
        editMode = false;
    }

    @Override
    public void onDataEmpty() {
        editText.setVisibility(View.GONE);
    }

    @Override
    public void onSyncFinished() {
        // The adapter's current selection is stored for onConfirm; with nothing selected, no
        // dialog is shown.
        selectedWatchNos = adapter.getSelected();
        if(null != selectedWatchNos && selectedWatchNos.size() > 0){
            String msg = getResources().getString(R.string.delete_this_watch_face);
            int deleteCount = selectedWatchNos.size();
            // One face uses the singular message; for more, the count fills both placeholders of
            // the plural message.
            if(deleteCount > 1){
                msg = String.format(getResources().getString(R.string.delete_these_watch_faces), String.valueOf(deleteCount), String.valueOf(deleteCount));
            }
            ConfirmDialogFragment.showWithTitle(getChildFragmentManager(), "deleteWatchFaceList", getStringSafe(R.string.delete_watchface), msg, getStringSafe(R.string.cancel),
                    getStringSafe(R.string.ok), R.layout.confirm_dialog);
        }

    }


    private void updateEditVisibility(){
        // The edit link is hidden while the list is empty.
        if(watchFaces.size() == 0){
            editText.setVisibility(View.GONE);
        }else{
            editText.setVisibility(View.VISIBLE);
        }
    }
}
