/*
 * Collects the new account's profile and sends it to the server. onCreate copies the presenter's
 * default account into fields, builds the attribute rows, popups and rulers from them, and asks
 * the presenter for QQ or WeChat data. That data comes back through showNicknameAndSex and the
 * showHead callbacks. Each change from a popup or ruler updates its field, its text and the
 * presenter at once, and the done button builds the account from the fields and uploads it. The
 * presenter's later call to refreshStepGoal either leaves the next step to the watch sync dialog
 * or opens MainActivity straight away.
 */
package com.yf.smart.weloopx.module.login.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.yf.ruler.LinearCircle;
import com.yf.ruler.RulerView;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.ActivityRegistry;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.app.entry.MainActivity;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.module.base.widget.AttributePickerPopup;
import com.yf.smart.weloopx.module.base.widget.LoadingDialog;
import com.yf.smart.weloopx.module.login.fragment.SyncUserInfoDialogFragment;
import com.yf.smart.weloopx.module.login.presenter.EditAccountInfoPresenter;
import com.yf.smart.weloopx.module.login.presenter.EditAccountInfoView;
import com.yf.smart.weloopx.module.personal.entity.PersonalInfoField;

import java.io.File;

/**
 * The account info a new account fills in after registering or after its first QQ or WeChat
 * sign-in: nickname, sex, birth year, height and weight on the rulers, and the daily step goal.
 * Saving it opens the main tabs on the device tab.
 */
