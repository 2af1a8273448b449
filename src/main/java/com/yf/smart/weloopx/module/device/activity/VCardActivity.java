/*
 * Lets the user create, build or import a business card by switching one fragment container
 * between a create screen, a build screen and a card display. onCreate loads the card group from
 * UserManager into vCardGroup, and the event-bus handlers update it as card text arrives. The menu
 * popup posts events that lead either to the build screen or to an image picker, whose image is
 * scanned for a QR code. All new card text reaches onNewVCardEvent, which stores it and then
 * either builds the card or saves it and shows it.
 */
package com.yf.smart.weloopx.module.device.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.popup.lib.view.BasePopup;
import com.yf.lib.bus.BusProvider;
import com.yf.lib.event.BaseEvent;
import com.yf.lib.log.Logger;
import com.yf.lib.squareup.otto.Subscribe;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.entity.device.VCardGroupEntity;
import com.yf.smart.weloopx.module.device.fragment.BuildVCardFragment;
import com.yf.smart.weloopx.module.device.fragment.MyVCardFragment;
import com.yf.smart.weloopx.module.device.fragment.NewVCardFragment;

import ezvcard.Ezvcard;
import ezvcard.VCard;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class VCardActivity extends BaseActivity {
    private final String TAG = "VCardActivity";
    /**
     * Shared state for every handler. It is never null after onCreate, because an empty entity is
     * created when nothing is saved, so the handlers can set fields on it.
     */
    private VCardGroupEntity vCardGroup;

    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_vcard);
        // Registers before any fragment is shown, so events the fragments post are received.
        // onDestroy removes the registration.
        BusProvider.getInstance().register(this);

        vCardGroup = UserManager.getInstance().getVCardGroup();
        Logger.debug(TAG, "我的名片内容 = " + vCardGroup);
        // With no saved group the user starts on the create screen. Otherwise the stored card is
        // displayed.
        if (vCardGroup == null) {
            vCardGroup = new VCardGroupEntity();
            showCreateFragment();
        } else {
            showMyVCardFragment();
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    private void showCreateFragment() {
        replaceFragment(R.id.fragment_container, NewVCardFragment.class,
                new Bundle());
    }

    private void showMyVCardFragment() {
        // Calls super.finish() directly so the overridden finish() below does not re-check the
        // fragment and call back into this method.
        if (!isValidVCard(vCardGroup)) {
            Logger.error(TAG, "无效的名片 ");
            super.finish();
            return;
        }

        Bundle bundle = new Bundle();
        // The display fragment gets the card text that matches the flag: the scanned text in
        // "other" for an external card, otherwise the built vCard string.
        bundle.putBoolean("external", vCardGroup.isExternal());
        bundle.putString("vcardStr", vCardGroup.isExternal() ? vCardGroup.getOther() : vCardGroup.getVcard());

        Logger.info(TAG, "args = " + bundle);
        replaceFragment(R.id.fragment_container, MyVCardFragment.class, bundle);
    }

    private void showBuildFragment(boolean hasCard) {
        Bundle bundle = new Bundle();
        // hasCard is true when coming from the menu for an existing card, and false when a newly
        // created card is handed over for building.
        bundle.putString("vcard", vCardGroup.getVcard());
        bundle.putBoolean("hasCard", hasCard);
        replaceFragment(R.id.fragment_container, BuildVCardFragment.class, bundle);
    }

    /**
     * While the build screen is showing, finishing does not close the activity. It reloads the
     * saved group, discarding unsaved edits to vCardGroup, and returns to the create or display
     * screen.
     */
    public void finish() {
        if (getFragmentManager().findFragmentById(R.id.fragment_container) instanceof BuildVCardFragment) {
            vCardGroup = UserManager.getInstance().getVCardGroup();
            if (vCardGroup == null) {
                vCardGroup = new VCardGroupEntity();
                showCreateFragment();
            } else {
                showMyVCardFragment();
            }
        } else {
            super.finish();
        }
    }

    public void onBackPressed() {
        if (getFragmentManager().findFragmentById(R.id.fragment_container) instanceof BuildVCardFragment) {
            // Back from the build screen returns to the display only if some card text exists;
            // otherwise it falls through to the default back behaviour.
            if (!TextUtils.isEmpty(vCardGroup.getOther()) || !TextUtils.isEmpty(vCardGroup.getVcard())) {
                Logger.debug(TAG, " toMyVCardFragment() ");
                showMyVCardFragment();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    protected void onDestroy() {
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * Menu with three buttons. Each one dismisses the popup; two of them post the bus events
     * handled further down in this activity.
     */
    private class VCardMenuPopup extends BasePopup<Void> {

        VCardMenuPopup(Context context) {
            super(context, null);
        }

        @Override
        protected View createContentView(Void data) {
            View view = View.inflate(context, R.layout.popup_vcard_menu, null);
            view.findViewById(R.id.personal_vcard).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    BusProvider.getInstance().post(new ToBuildVCardEvent());
                }
            });
            view.findViewById(R.id.other_code).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    BusProvider.getInstance().post(new ToOtherVCardEvent());
                }
            });
            view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            return view;
        }
    }

    public static class RequestBuildVCardEvent extends BaseEvent {

    }

    /**
     * Posted from elsewhere to open the menu popup anchored on this activity.
     */
    @Subscribe
    public void onRequestBuildVCardEvent(RequestBuildVCardEvent event) {
        new VCardMenuPopup(this).show(this);
    }

    public static class ToBuildVCardEvent extends BaseEvent {

    }

    @Subscribe
    public void onToBuildVCardEvent(ToBuildVCardEvent event) {
        showBuildFragment(true);
    }

    public static class ToOtherVCardEvent extends BaseEvent {

    }

    @Subscribe
    public void onToOtherVCardEvent(ToOtherVCardEvent event) {
        // Offers both a GET_CONTENT and a PICK image source in one chooser. The result comes back
        // through onActivityResult with PICK_IMAGE_REQUEST.
        Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getIntent.setType("image/*");

        Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
        pickIntent.setType("image/*");

        Intent chooserIntent = Intent.createChooser(getIntent, getString(R.string.pick_image));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});

        startActivityForResult(chooserIntent, PICK_IMAGE_REQUEST);
    }

    private final int PICK_IMAGE_REQUEST = 1001;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_IMAGE_REQUEST) {
            // A cancelled pick is silent; any other non-OK result shows an error toast.
            if (resultCode == RESULT_CANCELED) {
                return;
            }
            if (resultCode != RESULT_OK) {
                showToast(R.string.cannot_pick_up_img);
                return;
            }
            Uri uri = data.getData();
            Bitmap bitmap;
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            } catch (IOException e) {
                Logger.warn(TAG, Log.getStackTraceString(e));
                showToast(R.string.cannot_pick_up_img);
                return;
            }
            if (bitmap == null) {
                showToast(R.string.cannot_pick_up_img);
                return;
            }

            Logger.debug(TAG, " 开始保存图片时大小为: " + bitmap.getByteCount());
            bitmap = limitBitmapSize(bitmap);
            Logger.debug(TAG, " 最后保存图片时大小为: " + bitmap.getByteCount());

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // The pixels are copied out before recycle(), because the luminance source reads only
            // this int array and no longer needs the bitmap.
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            bitmap.recycle();

            RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
            MultiFormatReader reader = new MultiFormatReader();
            try {
                // decode throws when no barcode is found. That case, and an empty decoded text,
                // both fall through to the "cannot read" toast.
                Result theReult = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));

                if (!TextUtils.isEmpty(theReult.getText())) {
                    // Scanned text always counts as external, so onNewVCardEvent stores it in the
                    // "other" field and saves it straight away.
                    BusProvider.getInstance().post(new NewVCardEvent(theReult.getText(), true));
                    return;
                }
            } catch (Exception e) {
                Logger.warn(TAG, Log.getStackTraceString(e));
            }
            showToast(R.string.cannot_read_qrcode);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    // Scales the bitmap down when its JPEG encoding exceeds about 800 KB
    private Bitmap limitBitmapSize(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Size in whole kilobytes of the JPEG at quality 100. This is used only for the
        // measurement; the bitmap itself is not replaced by the JPEG.
        int offset = baos.toByteArray().length / 1024;

        if (offset > 800) {
            // Byte size grows with area, so each side is divided by the square root of the ratio.
            // For example, 3200 KB gives a ratio of 4 and a divisor of 2, so 1000x800 becomes
            // 500x400.
            double newCoef = offset / (double) 800;
            return scaleBitmap(bitmap, bitmap.getWidth() / Math.sqrt(newCoef), bitmap.getHeight() / Math.sqrt(newCoef));
        } else {
            return bitmap;
        }
    }

    private Bitmap scaleBitmap(Bitmap bitmap, double newWidth, double newHeight) {
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // The factors are relative to the current size, for example 500/1000 = 0.5. The filter
        // flag in createBitmap gives smoother downscaling.
        float scaleWidht = (float) newWidth / width;
        float scaleHeight = (float) newHeight / height;
        matrix.postScale(scaleWidht, scaleHeight);

        return Bitmap.createBitmap(bitmap, 0, 0, (int) width, (int) height, matrix, true);
    }

    public static class NewVCardEvent extends BaseEvent {
        String vcard;
        boolean external;

        /**
         * Only used when external is false: true sends the new card to the build screen, not
         * straight to saving.
         */
        boolean isCreateCard;

        public NewVCardEvent(String vcard, boolean external) {
            this.vcard = vcard;
            this.external = external;
            this.isCreateCard = false;
        }

        public NewVCardEvent(String vcard, boolean external, boolean isCreateCard) {
            this.vcard = vcard;
            this.external = external;
            this.isCreateCard = isCreateCard;
        }
    }

    @Subscribe
    public void onNewVCardEvent(NewVCardEvent event) {
        Logger.debug(TAG, "创建新名片  activity onNewVCardEvent()接收到 new vcard: " + event.vcard);

        // Empty card text is ignored, leaving vCardGroup and the screen unchanged.
        if (!TextUtils.isEmpty(event.vcard)) {
            if (event.external) {
                vCardGroup.setOther(event.vcard);
            } else {
                vCardGroup.setVcard(event.vcard);
            }
            vCardGroup.setExternal(event.external);

            // Only the created, non-external path skips saving. Every other path persists the
            // group before showing it, so the display and a later finish() reload see the same
            // data.
            if (!event.external && event.isCreateCard) {
                Logger.debug(TAG, "toBuildVCardFragment  ");
                showBuildFragment(false);
            } else {
                Logger.debug(TAG, "toMyVCardFragment vCardGroup  =  " + vCardGroup);
                UserManager.getInstance().saveVCardGroup(vCardGroup);
                showMyVCardFragment();
            }
        }
    }

    public boolean isValidVCard(VCardGroupEntity vCardGroup){
        String vcardStr;
        // At least one of the two text fields must be non-empty. An external card passes once this
        // holds, without any parsing.
        if(TextUtils.isEmpty(vCardGroup.getVcard()) && TextUtils.isEmpty(vCardGroup.getOther())){
            Logger.warn(TAG, "vCardGroup is empty");
            return false;
        }
        if (vCardGroup.isExternal()){
            vcardStr = vCardGroup.getOther();
        }else{
            vcardStr = vCardGroup.getVcard();
        }

        if (!vCardGroup.isExternal()){
            if (TextUtils.isEmpty(vcardStr)) {
                return false;
            }
            // Only the first card in the parsed text is checked; any further cards are ignored.
            VCard vCard = Ezvcard.parse(vcardStr).first();
            // An internal card needs a given name and a first phone number. It is invalid if parsing
            // yields no card, no structured name, or no phone entries.
            if (vCard == null || vCard.getStructuredName() == null || vCard.getTelephoneNumbers().isEmpty()) {
                return false;
            }
            // The name check uses only the given part, and the phone check looks only at the first
            // number's text.
            return !TextUtils.isEmpty(vCard.getStructuredName().getGiven()) && !TextUtils.isEmpty(vCard.getTelephoneNumbers().get(0).getText());
        }
        return true;
    }
}
