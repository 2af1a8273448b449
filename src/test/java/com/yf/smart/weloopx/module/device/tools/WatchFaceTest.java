package com.yf.smart.weloopx.module.device.tools;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.yf.smart.weloopx.AppTestSupport;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.entry.MainActivity;
import com.yf.smart.weloopx.app.entry.SplashScreenActivity;
import com.yf.smart.weloopx.core.model.WatchfaceManager;
import com.yf.smart.weloopx.core.model.entity.device.MyWatchFaceEntity;
import com.yf.smart.weloopx.device.setting.feature.FeatureType;
import com.yf.smart.weloopx.module.device.DeviceTestSupport;
import com.yf.smart.weloopx.module.device.fragment.BigFeatureFragment;
import com.yf.smart.weloopx.module.device.model.DeviceModel;
import com.yf.smart.weloopx.module.device.module.watchface.activity.MyWatchFaceActivity;
import com.yf.smart.weloopx.module.device.module.watchface.activity.NewWatchFaceActivity;
import com.yf.smart.weloopx.module.device.widget.ChooseWatchFaceView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import standin.server.StandInServer;
import standin.watch.StandInWatch;
import standin.watch.WatchFiles;
import standin.watch.WatchTools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Watch faces: the server's list, a face downloaded into "my watch faces" and installed on the
 * watch, then, after the watch was set to another face, switched back to it from "my watch faces";
 * a B08's slots show the faces it holds; a face file opened with the app from a file manager is
 * added to "my watch faces".
 */
@RunWith(RobolectricTestRunner.class)
public class WatchFaceTest {

    private static final int FACE = 0x0000A001;
    private static final int OTHER_FACE = 0x0000B002;

    private StandInWatch watch;

    @After
    public void tearDown() {
        ToolsTestSupport.closeScreens();
        DeviceTestSupport.release(watch);
    }

    @Test
    public void faceFromTheServerIsKeptInstalledAndSwitchedTo() throws Exception {
        StandInServer server = AppTestSupport.startServer();
        byte[] bin = faceFile(FACE, 700);
        serveFace(server, bin);

        watch = ToolsTestSupport.placeWatch("WELOOPXH3", "WeLoop XH3 A1B2");
        final WatchTools tools = WatchTools.install(watch);
        tools.setFace(0, OTHER_FACE);
        BigFeatureFragment device = DeviceTestSupport.connectFromTab(
                DeviceTestSupport.openDeviceTab(server, "13900001202"), watch, DeviceModel.WELOOPXH3);

        // the server's faces, newest first; download it into "my watch faces"
        final DialogFragment change = downloadFromMarket(device);
        List<MyWatchFaceEntity> mine = WatchfaceManager.getInstance().getMyWatchFaces();
        assertEquals(1, mine.size());
        assertEquals("Blue Sky", mine.get(0).getName());

        // install it on the watch
        change.getDialog().findViewById(R.id.sync).performClick();
        DeviceTestSupport.waitFor("the face on the watch", () -> tools.face(0) == FACE);
        // the app shows the result (sync turns into a close button) before the watch is taken away
        final View sent = change.getDialog().findViewById(R.id.sync);
        DeviceTestSupport.waitFor("the send's result shown", sent::isEnabled);
        assertArrayEquals(bin, WatchFiles.install(watch).file(WatchFiles.FILE_WATCH_FACE_1));

        // the watch is set to another face; switch back to this one from "my watch faces"
        tools.setFace(0, OTHER_FACE);
        final View switchButton = openFromMyFaces().getDialog().findViewById(R.id.sync);
        switchButton.performClick();
        DeviceTestSupport.waitFor("switched to the face", () -> tools.face(0) == FACE);
        DeviceTestSupport.waitFor("the switch's result shown", switchButton::isEnabled);
        assertEquals(2, WatchFiles.install(watch).count(WatchFiles.FILE_WATCH_FACE_1));
    }

    /** A B08's slots, on the dialog that installs a face from "my watch faces", show the faces it holds. */
    @Test
    public void b08SlotsShowThePicturesOfTheFacesOnTheWatch() throws Exception {
        StandInServer server = AppTestSupport.startServer();
        serveFace(server, faceFile(FACE, 700));
        watch = ToolsTestSupport.placeWatch("WN08B08", "WeLoop B08 A1B2");
        WatchTools.install(watch).setFace(0, FACE);
        BigFeatureFragment device = DeviceTestSupport.connectFromTab(
                DeviceTestSupport.openDeviceTab(server, "13900001204"), watch, DeviceModel.WN08B08);
        downloadFromMarket(device);

        DialogFragment sync = openFromMyFaces();
        final ImageView slot = ((ChooseWatchFaceView) sync.getDialog().findViewById(R.id.watchface_1)).getImgWatchFace();
        DeviceTestSupport.waitFor("the face's picture in its slot", () -> slot.getDrawable() != null);
    }

