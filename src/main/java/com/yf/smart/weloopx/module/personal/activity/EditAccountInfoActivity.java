/*
 * Profile-editing screen for the account the presenter returns: avatar, nickname, sex, birth,
 * height, weight and daily step goal. onCreate builds the presenter and loads the account, then
 * links each row to a picker popup, and picker choices come back through showConfig as indexes
 * turned into row text. For the avatar, a permission request opens the camera (request 1) or
 * gallery (request 2), the presenter gets the image URI, showHeadImagePath opens a crop screen
 * (request 3), and the crop result goes back to the presenter. On save, the row labels are read
 * back, parsed into the account and uploaded. refreshStepGoal then may show a device sync dialog
 * before the screen closes.
 */
package com.yf.smart.weloopx.module.personal.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yf.lib.log.Logger;
import com.yf.lib.ui.activities.PermissionActivity;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.ActivityRegistry;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.intent.ImageCropIntent;
import com.yf.smart.weloopx.util.ErrorMessages;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.core.utils.CommonUtils;
import com.yf.smart.weloopx.module.base.dialog.ConfirmDialogFragment;
import com.yf.smart.weloopx.module.base.widget.AlphaImageView;
import com.yf.smart.weloopx.module.base.widget.AlphaTextView;
import com.yf.smart.weloopx.module.base.widget.AttributePickerPopup;
import com.yf.smart.weloopx.module.base.widget.AvatarPickerPopup;
import com.yf.smart.weloopx.module.base.widget.LoadingDialog;
import com.yf.smart.weloopx.module.goal.widget.chatview.CircularImageView;
import com.yf.smart.weloopx.module.login.fragment.SyncUserInfoDialogFragment;
import com.yf.smart.weloopx.module.login.presenter.EditAccountInfoPresenter;
import com.yf.smart.weloopx.module.login.presenter.EditAccountInfoView;
import com.yf.smart.weloopx.module.login.widget.CustomEditText;
import com.yf.smart.weloopx.module.personal.entity.PersonalInfoField;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 编辑账户信息
 */
