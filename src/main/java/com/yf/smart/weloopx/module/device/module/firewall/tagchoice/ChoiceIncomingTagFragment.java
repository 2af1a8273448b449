/*
 * A bottom-anchored dialog that lets the user choose a tag for a phone number. Six rows map to tag
 * types 1 to 6 through tagTypeOf. onClick applies the choice through three presenters, following
 * operationType. It then notifies the host listener, posts UpdateIncomingCallRecordsEvent and
 * dismisses itself. operationType and the entity come from the arguments bundle. newInstance only
 * builds type 2 with a crank call, while the other branches read a record stored under
 * "recordEntity". The listener is looked up at click time, first from a parent fragment and then
 * from the host activity.
 */
package com.yf.smart.weloopx.module.device.module.firewall.tagchoice;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.yf.lib.bus.BusProvider;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.entity.firewall.IncomingCallRecordEntity;
import com.yf.smart.weloopx.core.model.entity.firewall.IncomingCrankCallEntity;
import com.yf.smart.weloopx.event.firewall.UpdateBlackListCountEvent;
import com.yf.smart.weloopx.event.firewall.UpdateIncomingCallRecordsEvent;
import com.yf.smart.weloopx.module.device.module.firewall.presenter.IncomingCallHandlingPresenter;
import com.yf.smart.weloopx.module.device.module.firewall.presenter.IncomingCallRecordsPresenter;
import com.yf.smart.weloopx.module.device.module.firewall.presenter.IncomingCallTaggedPresenter;

/**
 * 给来电号码选择标记的弹出窗口
 */

public class ChoiceIncomingTagFragment extends DialogFragment implements View.OnClickListener {
    private String logTag = "ChoiceIncomingTagFragment";
    /**
     * Chooses the branch in onClick: 2 handles a crank call, 3 handles a record, and any other
     * value, including 0 when no arguments are given, takes the default record branch.
     */
    private int operationType = 0;

    private IncomingCallRecordsPresenter recordManager;
    private IncomingCallTaggedPresenter tagManager;
    private IncomingCallHandlingPresenter blackListManager;
    private IncomingCallRecordEntity record;
    private IncomingCrankCallEntity crankCall;

    /**
     * Implemented by the host. onTagUpdated asks it to reload after a change. onBlackListRequested
     * lets it confirm with the user before a record is blacklisted.
     */
    public interface OnTagChangedListener {
        void onTagUpdated();
        void onBlackListRequested(IncomingCallRecordEntity record);
    }