    @Test
    public void faceFileOpenedWithTheAppGoesToMyFaces() throws Exception {
        DeviceTestSupport.logIn("13900001203");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a face as it is shared: a 256-byte header (magic, picture and face lengths less one, id,
        // author and name), the picture and the face file
        byte[] png = {(byte) 0x89, 'P', 'N', 'G'};
        byte[] bin = faceFile(FACE, 300);
        ByteBuffer shared = ByteBuffer.allocate(256 + png.length + bin.length).order(ByteOrder.LITTLE_ENDIAN);
        shared.putInt(0x58483330).putInt(png.length - 1).putInt(bin.length - 1).putInt(FACE);
        shared.put(Arrays.copyOf("Ann".getBytes(StandardCharsets.UTF_16LE), 64));
        shared.put(Arrays.copyOf("Blue Sky".getBytes(StandardCharsets.UTF_16LE), 64));
        shared.position(256);
        shared.put(png).put(bin);
        File file = new File(app.getCacheDir(), "blue_sky.bin");
        Files.write(file.toPath(), shared.array());

        // a file manager opens it with the app that takes it, which starts as from the launcher
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/octet-stream");
        ResolveInfo taker = app.getPackageManager().resolveActivity(view, 0);
        assertEquals(SplashScreenActivity.class.getName(), taker.activityInfo.name);
        AppTestSupport.follow(AppTestSupport.open(view.setClassName(app, taker.activityInfo.name)), MainActivity.class);
        DeviceTestSupport.waitFor("the face in my faces", () -> WatchfaceManager.getInstance().getMyWatchFaces().size() == 1);
        assertEquals("Blue Sky", WatchfaceManager.getInstance().getMyWatchFaces().get(0).getName());
    }

    /** The server holds the face: its file, its picture, and its name, author and class. */
    private static void serveFace(StandInServer server, byte[] bin) throws Exception {
        File faces = new File(server.getFilesDir(), "watchfaces");
        faces.mkdirs();
        Files.write(new File(faces, "0000a001.bin").toPath(), bin);
        Files.write(new File(faces, "0000a001.png").toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        Files.write(new File(faces, "0000a001.txt").toPath(), "Blue Sky\nAnn\n00\n".getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Opens the server's one face in the market, once the watch's faces are read, and downloads it
     * into "my watch faces"; returns its dialog.
     */
    private static DialogFragment downloadFromMarket(BigFeatureFragment device) throws Exception {
        final Activity market = DeviceTestSupport.openFeature(device, FeatureType.watchface, NewWatchFaceActivity.class);
        final GridView grid = ((PullToRefreshGridView) market.findViewById(R.id.pull_grid)).getRefreshableView();
        DeviceTestSupport.waitFor("the list from the server", () -> grid.getChildCount() == 1);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        final DialogFragment change = (DialogFragment) waitForFragment(market, "cwf");
        final View dialog = change.getDialog().findViewById(R.id.change);
        DeviceTestSupport.waitFor("the watch's faces read", () -> dialog.getVisibility() == View.VISIBLE);
        assertEquals("Blue Sky", ((TextView) change.getDialog().findViewById(R.id.name)).getText().toString());

        change.getDialog().findViewById(R.id.imgDownload).performClick();
        final TextView info = (TextView) change.getDialog().findViewById(R.id.txtDownloadInfo);
        DeviceTestSupport.waitFor("downloaded", () -> market.getString(R.string.download_succes).contentEquals(info.getText()));
        return change;
    }

    /** Opens "my watch faces" and its one face's install dialog, once the watch's faces are read. */
    private static DialogFragment openFromMyFaces() throws Exception {
        final Activity myFaces = ToolsTestSupport.open(MyWatchFaceActivity.class);
        final GridView myGrid = (GridView) myFaces.findViewById(R.id.grid_watchface);
        DeviceTestSupport.waitFor("my faces listed", () -> myGrid.getChildCount() == 1);
        Fragment page = myFaces.getFragmentManager().getFragments().get(0);
        myGrid.performItemClick(myGrid.getChildAt(0), 0, 0);
        final DialogFragment sync = (DialogFragment) waitForChildFragment(page);
        DeviceTestSupport.waitFor("the sync dialog ready",
                () -> sync.getDialog().findViewById(R.id.change).getVisibility() == View.VISIBLE);
        return sync;
    }

    /**
     * A face file: its id in the first word, then a 16-byte header (two words, the length of the
     * data and its CRC-16) and the data.
     */
    private static byte[] faceFile(int id, int dataLength) {
        byte[] data = new byte[dataLength];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 7);
        }
        ByteBuffer b = ByteBuffer.allocate(16 + data.length).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(id);
        b.putInt(0);
        b.putInt(data.length);
        b.putShort(com.yf.lib.bluetooth.transaction2.PacketUtil.crc16(data, data.length, 0xFFFF));
        b.putShort((short) 0);
        b.put(data);
        return b.array();
    }

    private static Fragment waitForFragment(final Activity activity, final String tag) throws Exception {
        DeviceTestSupport.waitFor("dialog " + tag, () -> activity.getFragmentManager().findFragmentByTag(tag) != null
                || findInChildren(activity, tag) != null);
        Fragment f = activity.getFragmentManager().findFragmentByTag(tag);
        return f != null ? f : findInChildren(activity, tag);
    }

    private static Fragment findInChildren(Activity activity, String tag) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            Fragment child = f.getChildFragmentManager().findFragmentByTag(tag);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    private static Fragment waitForChildFragment(final Fragment parent) throws Exception {
        DeviceTestSupport.waitFor("a dialog over my faces", () -> !parent.getChildFragmentManager().getFragments().isEmpty());
        return parent.getChildFragmentManager().getFragments().get(0);
    }
}