public class EditAccountInfoActivity extends BaseActivity implements
        View.OnClickListener, SyncUserInfoDialogFragment.SyncResultCallback, EditAccountInfoView {
    /**
     * Tag for every log call here and the fragment tag used when the loading dialog is shown.
     */
    public final String TAG = "EditAccountInfoActivity";
    /**
     * The five attribute popups, kept in one array so initViews can set their soft-input modes in
     * a single loop; the avatar popup is a different type and stays apart.
     */
    private AttributePickerPopup[] popups;
    @ViewInject(R.id.btnLeft)
    AlphaImageView backButton;
    @ViewInject(R.id.tvRight)
    AlphaTextView saveButton;
    @ViewInject(R.id.llHeadPic)
    View headPicLayout;
    @ViewInject(R.id.btnHeadPic)
    CircularImageView headPicView;
    @ViewInject(R.id.nick_name)
    View nickNameLayout;
    @ViewInject(R.id.sex)
    View sexLayout;
    @ViewInject(R.id.birth)
    View birthLayout;
    @ViewInject(R.id.height)
    View heightLayout;
    @ViewInject(R.id.weight)
    View weightLayout;
    @ViewInject(R.id.goal)
    View goalLayout;
    /**
     * Used only by showHeadBitmap to round the corners of a chosen avatar before it is shown.
     */
    CommonUtils imageUtils;
    /**
     * 拍照、选图所需的权限
     */
    private String[] permissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
    };
    /**
     * 临时照片路径
     */
    private String tempPhotoPath = "";
    /**
     * Created in initPresenter before any view setup, because initViews reads its profile config
     * provider and fillUserInfo asks it whether sex is set.
     */
    private EditAccountInfoPresenter presenter;
    /**
     * Avatar file that saveUserInfo attaches. It starts as the presenter's fresh file for
     * tempPhotoPath, is rebuilt from tempPhotoPath after camera and gallery results, and is
     * replaced whenever showHeadImageFile is called.
     */
    private File photoFile;
    /**
     * 头像是否被修改过
     */
    private boolean headPicChanged = false;
    private AvatarPickerPopup headPicPopup;
    private AttributePickerPopup sexPopup, birthPopup, heightPopup, weightPopup, goalPopup;
    /**
     * Loaded once to seed the popups and row texts; saveUserInfo fetches it again before writing
     * the edits.
     */
    private UserAccountEntity account;
    /**
     * These labels are the only copy of the edited values; saveUserInfo parses them back, so their
     * text must keep the format fillUserInfo and showConfig write.
     */
    private TextView sexValue, birthValue, heightValue, weightValue, goalValue;
    private CustomEditText nickNameEdit;
    private ImageView nickNameIcon;
    private TextWatcher nickNameWatcher;
    /**
     * 头像弹窗按钮的点击回调
     */
    private View.OnClickListener popupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The type passed on is not a request code: type 1 leads to pickPhoto (request 2) and
            // type 0 to takePhoto (request 1). The attribute popups get this listener too, but
            // only these two ids act.
            switch (v.getId()) {
                case R.id.btn_selectPhoto:
                    requestCameraPermissions(permissions, 1);
                    break;
                case R.id.btn_takePhone:
                    requestCameraPermissions(permissions, 0);
                    break;
            }
        }
    };
    private View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes ahead of
        // super.onCreate and setContentLayout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_edit_account_info);
        // xUtils fills the @ViewInject fields here; initViews uses them, so injection must come
        // first.
        x.view().inject(this);
        // initPresenter must run before initViews because the popups and row texts are built from
        // the presenter and account it sets up.
        initPresenter();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initPresenter() {
        presenter = new EditAccountInfoPresenter( this,this);
        presenter.onStart();
        // Registering here lets exitApp close this screen together with every other registered
        // activity.
        ActivityRegistry.getInstance().add(this);
        imageUtils = new CommonUtils();
        // Path in the app's external cache; onActivityResult rebuilds photoFile from it after
        // camera and gallery results.
        tempPhotoPath = getExternalCacheDir().getPath() + File.separator + "temp.jpg";
        photoFile = presenter.getFreshFile(tempPhotoPath);
        account = presenter.getUserAccountEntity(false);
     }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results from camera, gallery or crop are only logged; photoFile and
        // headPicChanged keep their values.
        if (resultCode != Activity.RESULT_OK) {
            Logger.error(TAG, "onActivityResult, resultCode = " + resultCode);
            return;
        }
        // Request 1 is the camera from takePhoto, 2 the gallery from pickPhoto and 3 the crop
        // screen from showHeadImagePath; nothing here starts request 0.
        switch (requestCode) {
            case 0:
                break;
            case 1:
                // The capture is read back through a file URI on tempPhotoPath and handed to the
                // presenter with the content resolver.
                photoFile = (new File(tempPhotoPath));
                Uri fromFile = Uri.fromFile(photoFile);
                presenter.handleImageUri(fromFile, getContentResolver());
                break;
            case 2:
                if (data != null && data.getData() != null && !"".equals(data)) {
                    photoFile = (new File(tempPhotoPath));
                    // A gallery pick arrives as a content URI in the result and is passed on
                    // directly, though photoFile is still reset to tempPhotoPath first.
                    Uri uri = data.getData();
                    presenter.handleImageUri(uri, getContentResolver());
                }
                break;
            case 3:
                if (data != null && !"".equals(data)) {
                    // Only a finished crop marks the avatar as changed, which makes saveUserInfo
                    // attach photoFile even if its size check would not.
                    headPicChanged = true;
                    presenter.handleChoiceImageResult(data);
                }
                break;
            default:
                break;
        }
    }

    private void initViews() {
        // Clears any leftover loading text; onDeviceSelected sets it again before showing the
        // dialog.
        setLoadingText("");
        headPicLayout.setOnClickListener(this);
        // The window's decor view is used only as the window token anchor for showAtLocation.
        rootView = getWindow().getDecorView();
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.setting_info);

        ((TextView) sexLayout.findViewById(R.id.attribute_name)).setText(getString(R.string.sex));
        // Each attribute row has attribute_name and attribute_value children; the name is labelled
        // and the value label kept for later updates.
        sexValue = (TextView) sexLayout.findViewById(R.id.attribute_value);
        sexLayout.setOnClickListener(this);

        ((TextView) birthLayout.findViewById(R.id.attribute_name))
                .setText(getString(R.string.birth));
        birthValue = (TextView) birthLayout.findViewById(R.id.attribute_value);
        birthLayout.setOnClickListener(this);

        ((TextView) heightLayout.findViewById(R.id.attribute_name)).setText(getString(R.string.height_without_unit));
        heightValue = (TextView) heightLayout.findViewById(R.id.attribute_value);
        heightLayout.setOnClickListener(this);

        ((TextView) weightLayout.findViewById(R.id.attribute_name)).setText(getString(R.string.weight_without_unit));
        weightValue = (TextView) weightLayout.findViewById(R.id.attribute_value);
        weightLayout.setOnClickListener(this);

        ((TextView) goalLayout.findViewById(R.id.attribute_name)).setText(getString(R.string.daily_goal));
        goalValue = (TextView) goalLayout.findViewById(R.id.attribute_value);
        goalLayout.setOnClickListener(this);

        nickNameEdit = (CustomEditText) nickNameLayout.findViewById(R.id.attribute_value);
        // Links the field to this activity; onDestroy later calls removeLayoutListener on the same
        // field.
        nickNameEdit.attachActivity(this);
        nickNameIcon = (ImageView) findViewById(R.id.ivNickName);
        // The nickname icon is hidden while an input method is composing text and shown again when
        // composing ends.
        nickNameEdit.setOnFinishComposingListener(
                new CustomEditText.OnFinishComposingListener() {
                    @Override
                    public void onComposingEnd() {
                        nickNameIcon.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onComposingStart() {
                        nickNameIcon.setVisibility(View.INVISIBLE);
                    }
                });

        nickNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the row focuses the field and toggles the soft keyboard, so a
                // tap while the keyboard is up can hide it.
                nickNameEdit.requestFocus();
                InputMethodManager methodManager = (InputMethodManager)
                        nickNameEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                methodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        createNickNameWatcher();
        // Attached before fillUserInfo sets the stored nickname, so that nickname is also cut to
        // the length rule.
        nickNameEdit.addTextChangedListener(nickNameWatcher);
        // setFilters replaces the whole filter array, so any filter the field had before, such as
        // a length limit from layout XML, is dropped and the watcher alone limits length.
        nickNameEdit.setFilters(new InputFilter[]{new NoOpInputFilter()});
        initTitleBar();
        headPicPopup = new AvatarPickerPopup(this, popupClickListener);
        // Each popup is seeded with the account's stored value for its field and gets this
        // activity and the presenter's config provider.
        sexPopup = new AttributePickerPopup(this, popupClickListener, account.getSex(), PersonalInfoField.SEX, this, presenter.getProfileConfigProvider());
        // The stored birthday must parse as an integer; otherwise parseInt throws
        // NumberFormatException and the screen fails to open.
        birthPopup = new AttributePickerPopup(this, popupClickListener, Integer.parseInt(account.getBirthday()), PersonalInfoField.BIRTH, this, presenter.getProfileConfigProvider());
        heightPopup = new AttributePickerPopup(this, popupClickListener, account.getStature(), PersonalInfoField.HEIGHT, this, presenter.getProfileConfigProvider());
        weightPopup = new AttributePickerPopup(this, popupClickListener, account.getWeight(), PersonalInfoField.WEIGHT, this, presenter.getProfileConfigProvider());
        goalPopup = new AttributePickerPopup(this, popupClickListener, account.getStepValue(), PersonalInfoField.GOAL, this, presenter.getProfileConfigProvider());
        popups = new AttributePickerPopup[]{sexPopup, birthPopup, heightPopup, weightPopup, goalPopup};
        for (AttributePickerPopup popup : popups) {
            // Lets the popups take keyboard input and resize with the soft keyboard instead of
            // being covered.
            popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // Runs last because it writes into the value labels and nickname field found above.
        fillUserInfo();

    }

    private void createNickNameWatcher() {
        nickNameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String inputRule = s.toString();
                //先取消对nick name的监听  防止死循环
                nickNameEdit.removeTextChangedListener(nickNameWatcher);

                int count = 0;
                int chCount = 0;
                int index = 0;

                // A character costs 2 when presenter.isValidText accepts it and 1 otherwise; one
                // that isValidChar accepts but isValidText does not also adds to chCount. The scan
                // stops at the first character that meets a cut rule.
                for (int i = 0; i < s.length(); i++) {
                    String current = String.valueOf(inputRule.charAt(i)); // 当前的字符串
                    boolean isChineseStr = presenter.isValidChar(inputRule.charAt(i));
                    // 求到当前总的字符个数， 由于是条件循环，需要判断最终值
                    index = i + 1;
                    if (presenter.isValidText(current)) {
                        count += 2;

                    } else {
                        if (isChineseStr) {
                            count++;
                            chCount++;
                        } else {
                            count++;
                        }
                    }
                    // Example: 13 characters neither check accepts give count 13; a 14th that only
                    // isValidChar accepts makes count 14 and chCount 1, so this branch keeps
                    // substring(0, 13) and drops it, while a 14th accepted by neither goes to the
                    // next branch and is kept.
                    if (isChineseStr && count > 13 && chCount % 2 == 1) { //如果当前字符是汉字并且字符总数超过13
                        String sub = inputRule.substring(0, index - 1); // 最多减1
                        // setText runs while the watcher is detached, so it does not re-enter; the
                        // cursor then moves to the end of the shortened text.
                        nickNameEdit.setText(sub);
                        nickNameEdit.setSelection(sub.length());
                        break;
                    } else if (count >= 14) {
                        String sub = inputRule.substring(0, index);
                        nickNameEdit.setText(sub);
                        nickNameEdit.setSelection(sub.length());
                        break;
                    }
                }
                // Re-attached on every path, including when nothing was cut.
                nickNameEdit.addTextChangedListener(nickNameWatcher);
            }
        };
    }

    private void initTitleBar() {
        // Shows the save and back buttons in the title bar and sends both clicks to onClick.
        saveButton.setText(R.string.account_info_save);
        saveButton.setOnClickListener(this);
        saveButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        backButton.setImageResource(R.drawable.back_black);
        backButton.setOnClickListener(this);
    }

    private void fillUserInfo() {
        // An avatar is loaded only when the account has an address; otherwise the view keeps its
        // layout default.
        if (!TextUtils.isEmpty(account.getHeadPicAddress())) {
            String url = account.getHeadPicAddress();
            headPicView.setBackgroundDrawable(null);
            // default_head is shown while loading and stays if loading fails, and the memory cache
            // is allowed.
            ImageOptions options = new ImageOptions.Builder().setUseMemCache(true).setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    .setLoadingDrawableId(R.drawable.default_head).setFailureDrawableId(R.drawable.default_head).build();
            x.image().bind(headPicView, url, options, new Callback.CommonCallback<Drawable>() {
                @Override
                public void onSuccess(Drawable result) {
                    Logger.debugAndRecord(TAG, "initUserInfo, bind onSuccess, result = " + result);
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) result;
                    // The downloaded avatar goes to the presenter's saveDrawableToTempFile; the
                    // cast expects xUtils to deliver a BitmapDrawable.
                    presenter.saveDrawableToTempFile(bitmapDrawable);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Load errors and cancellations are only logged, leaving the failure drawable
                    // in place.
                    Logger.debugAndRecord(TAG, "initUserInfo, onError, ex = " + ex);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    Logger.debugAndRecord(TAG, "initUserInfo, onCancelled, cex = " + cex);
                }

                @Override
                public void onFinished() {
                    Logger.debug(TAG, "initUserInfo, onFinished");
                }
            });
        }

        if (!TextUtils.isEmpty(account.getNickname())) {
            nickNameEdit.setText(account.getNickname());
            nickNameEdit.setSelection(nickNameEdit.getText().length());
        }

        if (presenter.isSexSet()) {
            // Sex 0 shows as male and any other value as female; saveUserInfo maps the text back
            // the same way.
            sexValue.setText(account.getSex() == 0 ? getString(R.string.male) : getString(R.string.female));
        } else {
            sexValue.setText(account.getSex() == 0 ? getString(R.string.male) : getString(R.string.female));
        }
        // Birthday shows as its raw string, while height, weight and goal get a unit suffix that
        // saveUserInfo strips before parsing.
        birthValue.setText(String.valueOf(account.getBirthday()));
        heightValue.setText(String.valueOf(account.getStature()) + getString(R.string.height_unit));
        weightValue.setText(String.valueOf(account.getWeight()) + getString(R.string.weight_unit));
        goalValue.setText(String.valueOf(account.getStepValue()) + getString(R.string.step_unit));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llHeadPic:
                // Every popup opens anchored at the bottom centre of the window's decor view.
                headPicPopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;

            case R.id.btnLeft:
                // Leaves without saving; edits exist only in the labels and are lost.
                finish();
                break;

            case R.id.sex:
                sexPopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;

            case R.id.birth:
                birthPopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;

            case R.id.height:
                heightPopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;

            case R.id.weight:
                weightPopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;

            case R.id.goal:
                goalPopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;

            case R.id.tvRight:
                saveUserInfo();
                break;

            default:
                break;
        }
    }

    /**
     * All three permissions, audio included, must be granted before either camera or gallery
     * opens.
     */
    private void requestCameraPermissions(final String[] permissions, final int type) {
        PermissionActivity.request(getApplication(), permissions,
                getString(R.string.require_camera_permission),
                new String[]{getString(R.string.require_camera_permission_tips)},
                new PermissionActivity.PermissionCallback() {
                    @Override
                    public void onResult(@NonNull String[] permissions,
                                      @NonNull final int[] grantResults) {
                        // The permission callback may not arrive on the main thread, so the result
                        // handling is posted to it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (PermissionActivity.isAllGranted(grantResults)) {
                                    try {
                                        if (type == 0) {
                                            takePhoto();
                                        } else if (type == 1) {
                                            pickPhoto();
                                        }
                                    } catch (Exception e) {
                                        showToast(R.string.require_permission_tips_comment);
                                        ThrowableExtension.printStackTrace(e);
                                    }
                                } else {
                                    showToast(R.string.no_camera_permission);
                                }
                            }
                        });
                    }
                });
    }

    public void takePhoto() {
        Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
        // Before API 24 the camera gets a plain file URI; from API 24 on, a file URI passed to
        // another app raises FileUriExposedException, so a FileProvider content URI with read
        // permission is used. The authority, package name plus .fileProvider, must match a
        // provider in the manifest or getUriForFile throws.
        if (Build.VERSION.SDK_INT < 24) {
            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        } else {
            Uri imageUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileProvider", photoFile);
            getImageByCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        }
        // Handled as request 1 in onActivityResult; the avatar popup closes once the camera app is
        // launched.
        startActivityForResult(getImageByCamera, 1);
        if (headPicPopup != null) {
            headPicPopup.dismiss();
        }
    }

    public void pickPhoto() {
        Intent getImage = new Intent("android.intent.action.GET_CONTENT", null);
        // Asks any app handling GET_CONTENT for an image; the chosen URI comes back in data under
        // request 2.
        getImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(getImage, 2);
        if (headPicPopup != null) {
            headPicPopup.dismiss();
        }
    }

    @Override
    public void showHeadBitmap(Bitmap bitmap) {
        // Returns early when headPicView has not been injected.
        if (headPicView == null) {
            return;
        }
        headPicView.setBackgroundDrawable(null);
        headPicView.setImageBitmap(imageUtils.toRoundedCorner(bitmap));
    }

    @Override
    public void showHeadImagePath(String imagePath) {
        // Opens the crop screen for the given path; its result returns as request 3 and marks the
        // avatar changed.
        Intent intent = ImageCropIntent.create(this, imagePath);
        startActivityForResult(intent, 3);
    }

    @Override
    public void showHeadImageWithUrl(String url, File imageFile) {
    }

    @Override
    public void showNicknameAndSex(String nickName, int Sex) {
    }

    @Override
    public void showConfig(int select, PersonalInfoField type) {
        // Turns a picker index into row text: sex 0 is male, while birth, height and weight add
        // the index to the presenter's minimums. Goal maps index i to (i + 1) * 1000 steps, so
        // index 4 shows 5000.
        switch (type) {
            case SEX:
                sexValue.setText(getString(select == 0 ? R.string.male : R.string.female));
                break;
            case BIRTH:
                birthValue.setText(String.valueOf(presenter.getMinAge() + select));
                break;
            case HEIGHT:
                heightValue.setText(String.valueOf(select + presenter.getMinStature()) + getString(R.string.height_unit));
                break;
            case WEIGHT:
                weightValue.setText(String.valueOf(select + presenter.getMinWeight()) + getString(R.string.weight_unit));
                break;
            case GOAL:
                goalValue.setText(String.valueOf((((select + 1) * 1000))) + getString(R.string.step_unit));
                break;
        }
    }


    @Override
    public void refreshStepGoal() {
        // Leads to the exit path: a sync dialog when a device is connected and one is needed,
        // otherwise all registered activities close.
        checkSyncBeforeExit();
    }

    @Override
    public void onRefresh() {
        // Hides the dialog that onDeviceSelected shows.
        hideLoading();
    }

    @Override
    public void onDeviceSelected(String key) {
        // The key becomes the loading text, then the base activity's loadingDialog is shown under
        // TAG.
        setLoadingText(key);
        LoadingDialog.show(loadingDialog, getFragmentManager(), TAG);
    }

    @Override
    public void onDeviceRemoved(String key) {
        showToast(key);
    }

    @Override
    public void showHeadImageFile(File imageFile) {
        // Replaces the file that saveUserInfo attaches as the avatar.
        photoFile = imageFile;
    }

    private void saveUserInfo() {
        // Checks run in order and stop at the first failure: empty nickname or the unnamed
        // placeholder, then an all-whitespace nickname, then any row still showing the unset text.
        if (getString(R.string.unnamed).equals(nickNameEdit.getText().toString())
                || TextUtils.isEmpty(nickNameEdit.getText())) {
            showMessageDialog("", getString(R.string.nickname_null));
            return;
        }

        if (TextUtils.isEmpty(nickNameEdit.getText().toString().trim())) {
            showMessageDialog("", getString(R.string.nickname_all_empty));
            return;
        }

        if (getString(R.string.unset).equals(sexValue.getText())
                || getString(R.string.unset).equals(birthValue.getText())
                || getString(R.string.unset).equals(heightValue.getText())
                || getString(R.string.unset).equals(weightValue.getText())
                || getString(R.string.unset).equals(goalValue.getText())) {
            showMessageDialog("", getString(R.string.account_info_not_complete));
            return;
        }
        // A fresh copy of the account is fetched and every field is overwritten from the screen,
        // so unchanged values are re-sent as displayed.
        account = presenter.getUserAccountEntity(false);
        account.setNickname(nickNameEdit.getText().toString().trim());
        // Any sex text other than the male string is stored as 1.
        account.setSex(sexValue.getText().equals(getString(R.string.male)) ? 0 : 1);
        account.setBirthday(birthValue.getText().toString());
        // Unit suffixes are removed before parsing, so "170" plus the height unit becomes 170; if
        // anything but an integer remains, parseInt throws.
        account.setStature(Integer.parseInt(heightValue.getText().toString().replace(getString(R.string.height_unit), "")));
        account.setWeight(Integer.parseInt(weightValue.getText().toString().replace(getString(R.string.weight_unit), "")));
        account.setStepValue(Integer.parseInt(goalValue.getText().toString().replace(getString(R.string.step_unit), "")));
        // The avatar is attached after a finished crop, or whenever photoFile exists with content
        // even if no new picture was chosen.
        if (headPicChanged || (photoFile != null && photoFile.exists() && photoFile.length() > 0)) {
            Logger.info(TAG, "photoFile length = " + photoFile.length());
            account.setHeadPic(photoFile);
        }

        presenter.uploadAccountInfo(account);
    }

    /**
     * 检查是否有必要同步步数目标到手环
     */
    private void checkSyncBeforeExit() {
        // With a device connected, the sync helper decides whether to show its dialog; if it does,
        // closing waits for onSyncResult, otherwise all registered activities finish at once.
        boolean connected = DeviceManager.getInstance().getState().isConnected();
        if (connected) {
            boolean b = SyncUserInfoDialogFragment.showSyncDialogIfNeeded(this.getFragmentManager(), getString(R.string.synchronizing_to_device));
            if (!b) {
                exitApp();
            }
        } else {
            exitApp();
        }
    }

    private void exitApp() {
        // Finishes every activity in the registry, including this one, which initPresenter added.
        ActivityRegistry.getInstance().finishAll();
    }

    @Override
    public void onSyncResult(int result) {
        // The result value is ignored, and only this screen closes, not the other registered
        // activities.
        finish();
    }

    private void showMessageDialog(String title, String message) {
        String leftText = getString(R.string.ok);
        // Only the message for error code 1013 changes the button label to the back-to-login text;
        // every other message gets OK.
        if (message.equals(ErrorMessages.getMessage(this, 1013, ""))) {
            leftText = getString(R.string.back_login);
        }
        ConfirmDialogFragment.showWithRightText(getFragmentManager(), title, message,
                leftText, false);
    }

    @Override
    protected void onDestroy() {
        // The null checks cover an onCreate that stopped before these fields were set.
        if (nickNameEdit != null) {
            nickNameEdit.removeLayoutListener();
        }
        if (presenter != null) {
            // Balances the presenter.onStart call in initPresenter.
            presenter.onStop();
        }
        super.onDestroy();
    }

    /**
     * Returning null from filter keeps each proposed edit unchanged, per the InputFilter contract.
     */
    private class NoOpInputFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            return null;
        }
    }
}
