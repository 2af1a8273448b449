/*
 * Walks the card feature from the form to the watch. The test logs in, places and connects a
 * watch, opens the card screen and builds a card from the form. It then checks the card shown
 * under "my card", the vCard stored with the account, and the file the watch receives.
 * readQrModules turns that file back into text by painting its module bits as a scaled
 * black-on-white picture and decoding it with ZXing. The test can therefore compare vCard fields
 * instead of raw bytes. tearDown runs after each test.
 */
package com.yf.smart.weloopx.module.device.tools;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.module.device.DeviceTestSupport;
import com.yf.smart.weloopx.module.device.activity.VCardActivity;
import com.yf.smart.weloopx.module.device.fragment.MyVCardFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.EnumMap;
import java.util.Map;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import standin.watch.StandInWatch;
import standin.watch.WatchFiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The business card: made from the form, kept as the account's card, shown under "my card" and
 * sent to the watch as the QR code's modules, which read back as the same vCard.
 */
@RunWith(RobolectricTestRunner.class)
public class VCardTest {

    /**
     * Kept in a field so tearDown can release the watch even when an assertion fails partway
     * through the test.
     */
    private StandInWatch watch;

    @After
    public void tearDown() {
        // Closing the screens gives up their receivers and listeners, so they can't answer the
        // next test's watch.
        ToolsTestSupport.closeScreens();
        DeviceTestSupport.release(watch);
    }

    @Test
    public void cardFromTheFormIsShownAsMineAndSentToTheWatch() throws Exception {
        DeviceTestSupport.logIn("13900001201");
        watch = ToolsTestSupport.placeWatch("WeLoop Neo", DeviceTestSupport.WATCH_NAME);
        DeviceTestSupport.connect(watch);

        final Activity activity = ToolsTestSupport.open(VCardActivity.class);
        // no card yet: make one
        activity.findViewById(R.id.btn_new).performClick();
        // The form appears only after the click has been handled, so the test waits until
        // et_first_name exists; typing earlier would hit a null view.
        DeviceTestSupport.waitFor("the card form", () -> activity.findViewById(R.id.et_first_name) != null);
        ((EditText) activity.findViewById(R.id.et_first_name)).setText("Ann");
        ((EditText) activity.findViewById(R.id.et_phone)).setText("13900001201");
        ((EditText) activity.findViewById(R.id.et_email)).setText("ann@example.org");
        ((EditText) activity.findViewById(R.id.et_company)).setText("Acme");
        activity.findViewById(R.id.btn_build).performClick();

        // under "my card"
        DeviceTestSupport.waitFor("my card", () -> activity.getFragmentManager()
                .findFragmentById(R.id.fragment_container) instanceof MyVCardFragment);
        assertEquals("Ann", ((TextView) activity.findViewById(R.id.text_card_name)).getText().toString());
        assertEquals("13900001201", ((TextView) activity.findViewById(R.id.text_card_phone)
                .findViewById(R.id.text_content)).getText().toString());
        // The organization is not shown on screen, so reading it from the account's stored vCard
        // proves the form's company reached the saved card.
        VCard saved = Ezvcard.parse(UserManager.getInstance().getVCardGroup().getVcard()).first();
        assertEquals("Acme", saved.getOrganization().getValues().get(0));

        // to the watch
        activity.findViewById(R.id.btn_save_to_watch).performClick();
        final WatchFiles files = WatchFiles.install(watch);
        // file() stays null until the watch has received the card file, so this waits out the
        // transfer.
        DeviceTestSupport.waitFor("the card on the watch", () -> files.file(WatchFiles.FILE_MY_CARD) != null);
        // Waiting for the send button to be enabled again keeps the test from ending, and tearDown
        // from releasing the watch, while sending is still under way.
        DeviceTestSupport.waitFor("sending done", () -> activity.findViewById(R.id.btn_save_to_watch).isEnabled());
        VCard onWatch = Ezvcard.parse(readQrModules(files.file(WatchFiles.FILE_MY_CARD))).first();
        assertNotNull(onWatch);
        assertEquals("Ann", onWatch.getStructuredName().getGiven());
        assertEquals("13900001201", onWatch.getTelephoneNumbers().get(0).getText());
        assertEquals("ann@example.org", onWatch.getEmails().get(0).getValue());
    }

    /**
     * Reads the text of the code the watch was sent: width, height, CRC and 30 spare bytes, then
     * one bit per module, rows first, a set bit for a light module.
     */
    private static String readQrModules(byte[] file) throws Exception {
        // Width and height are masked with 0xFF so sizes above 127 don't turn negative as signed
        // bytes.
        int width = file[0] & 0xFF;
        int height = file[1] & 0xFF;
        // Each row is rounded up to whole bytes; a 25-module row takes (25 + 7) >> 3 = 4 bytes.
        int bytesPerLine = (width + 7) >> 3;
        // 34 is the header: two size bytes, the CRC and the 30 spare bytes. A 25x25 code needs at
        // least 34 + 4 * 25 = 134 bytes.
        assertTrue("modules in the file", file.length >= 34 + bytesPerLine * height);
        int scale = 4;
        // Each module becomes 4x4 pixels, with a 4-module quiet zone on every side; 25 modules
        // give 25 * 4 + 2 * 16 = 132 pixels across.
        int margin = 4 * scale;
        int w = width * scale + 2 * margin;
        int h = height * scale + 2 * margin;
        int[] pixels = new int[w * h];
        // The picture starts all white, so the margin and the light modules need no drawing.
        java.util.Arrays.fill(pixels, 0xFFFFFFFF);
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                // Module col sits in byte col >> 3 of its row, at bit col & 7 counted from the
                // least significant; column 10 is bit 2 of the row's second byte.
                boolean light = (file[34 + row * bytesPerLine + (col >> 3)] & (1 << (col & 7))) != 0;
                // A set bit means a light module, so only clear bits are painted black.
                if (!light) {
                    for (int dy = 0; dy < scale; dy++) {
                        for (int dx = 0; dx < scale; dx++) {
                            pixels[(margin + row * scale + dy) * w + margin + col * scale + dx] = 0xFF000000;
                        }
                    }
                }
            }
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // PURE_BARCODE tells the reader the picture is an unrotated code with its quiet zone,
        // which the drawing above guarantees; CHARACTER_SET makes it read the text bytes as UTF-8.
        hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), hints).getText();
    }
}
