/*
 * Shows the personal center tab: a header with avatar data, a two-column grid of data items built
 * from a PersonalDataEntity, and option rows that open other screens. UserProfilePresenter loads
 * data on each resume and on pull-to-refresh, then calls back showPersonalData and
 * showMessageCount. showPersonalData stores the entity, and refreshData redraws the nickname,
 * header and grid from it. The logout row opens a confirm dialog tagged "logout"; confirming shows
 * LogoutFragment, and both its success and error callbacks lead to the login screen. Event-bus
 * subscriptions are live from onCreate until onDestroy.
 */
package com.yf.smart.weloopx.module.personal.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yf.lib.bus.BusProvider;
import com.yf.lib.squareup.otto.Subscribe;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseFragment;
import com.yf.smart.weloopx.app.config.AppConfig;
import com.yf.smart.weloopx.core.model.entity.PersonalDataEntity;
import com.yf.smart.weloopx.event.MainTabSelectEvent;
import com.yf.smart.weloopx.event.third.QqHealthEnableEvent;
import com.yf.smart.weloopx.module.base.dialog.ConfirmDialogFragment;
import com.yf.smart.weloopx.module.base.widget.LineDividerDecoration;
import com.yf.smart.weloopx.module.base.widget.LoadingDialog;
import com.yf.smart.weloopx.module.login.activity.AboutUsActivity;
import com.yf.smart.weloopx.module.login.activity.LoginActivity;
import com.yf.smart.weloopx.module.personal.adapter.PersonalDataAdapter;
import com.yf.smart.weloopx.module.personal.activity.AccountBindingActivity;
import com.yf.smart.weloopx.module.personal.activity.EditAccountInfoActivity;
import com.yf.smart.weloopx.module.personal.activity.UseHelpActivity;
import com.yf.smart.weloopx.module.personal.presenter.UserProfilePresenter;
import com.yf.smart.weloopx.module.personal.presenter.UserProfileView;
import com.yf.smart.weloopx.module.personal.holder.PersonalDataViewHolder;
import com.yf.smart.weloopx.module.personal.holder.PersonalHeaderViewHolder;
import com.yf.smart.weloopx.module.personal.messageNotificaion.activity.MessageNotification;
import com.yf.smart.weloopx.module.personal.wechat.activity.WeChatSportActivity;

import java.util.ArrayList;
import java.util.List;

/***
 * 个人中心.
 */

