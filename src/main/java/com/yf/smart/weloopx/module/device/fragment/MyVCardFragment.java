/*
 * Shows a vCard string passed in the arguments as a QR code image and, unless the "external" flag
 * is set, also shows the name, phone, email and company parsed from it. Edit, rebuild and import
 * taps post bus events nested in VCardActivity, and the back button finishes the activity. Both
 * the title-bar action and the save-to-watch button send the card to the device: the text is
 * encoded again as a one-cell-per-module QR matrix, packed into bytes behind a header with a CRC,
 * and sent with the sendMyCard command. The `sending` flag and the disabled buttons stop a second
 * transfer from starting while one is in flight, and the host activity set in onAttach shows the
 * loading indicator.
 */
package com.yf.smart.weloopx.module.device.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.yf.lib.bluetooth.command.CommandType;
import com.yf.lib.bluetooth.command.StopCode;
import com.yf.lib.bluetooth.command.TaskListenerAdapter;
import com.yf.lib.bluetooth.command.TaskResult;
import com.yf.lib.bluetooth.param.RawDataParam;
import com.yf.lib.bus.BusProvider;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseFragment;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.core.model.entity.device.VcardEntity;
import com.yf.smart.weloopx.module.base.widget.AlphaImageView;
import com.yf.smart.weloopx.module.base.widget.AlphaTextView;
import com.yf.smart.weloopx.module.device.activity.VCardActivity;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.property.Email;
import ezvcard.property.Telephone;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.EnumMap;
import java.util.Map;

