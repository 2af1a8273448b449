/*
 * Lists the numbers that already carry a tag and lets the user change or remove each tag. The list
 * comes from IncomingCallTaggedPresenter and is rebuilt on every resume and after every tag
 * change. Tapping an item opens ChoiceIncomingTagFragment to pick a new tag. Long-pressing an item
 * asks for confirmation before its tag is deleted. Both confirmation dialogs report back through
 * onConfirm, told apart by their tag string, while pendingNumber and selectedRecord carry the
 * chosen item from the click to the answer. The activity is also the fragment's
 * OnTagChangedListener, which the fragment finds through its host activity.
 */
package com.yf.smart.weloopx.module.device.module.firewall.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.yf.lib.bus.BusProvider;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.core.model.entity.firewall.IncomingCallRecordEntity;
import com.yf.smart.weloopx.core.model.entity.firewall.IncomingCrankCallEntity;
import com.yf.smart.weloopx.event.firewall.UpdateBlackListCountEvent;
import com.yf.smart.weloopx.module.base.dialog.ConfirmDialogFragment;
import com.yf.smart.weloopx.module.base.widget.LoadingDialog;
import com.yf.smart.weloopx.module.device.module.firewall.adapter.IncomingCallHistoryAdapter;
import com.yf.smart.weloopx.module.device.module.firewall.adapter.IncomingCrankCallAdapter;
import com.yf.smart.weloopx.module.device.module.firewall.presenter.IncomingCallRecordsPresenter;
import com.yf.smart.weloopx.module.device.module.firewall.presenter.IncomingCallTaggedPresenter;
import com.yf.smart.weloopx.module.device.module.firewall.tagchoice.ChoiceIncomingTagFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 已标记来电管理界面
 */

public class IncomingCallTaggedManageActivity extends BaseActivity implements ConfirmDialogFragment.ConfirmListener, ChoiceIncomingTagFragment.OnTagChangedListener {
    /**
     * Dialog tags passed to ConfirmDialogFragment; onConfirm compares them to know which question
     * was answered.
     */
    private final static String DEL_TAG_RECORD = "delTagRecord";
    private final static String TAG_BLACK_LIST = "tagBlackList";

    private IncomingCallTaggedPresenter tagManager;
    private IncomingCallRecordsPresenter recordManager;

    private TextView emptyView;
    private RecyclerView callList;
    private IncomingCrankCallAdapter adapter;
    /**
     * Replaced with a new list on each load rather than changed in place.
     */
    private List<IncomingCrankCallEntity> tagRecords = new ArrayList<>();
    /**
     * Record waiting for blacklist confirmation, set in onBlackListRequested and read in
     * onConfirm.
     */
    private IncomingCallRecordEntity selectedRecord;
    /**
     * Number waiting for delete confirmation, set on long-press because the confirm callback
     * returns only the dialog tag and the answer.
     */
    private String pendingNumber = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must be requested before any content is set, so it comes ahead of super.onCreate and
        // setContentLayout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_incoming_call_tagged_manage);
        // Registered here and unregistered in onDestroy, so the registration covers the whole
        // activity lifetime.
        BusProvider.getBus().register(this);
        initManagers();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume shows tag changes made while this screen was in the background.
        loadTagRecords(null);
    }

    @Override
    protected void onDestroy() {
        BusProvider.getBus().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onConfirm(String tag, boolean confirm) {
        // A cancelled dialog (confirm false) changes nothing for either tag.
        if (DEL_TAG_RECORD.equals(tag)) {
            if (confirm) {
                // Deletes the tag of the number saved at long-press time.
                tagManager.deleteByNumber(pendingNumber);
            }
        } else if (TAG_BLACK_LIST.equals(tag)) {
            if (confirm) {
                // 6: 黑名单
                recordManager.updateRecord(selectedRecord, 6);
                loadTagRecords(null);
                BusProvider.getBus().post(new UpdateBlackListCountEvent());
            }
        }
    }

    private void initViews() {
        View header = findViewById(R.id.if_title);
        TextView title = (TextView) header.findViewById(R.id.at_tv_title);
        title.setText(R.string.incoming_call_tagged_manage_title);
        Button back = (Button) header.findViewById(R.id.at_btn_left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        emptyView = (TextView) findViewById(R.id.tvNoTagCalls);
        callList = (RecyclerView) findViewById(R.id.rvContent);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        callList.setLayoutManager(manager);
    }

    private void initManagers() {
        tagManager = new IncomingCallTaggedPresenter(this);
        recordManager = new IncomingCallRecordsPresenter();
    }

    /**
     * Runs on the UI thread, so callers on other threads can use it. A new adapter is built on
     * each call. It is only attached when at least one record exists. With a null or empty result,
     * for example zero records, the list is hidden and the empty-state text is shown instead.
     */
    public void loadTagRecords(final List<IncomingCrankCallEntity> list) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tagRecords = tagManager.getCrankCalls();
                adapter = new IncomingCrankCallAdapter(IncomingCallTaggedManageActivity.this, tagRecords);
                if (tagRecords != null && tagRecords.size() != 0) {
                    callList.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    callList.setAdapter(adapter);
                } else {
                    callList.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
                // Only the crank-call overloads act, because this adapter holds crank-call
                // entries. The record overloads are left empty.
                adapter.setListener(new IncomingCallHistoryAdapter.OnCallItemListener() {
                    @Override
                    public void onItemClick(IncomingCallRecordEntity record) {
                    }

                    @Override
                    public void onItemClick(IncomingCrankCallEntity crankCall) {
                        Logger.info("IncomingCallTaggedManageActivity", " onItemClickCallback click phoneNum =  " + crankCall.toString());
                        // The dialog is shown through the activity's fragment manager, so it has
                        // no parent fragment and its callback lookup resolves to this activity.
                        LoadingDialog.show(ChoiceIncomingTagFragment.newInstance(crankCall), getFragmentManager(), "choiceTag");
                    }

                    @Override
                    public void onItemLongClick(IncomingCallRecordEntity record) {

                    }

                    @Override
                    public void onItemLongClick(IncomingCrankCallEntity crankCall) {
                        Logger.info("IncomingCallTaggedManageActivity", " onItemLongClickCallBack click phoneNum = " + crankCall.toString());
                        // Saved so onConfirm knows which number to delete if the user agrees.
                        pendingNumber = crankCall.getNumber();
                        ConfirmDialogFragment.showWithButtonTexts(
                                getFragmentManager(),
                                DEL_TAG_RECORD,
                                getString(R.string.delete_tag_call),
                                getString(R.string.cancel),
                                getString(R.string.ok), 0);
                    }
                });
            }
        });
    }

    @Override
    public void onTagUpdated() {
        // Called by ChoiceIncomingTagFragment after it has changed a tag, so the list reflects the
        // new state.
        loadTagRecords(null);
    }

    @Override
    public void onBlackListRequested(IncomingCallRecordEntity record) {
        // The fragment hands over the record instead of blacklisting it itself. The record is kept
        // until the confirmation answer arrives in onConfirm.
        selectedRecord = record;
        ConfirmDialogFragment.showWithButtonTexts(getFragmentManager(), TAG_BLACK_LIST, getString(R.string.black_list_tip), getString(R.string.cancel), getString(R.string.ok), 0);
    }
}