public class PersonalFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        ConfirmDialogFragment.ConfirmListener,
        LogoutFragment.LogoutCallback, UserProfileView {

    /**
     * rootView is kept across view recreation, so inflation, initViews and initListeners run once
     * per fragment instance.
     */
    private View rootView = null;

    private PersonalHeaderViewHolder infoView;
    private RecyclerView bestList;

    private PersonalDataAdapter adapter;


    //设置，使用帮助，关于我们，微信运动同步
    private View settingView, useHelpView, aboutUsView, wxSyncView, bindAccountView, logoutView;
    //用户名
    private TextView nicknameView,msgNumView;
    private ImageView msgNotifyIcon;
    private SwipeRefreshLayout refreshLayout;
    private List<PersonalDataViewHolder.DataItem> items;


    private UserProfilePresenter presenter;
    /**
     * lastClickTime and clickCount drive the hidden multi-tap toggle on the nickname.
     */
    private long lastClickTime;
    private int clickCount;
    /**
     * The watcher is held in a field so afterTextChanged can detach and reattach that same
     * instance.
     */
    private TextWatcher nicknameWatcher;


    /**
     * It starts as an empty entity so initViews can build the grid before any data arrives.
     * showPersonalData replaces it, possibly with null, which refreshData guards against.
     */
    private PersonalDataEntity personalData = new PersonalDataEntity();

    /**
     * This handler is used only to end the refresh spinner after a delay.
     */
    private final Handler handler = new Handler();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new UserProfilePresenter(this);
        // Registration here is paired with unregister in onDestroy, so the @Subscribe methods keep
        // receiving events while the view is gone.
        BusProvider.getBus().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.release();
        BusProvider.getBus().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_me, null);
            initViews();
            initListeners();
        }
        return rootView;
    }

    private void initViews() {
        nicknameView = (TextView) rootView.findViewById(R.id.tvNikeName);
        msgNotifyIcon = (ImageView) rootView.findViewById(R.id.btnMsgNotify);
        msgNotifyIcon.setVisibility(View.VISIBLE);
        msgNumView = (TextView)rootView.findViewById(R.id.tvMsgNum);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh);
        // The value is in pixels, so a swipe must travel 600 px before onRefresh fires.
        refreshLayout.setDistanceToTriggerSync(600);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        refreshLayout.setOnRefreshListener(this);

        infoView = new PersonalHeaderViewHolder(rootView.findViewById(R.id.VgItemMeInfo));// 头像 距离
        bestList = (RecyclerView) rootView.findViewById(R.id.rvPersonalBest);//其它数据
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        bestList.setLayoutManager(manager);
        bestList.addItemDecoration(new LineDividerDecoration().setColor(R.color.me_grid_decoration));
        // items is the list given to the adapter below; refreshData clears and refills this same
        // object instead of assigning a new list.
        items = new ArrayList<>();


        items.addAll(PersonalDataViewHolder.buildItems(personalData));

        bestList.setAdapter(adapter = new PersonalDataAdapter(items));

        settingView = rootView.findViewById(R.id.vPersonalSetting);
        settingView.findViewById(R.id.option_value).setVisibility(View.GONE);
        ((TextView)settingView.findViewById(R.id.option_name)).setText(R.string.me_personal_setting);
        //使用帮助
        useHelpView = rootView.findViewById(R.id.vUseHelp);
        ((TextView)useHelpView.findViewById(R.id.option_name)).setText(R.string.me_user_help);
        ((TextView)useHelpView.findViewById(R.id.option_value)).setText(R.string.me_help_feedback_description);
        //关于我们
        aboutUsView = rootView.findViewById(R.id.vAboutUs);
        aboutUsView.findViewById(R.id.option_value).setVisibility(View.GONE);
        ((TextView)aboutUsView.findViewById(R.id.option_value)).setText(R.string.me_help_feedback_description);
        ((TextView)aboutUsView.findViewById(R.id.option_name)).setText(R.string.me_about_us);
        //微信健康同步
        wxSyncView = rootView.findViewById(R.id.vWxHealthSync);
        wxSyncView.findViewById(R.id.option_value).setVisibility(View.GONE);
        ((TextView)wxSyncView.findViewById(R.id.option_name)).setText(R.string.me_weixin_health_sync);
        //绑定其它第三方用户
        bindAccountView = rootView.findViewById(R.id.vBindAccount);
        bindAccountView.findViewById(R.id.option_value).setVisibility(View.GONE);
        ((TextView)bindAccountView.findViewById(R.id.option_name)).setText(R.string.bindAccount);
        //退出当前账号
        logoutView = rootView.findViewById(R.id.vLogout);
        logoutView.findViewById(R.id.option_value).setVisibility(View.GONE);
        ((TextView)logoutView.findViewById(R.id.option_name)).setText(R.string.login_out);
        // This first refresh draws the placeholder entity; real data comes through
        // showPersonalData after onResume loads it.
        refreshData();
    }

    private void initListeners() {
        nicknameView.setOnClickListener(v -> {
            // A tap within 500 ms of the previous one increments clickCount; a slower tap restarts
            // it at 1. Trace: a slow tap sets 1, then eight fast taps bring it to 9, which is
            // above 8, so the toggle fires and the count resets to 0.
            if (System.currentTimeMillis() - lastClickTime < 500) {
                clickCount++;
                if (clickCount > 8) {
                    clickCount = 0;
                    // This flips the AppConfig logged-in flag, and the toast reports the state
                    // that results.
                    AppConfig.getInstance().setLoggedIn(!AppConfig.getInstance().isLoggedIn());
                    showToast(AppConfig.getInstance().isLoggedIn() ? R.string.show_device_filter : R.string.hide_device_filter);
                }
            } else {
                clickCount = 1;
            }
            lastClickTime = System.currentTimeMillis();
        });
        //消息通知
        msgNotifyIcon.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), MessageNotification.class));
           // The badge is hidden as soon as messages are opened; only a later showMessageCount
           // with count > 0 shows it again.
           msgNumView.setVisibility(View.GONE);//消除消息的数量
        });
        //个人设置
        settingView.setOnClickListener(view -> {
            startActivity(new Intent(getActivity(), EditAccountInfoActivity.class));
        });
        //使用帮助
        useHelpView.setOnClickListener(view -> {
            startActivity(new Intent(getActivity(), UseHelpActivity.class));
        });
        //关于我们
        aboutUsView.setOnClickListener(view -> {
            startActivity(new Intent(getActivity(),AboutUsActivity.class));
        });
        //微信运动同步
        wxSyncView.setOnClickListener(view -> {
            startActivity(new Intent(getActivity(), WeChatSportActivity.class));
        });
        //绑定其它账户
        bindAccountView.setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), AccountBindingActivity.class);
            intent.getIntExtra("loginType", 0);
            startActivity(intent);
        });
        //退出当前账号
        logoutView.setOnClickListener(view -> {
            // The "logout" tag here is the one onConfirm matches before starting LogoutFragment.
            ConfirmDialogFragment.showWithTitle(getChildFragmentManager(), "logout", getStringSafe(R.string.logout), getStringSafe(R.string.logout_tips), getStringSafe(R.string.dialog_cancel), getStringSafe(R.string.dialog_ok), R.layout.confirm_dialog);
        });
        //头像点击,进入个人信息编辑页面
        rootView.findViewById(R.id.ivPortrait).setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), EditAccountInfoActivity.class));
        });
        nicknameWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each character adds 2 to totalLength if the String overload of presenter.isValid
                // accepts it, and 1 otherwise. chineseCount counts only characters that the char
                // overload accepts in the second branch.
                String content = s.toString();
                int length = 0;
                int chineseCount = 0;
                int totalLength = 0;

                // Removing the watcher first stops the setText below from re-entering
                // afterTextChanged.
                nicknameView.removeTextChangedListener(nicknameWatcher);

                for (int i = 0; i < s.length(); i++) {

                    String tmp = String.valueOf(content.charAt(i));
                    boolean isCh = presenter.isValid(content.charAt(i));
                    length++;
                    if (presenter.isValid(tmp)) {
                        totalLength += 2;
                    } else if(isCh) {
                        chineseCount++;
                        totalLength += 1;
                    }else{//是数字或者字符
                        totalLength +=1;
                    }

                    // A character accepted by the char check, once totalLength exceeds 13 with an
                    // odd chineseCount, is itself cut off. The text keeps content up to, but not
                    // including, that character.
                    if (isCh && totalLength > 13 && chineseCount % 2 == 1) {
                        String str = content.substring(0, length - 1);
                        nicknameView.setText(str);
                        break;
                    }
                    // Otherwise, reaching 14 keeps everything up to and including this character.
                    // For example, 14 characters that neither check accepts reach exactly 14 and
                    // are kept, so a 15th is dropped.
                    if (totalLength >= 14) {
                        String str = content.substring(0, length);
                        nicknameView.setText(str);
                        break;
                    }
                }

                // The watcher is re-added whether or not the loop truncated, so later edits are
                // checked again.
                nicknameView.addTextChangedListener(nicknameWatcher);
            }
        };
        nicknameView.addTextChangedListener(nicknameWatcher);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Data reloads on every resume, so edits made in screens opened from this tab show up on
        // return.
        presenter.loadPersonalData();
    }

    @Subscribe
    public void onTabSelected(MainTabSelectEvent event) {
        // Only selecting main tab position 3 refreshes the unread message count.
        if (event.getmMainTabPositoin() == 3) {
            presenter.refreshMessageCount();
        }
    }

    private void refreshData() {
        // A null entity from showPersonalData leaves the previous nickname, header and grid on
        // screen.
        if (personalData == null) {
            return;
        }
        nicknameView.setText(personalData.getNickname());
        // The header binding gets a callback that opens MedalTipDialog through the fragment
        // manager.
        runOnUiThread(()-> infoView.bind2(personalData,()-> LoadingDialog.show(MedalTipDialog.newInstance(),getFragmentManager(),"MedalTipFragment")));

        items.clear();

       items.addAll(PersonalDataViewHolder.buildItems(personalData));

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        // Without a network the spinner is stopped at once and no load is requested.
        if (!isNetworkAvailable()) {
            refreshLayout.setRefreshing(false);
            showToast(getActivity().getString(R.string.network_is_invalid));

            return;
        }
        presenter.loadPersonalData();
        // The spinner is cleared after 1000 ms on a timer, whether or not the load has finished by
        // then.
        handler.postDelayed(() -> refreshLayout.setRefreshing(false), 1000);
    }


    @Override
    public void showPersonalData(PersonalDataEntity data) {
        this.personalData = data;
        // The redraw is posted through runOnUiThread, so view updates run on the UI thread
        // whichever thread delivers the data.
        runOnUiThread(()-> refreshData());
    }

    @Override
    public void showMessageCount(int count) {
        // Zero or negative counts hide the badge rather than showing a number.
        if (count > 0) {
            msgNumView.setVisibility(View.VISIBLE);
            msgNumView.setText(String.valueOf(count));
        } else {
            msgNumView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfirm(String tag, boolean ok) {
        // A cancel (ok false) or any other dialog tag does nothing.
        if ("logout".equals(tag) && ok) {
            LogoutFragment.show(getChildFragmentManager());
        }
    }

    @Override
    public void onSuccess() {
        navigateToLogin();
    }

    @Override
    public void onError(String error) {
        // A failed logout also goes to login, so the error text is not shown here.
        navigateToLogin();
    }


    private void navigateToLogin() {
        // The check returns when the fragment is detached, since getActivity would then be
        // unavailable for the intent and finish.
        if (!isAdded()) return;
        runOnUiThread(() -> {
            Intent i = new Intent(getActivity(), LoginActivity.class);
            getActivity().startActivity(i);
            // Finishing the host activity removes it from the back stack, so Back from login does
            // not return here.
            getActivity().finish();

        });
    }

    @Subscribe
    public void onQqHealthEnableEvent(QqHealthEnableEvent event){
        runOnUiThread(()->{});
    }
}