public class MyVCardFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The vCard text from the "vcardStr" argument, used for the on-screen QR image, the parsed
     * summary and the device transfer.
     */
    private String cardText;

    private View saveToWatchButton;

    private View rebuildButton;

    /**
     * True from the start of a transfer until its device result arrives or encoding fails.
     */
    private boolean sending = false;

    /**
     * Set in onAttach by casting, so this fragment can only be attached to a VCardActivity. Until
     * then it is null, and the progress helpers do nothing.
     */
    private VCardActivity activity;

    /**
     * Read from the "external" argument, which defaults to false when absent. When true, layout2
     * is shown and layout1 is hidden, so the parsed summary is skipped.
     */
    private boolean external;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ft_my_vcard, container, false);

        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.my_vcard);

        AlphaImageView btnLeft = (AlphaImageView) view.findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(this);
        btnLeft.setImageResource(R.drawable.back_black);
        btnLeft.setVisibility(View.VISIBLE);

        AlphaTextView tvRight = (AlphaTextView)view.findViewById(R.id.tvRight);
        tvRight.setText(R.string.synchronize_quick_code);
        tvRight.setOnClickListener(this);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setTextColor(getResources().getColor(R.color.v_card_title_right));

        view.findViewById(R.id.btn_edit).setOnClickListener(this);
        view.findViewById(R.id.btn_import).setOnClickListener(this);

        View layout1 = view.findViewById(R.id.layout1);
        View layout2 = view.findViewById(R.id.layout2);
        ImageView ivCard = (ImageView)view.findViewById(R.id.qrcode);
        ImageView ivCard1 = (ImageView)view.findViewById(R.id.qrcode_other);

        // getArguments() must be non-null here, because both values are read from it without a
        // check.
        external = getArguments().getBoolean("external");

        cardText = getArguments().getString("vcardStr");
        // createQrBitmap falls back to an empty bitmap rather than null, and the same bitmap is
        // shared by both image views.
        Bitmap bitmap = createQrBitmap();
        if (bitmap != null) {
            ivCard.setImageBitmap(bitmap);
            ivCard1.setImageBitmap(bitmap);
        }


        // In the normal mode, only the summary fields are filled; the visibility of the two
        // layouts stays as the layout file sets it.
        if(!external){
            showCardInfo(view);
        }else{
            layout2.setVisibility(View.VISIBLE);
            layout1.setVisibility(View.GONE);
        }



        // These buttons are kept in fields so sendQrToDevice can disable them for the length of a
        // transfer.
        saveToWatchButton = view.findViewById(R.id.btn_save_to_watch);
        saveToWatchButton.setOnClickListener(this);

        rebuildButton = view.findViewById(R.id.btn_rebuild);
        rebuildButton.setOnClickListener(this);

        return view;
    }

    private Bitmap createQrBitmap() {
        QRCodeWriter writer = new QRCodeWriter();

        // Converts 180 dp to pixels with rounding; for example, density 2.0 gives 360.5, which
        // truncates to 360 px.
        int picSize = (int) (getResources().getDisplayMetrics().density * 180.0F + 0.5);

        try {
            Map<EncodeHintType, Object> _param = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            _param.put(EncodeHintType.CHARACTER_SET, "utf-8");
            _param.put(EncodeHintType.MARGIN, 1);

            // QRCodeWriter scales the code up to the requested size, so the matrix is normally
            // picSize square. It can be larger if the code has more modules than that size.
            BitMatrix vCodeMatrix = writer.encode(cardText, BarcodeFormat.QR_CODE,
                    picSize, picSize, _param);

            int w1 = vCodeMatrix.getWidth();
            int h1 = vCodeMatrix.getHeight();

            Bitmap vCodeBitmap = Bitmap.createBitmap(w1, h1, Bitmap.Config.RGB_565);



            // Sets one pixel per matrix cell, black for a dark module and white otherwise; a 360
            // px code takes 129,600 setPixel calls.
            for (int x = 0; x < w1; x++) {
                for (int y = 0; y < h1; y++) {
                    vCodeBitmap.setPixel(x, y, vCodeMatrix.get(x, y) ? 0xFF000000 : 0xffffffff);
                }
            }

            return vCodeBitmap;
        } catch (WriterException e) {
            Logger.debug("MyVCardFragment", Log.getStackTraceString(e));
        }

        // Reached only after a WriterException; it returns an unfilled bitmap of the same size, so
        // the caller always gets an image.
        return Bitmap.createBitmap(picSize, picSize, Bitmap.Config.RGB_565);
    }

    @Override
    public void onClick(View v) {
        // tvRight and btn_save_to_watch run the same send path; the bus events are handled by
        // whatever subscribes to them.
        switch (v.getId()) {
            case R.id.btnLeft:
                getActivity().finish();
                break;
            case R.id.tvRight: {
                sendQrToDevice(cardText);
                break;
            }
            case R.id.btn_edit: {
                BusProvider.getBus().post(new VCardActivity.ToBuildVCardEvent());
                break;
            }
            case R.id.btn_rebuild: {
                BusProvider.getBus().post(new VCardActivity.RequestBuildVCardEvent());
                break;
            }
            case R.id.btn_save_to_watch: {
                sendQrToDevice(cardText);
                break;
            }
            case R.id.btn_import: {
                BusProvider.getBus().post(new VCardActivity.ToOtherVCardEvent());
                break;
            }
        }
    }

    /**
     * Only one transfer runs at a time. The flag and the disabled buttons are reset in the device
     * callback or on an encoding error, so if that callback never arrives the buttons stay disabled.
     */
    private void sendQrToDevice(String vCardStr) {

        Logger.infoAndRecord("MyVCardFragment", "开始发送二维码到设备  ");

        // A repeated tap while a transfer is in flight is logged and ignored.
        if (sending) {
            Logger.infoAndRecord("MyVCardFragment", "发送中，不再执行发送 ");
            return;
        }

        // The state is set before encoding, so the buttons are already disabled when the
        // asynchronous command starts.
        sending = true;
        showProgress(getString(R.string.synchronizing));
        rebuildButton.setEnabled(false);
        saveToWatchButton.setEnabled(false);

        QRCodeWriter code = new QRCodeWriter();

        Map<EncodeHintType, Object> _param = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        _param.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // With no margin and a requested size of 1x1, the writer returns the matrix at one cell
        // per module; for example, a version 3 code comes back as 29x29.
        _param.put(EncodeHintType.MARGIN, 0);

        try {
            byte[] qrData = encodeQrMatrix(code.encode(vCardStr, BarcodeFormat.QR_CODE, 1, 1, _param));

            if(qrData == null){
                showToast(R.string.save_fail);
                return ;
            }

            RawDataParam dataParam = new RawDataParam();
            dataParam.setData(qrData);

            Logger.infoAndRecord("MyVCardFragment", "发送二维码命令 = " + CommandType.sendMyCard + ", 二维码内容大小= " + qrData.length);

            // The busy flag and the buttons are reset through runOnUiThread, while the toast
            // switch below runs directly on the callback's thread.
            DeviceManager.getInstance().sendCommand(CommandType.sendMyCard, dataParam, new TaskListenerAdapter() {
                @Override
                public void onStop(StopCode result, TaskResult taskResult) {
                    Logger.infoAndRecord("MyVCardFragment", "发送二维码结果 = " + result.name());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sending = false;
                            hideProgress();
                            rebuildButton.setEnabled(true);
                            saveToWatchButton.setEnabled(true);
                        }
                    });
                    // success, errorBusy and errorTimeout each get their own message; every other
                    // StopCode shows the generic failure text.
                    switch (result) {
                        case success: {
                            showToast(R.string.save_success);
                            break;
                        }
                        case errorBusy: {
                            showToast(R.string.device_is_busy);
                            break;
                        }
                        case errorTimeout: {
                            showToast(R.string.save_timeout);
                            break;
                        }
                        default:
                            showToast(R.string.save_fail);
                            break;
                    }
                }
            });
        } catch (WriterException e) {
            // Encoding fails when, for example, the text is too long for any QR version. The state
            // set at the start is undone here so that a later send can run.
            Logger.infoAndRecord("MyVCardFragment", "发送二维码异常 = " + Log.getStackTraceString(e));
            showToast(R.string.qr_exception);
            sending = false;
            hideProgress();
            rebuildButton.setEnabled(true);
            saveToWatchButton.setEnabled(true);
        }
    }

    // Packs the matrix one bit per module, rows LSB-first, a set bit marking a light module,
    // behind a header holding width, height and the CRC-16 of the packed rows.
    private byte[] encodeQrMatrix(BitMatrix matrix) {
        int matrixWidth = matrix.getWidth();
        int matrixHeight = matrix.getHeight();

        int bitmapWidth = matrixWidth;
        // Rows are padded to whole bytes: a width of 29 gives (29+7)>>3 = 4 bytes per row, which
        // is 116 bytes for 29 rows.
        int bytesPerLine = (bitmapWidth + 7) >> 3;
        int actDataXxx = bytesPerLine * matrixHeight;

        // The header is 34 bytes: width, height and two CRC bytes, then 30 bytes that are left at
        // zero. Row data starts at offset 34.
        int dataPartLen =
                1 +      // picture width
                1 +      // picture height
                2        // crc16
                + 30;

        // Java zero-fills new arrays, so dark modules and the 30 spare header bytes stay 0 without
        // explicit writes.
        byte[] qrData = new byte[actDataXxx + dataPartLen];

        for (int row = 0; row < matrixHeight; ++row) {
            for (int col = 0; col < matrixWidth; ++col) {
                // Only light modules set a bit. For example, column 10 of row 2 in a 29-wide
                // matrix sets bit 2 of byte 34 + 2*4 + 1 = 43.
                if (!matrix.get(col, row)) {
                    qrData[dataPartLen + row * bytesPerLine + (col >> 3)] |= (1 << (col & 7));
                }
            }
        }

        ByteBuffer buffer = ByteBuffer.wrap(qrData);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        // Width and height are stored as single bytes, so sizes above 255 would wrap; the largest
        // QR version, at 177 modules, fits.
        buffer.put((byte) matrixWidth);
        buffer.put((byte) matrixHeight);

        // The CRC covers only the packed rows, seeded with 0xFFFF. Because of the little-endian
        // order, its low byte goes to index 2 and its high byte to index 3, right after the two
        // size bytes.
        int crc16 = crc16(qrData, dataPartLen, actDataXxx, 0xFFFF);
        buffer.putShort((short) crc16);

        return qrData;
    }

    // CRC-16 over len bytes of data starting at offset, seeded with crc.
    public static short crc16(byte[] data, int offset, int len, int crc) {

        // Only the low 16 bits of the seed take part.
        crc &= 0xFFFF;
        for (int i = offset; i < offset + len; i++) {
            // Each step is the byte-wise, non-reflected form of the CRC-16 with polynomial 0x1021:
            // swap the CRC bytes, XOR in the data byte, then fold with shifts of 4, 12 and 5.
            int x = ((crc & 0xff) << 8 | (crc & 0xff00) >> 8) ^ (data[i] & 0xff);
            x ^= (x & 0xff) >> 4;
            x ^= ((x << 8) << 4) & 0xffff;
            // This step can leave bits above bit 15 in x. The next round reads only the low 16
            // bits, and the final mask clears them.
            x ^= (((x & 0xff) << 4) << 1);

            crc = x;
        }
        // When len is 0 the loop is skipped, so the seed is returned as is; for example, a seed of
        // 0xFFFF comes back as (short) -1.
        crc &= 0xFFFF;
        return (short) crc;
    }


    private void showCardInfo(View view){
        // Only the first card in the text is used. The name shown is the given part of the
        // structured name, taken when a formatted name exists. Phone and email take the first
        // entry, and company takes the first organization value.
        VCard vCard = Ezvcard.parse(cardText).first();

        VcardEntity vcardbean = new VcardEntity();
        if(vCard.getFormattedName() != null){
            vcardbean.setCardName(vCard.getStructuredName().getGiven());
        }
        if(vCard.getTelephoneNumbers() != null && vCard.getTelephoneNumbers().size() > 0){
            vcardbean.setCardPhone(vCard.getTelephoneNumbers().get(0).getText());
        }
        if(vCard.getEmails() != null && vCard.getEmails().size() > 0){
            vcardbean.setCardEmail(vCard.getEmails().get(0).getValue());
        }
        if(vCard.getOrganization() != null){
            vcardbean.setCardCompany(vCard.getOrganization().getValues().get(0));
        }

        TextView cardName = (TextView) view.findViewById(R.id.text_card_name);
        TextView cardPhone = (TextView) view.findViewById(R.id.text_card_phone).findViewById(R.id.text_content);
        final TextView cardEmail = (TextView) view.findViewById(R.id.text_card_email).findViewById(R.id.text_content);
        final TextView cardCompany = (TextView) view.findViewById(R.id.text_card_company).findViewById(R.id.text_content);

        // Concatenating with "" turns any field the card lacks into the text "null" instead of
        // leaving the view blank.
        cardName.setText("" + vcardbean.getCardName());
        cardPhone.setText("" + vcardbean.getCardPhone());
        cardEmail.setText("" + vcardbean.getCardEmail());
        cardCompany.setText("" + vcardbean.getCardCompany());

        // Name, company and email are capped in ems and cut with an ending ellipsis; the phone
        // field is not capped.
        cardName.setMaxEms(8);
        cardCompany.setMaxEms(10);
        cardEmail.setMaxEms(10);
        cardName.setEllipsize(TextUtils.TruncateAt.END);
        cardEmail.setEllipsize(TextUtils.TruncateAt.END);
        cardCompany.setEllipsize(TextUtils.TruncateAt.END);

    }


    /**
     * Both progress helpers do nothing until onAttach has stored the host activity.
     */
    private void showProgress(String hint) {
        if(activity!=null){
            activity.setLoadingText(hint);
            activity.showLoading();
        }

    }

    private void hideProgress() {
        if(activity!=null){
            activity.hideLoading();
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (VCardActivity)activity;

    }

}