    public static ChoiceIncomingTagFragment newInstance(IncomingCrankCallEntity crankCall) {
        ChoiceIncomingTagFragment fragment = new ChoiceIncomingTagFragment();
        Bundle bundle = new Bundle();
        // Type 2 sends onClick into the crank-call branch.
        bundle.putInt("operationType", 2);
        bundle.putSerializable("crankCallEntity", crankCall);

        // fragment保存参数，传入一个Bundle对象
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(true);
        // Must be set in onCreate, before the dialog is created, for the no-title style to take
        // effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        initData();
        // Paired with the unregister in onDestroy.
        BusProvider.getBus().register(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        Window dialogWindow = getDialog().getWindow();
        if (dialogWindow != null) {
            // Widens the dialog to the full screen width once it is shown, keeping the height
            // already in the window attributes.
            dialogWindow.setLayout(dm.widthPixels, dialogWindow.getAttributes().height);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choice_incoming_tag, container, false);
        initViews(view);
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Pins the dialog to the bottom edge. The transparent window background lets the
            // layout's own background show.
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getBus().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // An id outside the six rows gives type 0.
        int type = tagTypeOf(v.getId());
        // Looked up on every click and may be null, so each use is checked. The host must
        // implement OnTagChangedListener, because the returned object is cast to it here.
        ChoiceIncomingTagFragment.OnTagChangedListener listener = findCallback();
        switch (operationType) {
            case 2:
                // Blacklisting a crank call adds it to the blacklist and removes it from the
                // tagged list instead of retagging it.
                if (type == 6) {
                    Logger.info(logTag, " Save black list and delete tag list");
                    blackListManager.addRecord(crankCall.toCallRecordEntity());
                    tagManager.deleteByNumber(crankCall.getNumber());

                } else {
                    Logger.info(logTag, " Update tag list and record list");
                    tagManager.tagRecord(crankCall, type);
                    recordManager.updateRecord(crankCall.toCallRecordEntity(), type);
                }
                // Runs after either branch, so the call record always ends up with the chosen
                // type, 6 included.
                recordManager.updateRecord(crankCall.toCallRecordEntity(), type);
                if (listener != null) {
                    listener.onTagUpdated();
                }
                break;
            case 3:
                // Picking blacklist again changes nothing. Any other tag takes the number off the
                // blacklist and retags the record. The listener is notified in both cases.
                if (type != 6) {
                    blackListManager.deleteRecordByNumber(record.getPhoneNum());
                    recordManager.updateRecord(record, type);
                }
                if (listener != null) {
                    listener.onTagUpdated();
                }
                break;
            default:
                Logger.info(logTag, " Update call record phone = " + record.getPhoneNum() + ", tagType = " + type);

                // The tag is removed at once, but the blacklisting itself is left to the listener,
                // which may ask for confirmation first. With no listener, only the tag is removed.
                if (type == 6) {
                    tagManager.deleteByNumber(record.getPhoneNum());
                    if (listener != null) {
                        listener.onBlackListRequested(record);
                    }

                } else {
                    // A normal tag also clears the number from the blacklist, so the count event
                    // is posted for views showing that count.
                    recordManager.updateRecord(record, type);
                    blackListManager.deleteRecordByNumber(record.getPhoneNum());
                    BusProvider.getBus().post(new UpdateBlackListCountEvent());
                }
        }
        // Every branch ends here, including an unknown id that gave type 0.
        notifyAndDismiss();
    }

    /**
     * Maps row ids to tag types: harass 1, cheat 2, promote 3, house property 4, express delivery
     * 5, blacklist 6, anything else 0. For example, tapping rlCheat returns 2.
     */
    private int tagTypeOf(int id) {
        int type;
        switch (id) {
            case R.id.rlPromote:  //广告推销
                type = 3;
                break;
            case R.id.rlCheat:   //诈骗电话
                type = 2;
                break;
            case R.id.rlHarass:  //骚扰电话
                type = 1;
                break;
            case R.id.rlHouseProperty:  //房产中介
                type = 4;
                break;
            case R.id.rlExpressDelivery: //快递推销
                type = 5;
                break;
            case R.id.rlBlackList: //黑名单
                type = 6;
                break;
            default:
                type = 0;
                break;
        }
        Logger.info(logTag, " type = " + type);

        return type;
    }

    private void initData() {
        Bundle args = getArguments();
        if (args != null) {
            record = (IncomingCallRecordEntity) args.getSerializable("recordEntity");
            crankCall = (IncomingCrankCallEntity) args.getSerializable("crankCallEntity");
            operationType = args.getInt("operationType");
        }
        // Missing arguments are replaced with empty entities so later calls such as
        // record.getPhoneNum() do not run on null.
        record = (record == null)? new IncomingCallRecordEntity() : record;
        crankCall = (crankCall == null)? new IncomingCrankCallEntity() : crankCall;

        recordManager = new IncomingCallRecordsPresenter();
        // Built in onCreate, when getActivity() already returns the host.
        tagManager = new IncomingCallTaggedPresenter(getActivity());
        blackListManager = new IncomingCallHandlingPresenter();
    }

    private void initViews(View view) {
        RelativeLayout rlPromote = (RelativeLayout) view.findViewById(R.id.rlPromote);  //广告推销
        RelativeLayout rlCheat = (RelativeLayout) view.findViewById(R.id.rlCheat);   //诈骗电话
        RelativeLayout rlHarass = (RelativeLayout) view.findViewById(R.id.rlHarass);  //骚扰电话
        RelativeLayout rlHouseProperty = (RelativeLayout) view.findViewById(R.id.rlHouseProperty);  //房产中介
        RelativeLayout rlExpressDelivery = (RelativeLayout) view.findViewById(R.id.rlExpressDelivery);//快递推销
        RelativeLayout rlBlackList = (RelativeLayout) view.findViewById(R.id.rlBlackList); //黑名单

        rlPromote.setOnClickListener(this);
        rlCheat.setOnClickListener(this);
        rlHarass.setOnClickListener(this);
        rlHouseProperty.setOnClickListener(this);
        rlExpressDelivery.setOnClickListener(this);
        rlBlackList.setOnClickListener(this);
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        // Cancel changes no data, but notifyAndDismiss still posts the refresh event.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyAndDismiss();
            }
        });
    }

    private void notifyAndDismiss() {
        BusProvider.getBus().post(new UpdateIncomingCallRecordsEvent());
        // dismissAllowingStateLoss still closes the dialog if the host's state has already been
        // saved.
        dismissAllowingStateLoss();
    }

    @SuppressWarnings("unchecked")
    private <T> T findCallback() {
        Object obj = null;
        try {
            Fragment parentFragment = getParentFragment();
            if (parentFragment != null) {
                obj = parentFragment;
            }
        } catch (ClassCastException e) {
            // ignore exception
        }

        if (obj != null) {
            return (T) obj;
        }

        try {
            Activity parentActivity = getActivity();
            if (parentActivity != null) {
                obj = parentActivity;
            }
        } catch (ClassCastException e) {
            // should never happen
        }

        return (T) obj;
    }
}