public class RegisterAccountInfoActivity extends BaseActivity implements View.OnClickListener,
        EditAccountInfoView, SyncUserInfoDialogFragment.SyncResultCallback {

    private static final String TAG = "RegisterAccountInfoActivity";

    private EditAccountInfoPresenter presenter;
    private ImageView headPicView;
    private EditText nickNameEdit;
    private TextView sexValue, birthValue, heightValue, weightValue, goalValue;
    private AttributePickerPopup sexPopup, birthPopup, goalPopup;
    private File headPicFile;

    private int sex;
    private int birthYear;
    private int stature;
    private int weight;
    private int stepGoal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before any content is set, hence before
        // super.onCreate and setContentLayout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_register_account_info);
        // The activity is registered here and removed in openMainTabs and in onDestroy.
        ActivityRegistry.getInstance().add(this);
        presenter = new EditAccountInfoPresenter(this, this);
        setLoadingText("");
        // A new account starts from the configured defaults; a sex given by QQ or WeChat is kept.
        UserAccountEntity account = presenter.getUserAccountEntity(true);
        sex = account.getSex();
        // The birthday is kept as a year string; one that is not a plain number makes parseInt
        // throw, and onCreate fails.
        birthYear = Integer.parseInt(account.getBirthday());
        stature = account.getStature();
        weight = account.getWeight();
        stepGoal = account.getStepValue();
        // The fields must be set before initViews, which seeds the popups and rulers with them.
        initViews(account);
        // A QQ or WeChat account brings its nickname, sex and head picture along.
        presenter.loadThirdPartyInfo();
    }

    private void initViews(UserAccountEntity account) {
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.register_info_title);
        headPicView = (ImageView) findViewById(R.id.iv_register_head);

        View nickNameLayout = findViewById(R.id.nick_name);
        ((TextView) nickNameLayout.findViewById(R.id.attribute_name)).setText(R.string.register_info_nickname);
        nickNameEdit = (EditText) nickNameLayout.findViewById(R.id.attribute_value);
        // An empty nickname leaves whatever text the layout already holds.
        if (!TextUtils.isEmpty(account.getNickname())) {
            nickNameEdit.setText(account.getNickname());
        }

        sexValue = initAttribute(R.id.sex, R.string.sex);
        birthValue = initAttribute(R.id.birth, R.string.birth);
        heightValue = initAttribute(R.id.height, R.string.height_without_unit);
        weightValue = initAttribute(R.id.weight, R.string.weight_without_unit);
        goalValue = initAttribute(R.id.goal, R.string.daily_goal);
        findViewById(R.id.sex).setOnClickListener(this);
        findViewById(R.id.birth).setOnClickListener(this);
        findViewById(R.id.goal).setOnClickListener(this);
        findViewById(R.id.btn_register_info_done).setOnClickListener(this);

        // Each popup is given the field's current value as its starting point.
        sexPopup = new AttributePickerPopup(this, this, sex, PersonalInfoField.SEX, this,
                presenter.getProfileConfigProvider());
        birthPopup = new AttributePickerPopup(this, this, birthYear, PersonalInfoField.BIRTH, this,
                presenter.getProfileConfigProvider());
        goalPopup = new AttributePickerPopup(this, this, stepGoal, PersonalInfoField.GOAL, this,
                presenter.getProfileConfigProvider());

        RulerView heightRuler = (RulerView) findViewById(R.id.rulerView);
        heightRuler.setRange(presenter.getMinStature(), presenter.getMaxStature(), stature, 10f, 10,
                new RulerView.OnRulerChangeListener() {
                    @Override
                    public void onValueChanged(int value) {
                        // The ruler reports on every draw; only a change is shown and kept.
                        if (value != stature) {
                            stature = value;
                            showStature();
                            // Each change is saved through the presenter at once, and it also goes
                            // into the account on upload.
                            presenter.saveStature(value);
                        }
                    }
                });
        LinearCircle weightCircle = (LinearCircle) findViewById(R.id.lcWeight);
        weightCircle.setRange(presenter.getMinWeight(), presenter.getMaxWeight(), weight,
                new LinearCircle.OnScaleChangeListener() {
                    @Override
                    public void onValueChanged(int value) {
                        // This is the same guard as on the height ruler: repeated reports of the
                        // same weight are ignored.
                        if (value != weight) {
                            weight = value;
                            showWeight();
                            presenter.saveWeight(value);
                        }
                    }
                });

        showSex();
        birthValue.setText(String.valueOf(birthYear));
        showStature();
        showWeight();
        showStepGoal();
    }

    private TextView initAttribute(int layoutId, int nameId) {
        View layout = findViewById(layoutId);
        ((TextView) layout.findViewById(R.id.attribute_name)).setText(nameId);
        return (TextView) layout.findViewById(R.id.attribute_value);
    }

    private void showSex() {
        // 0 shows male; any other value shows female.
        sexValue.setText(sex == 0 ? R.string.male : R.string.female);
    }

    private void showStature() {
        heightValue.setText(stature + getString(R.string.height_unit));
    }

    private void showWeight() {
        weightValue.setText(weight + getString(R.string.weight_unit));
    }

    private void showStepGoal() {
        goalValue.setText(stepGoal + getString(R.string.step_unit));
    }

    @Override
    public void onClick(View v) {
        // The popups are anchored to the decor view, at the bottom centre of the window.
        View root = getWindow().getDecorView();
        switch (v.getId()) {
            case R.id.sex:
                sexPopup.showAtLocation(root, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.birth:
                birthPopup.showAtLocation(root, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.goal:
                goalPopup.showAtLocation(root, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.btn_register_info_done:
                saveAccountInfo();
                break;
            default:
                break;
        }
    }

    private void saveAccountInfo() {
        String nickname = nickNameEdit.getText().toString().trim();
        // The nickname is trimmed first, so one made only of spaces is refused with a toast and
        // nothing is saved or uploaded.
        if (TextUtils.isEmpty(nickname)) {
            showToast(getString(R.string.nickname_null));
            return;
        }
        presenter.saveNickname(nickname);
        // The account is fetched again, this time with false, and filled from the fields, so
        // values changed by popups, rulers or third-party data all go into the upload.
        UserAccountEntity account = presenter.getUserAccountEntity(false);
        account.setNickname(nickname);
        account.setSex(sex);
        account.setBirthday(String.valueOf(birthYear));
        account.setStature(stature);
        account.setWeight(weight);
        account.setStepValue(stepGoal);
        // A head picture goes along only when the presenter reports one as set and a file has
        // arrived through showHeadImageFile.
        if (presenter.isHeadImageSet() && headPicFile != null) {
            account.setHeadPic(headPicFile);
        }
        presenter.uploadAccountInfo(account);
    }

    // EditAccountInfoView

    /**
     * A picker reports the wheel position: sex 0 is male, a birth position counts from the first
     * year, a goal position counts thousands of steps from 1000.
     */
    @Override
    public void showConfig(int select, PersonalInfoField type) {
        // Each case saves the new value through the presenter straight away.
        switch (type) {
            case SEX:
                sex = select;
                showSex();
                presenter.saveSex(sex);
                break;
            case BIRTH:
                // Example: position 3 gives presenter.getMinAge() + 3.
                birthYear = presenter.getMinAge() + select;
                birthValue.setText(String.valueOf(birthYear));
                presenter.saveBirthday(String.valueOf(birthYear));
                break;
            case GOAL:
                // Position 0 gives 1000 steps, and position 9 gives 10000.
                stepGoal = (select + 1) * 1000;
                showStepGoal();
                presenter.saveStepValue(stepGoal);
                break;
            default:
                break;
        }
    }

    @Override
    public void showNicknameAndSex(String nickname, int sex) {
        nickNameEdit.setText(nickname);
        // Puts the cursor at the end of the imported nickname.
        nickNameEdit.setSelection(nickNameEdit.getText().length());
        // The third-party sex replaces the field. Unlike in showConfig, it is not saved through
        // the presenter here; it goes out with the upload.
        this.sex = sex;
        showSex();
    }

    @Override
    public void showHeadImageWithUrl(String url, File file) {
        // The URL is not used; only the file is shown and kept.
        showHeadImageFile(file);
    }

    @Override
    public void showHeadImageFile(File file) {
        // The file is kept even when it can't be decoded. decodeFile then returns null, and the
        // old picture stays.
        headPicFile = file;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap != null) {
            headPicView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void showHeadImagePath(String path) {
        showHeadImageFile(new File(path));
    }

    @Override
    public void showHeadBitmap(Bitmap headBitmap) {
        // A bitmap shown this way does not set headPicFile, so it is not attached on upload by
        // itself.
        headPicView.setImageBitmap(headBitmap);
    }

    /**
     * Called once the server has the account info: the watch, when connected, gets the new body
     * data before the main tabs open.
     */
    @Override
    public void refreshStepGoal() {
        // If showSyncDialogIfNeeded returns true, the next step is left to onSyncResult. If it
        // returns false, or there is no connection, the tabs open at once.
        if (DeviceManager.getInstance().getState().isConnected()
                && SyncUserInfoDialogFragment.showSyncDialogIfNeeded(getFragmentManager(),
                getString(R.string.synchronizing_to_device))) {
            return;
        }
        openMainTabs();
    }

    @Override
    public void onSyncResult(int result) {
        // The tabs open whatever the sync result is.
        openMainTabs();
    }

    private void openMainTabs() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("key_from_register_account_info_activity", true);
        startActivity(intent);
        ActivityRegistry.getInstance().remove(this);
        finish();
    }

    // StateListener: progress start, message and progress end

    @Override
    public void onDeviceSelected(String message) {
        // Shows the loading dialog, under TAG, with the given message.
        setLoadingText(message);
        LoadingDialog.show(loadingDialog, getFragmentManager(), TAG);
    }

    @Override
    public void onDeviceRemoved(String message) {
        showToast(message);
    }

    @Override
    public void onRefresh() {
        // Ends the progress that onDeviceSelected started.
        hideLoading();
    }

    @Override
    protected void onDestroy() {
        // Removing the activity here covers leaving the screen without saving; on the normal path,
        // openMainTabs has already removed it.
        ActivityRegistry.getInstance().remove(this);
        super.onDestroy();
    }
}
