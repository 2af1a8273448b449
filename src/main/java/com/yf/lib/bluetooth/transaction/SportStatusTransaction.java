/*
 * Persistent handler for command 100. It parses a sport status packet into a RidingParam, lets the
 * subclass fill a SportData from it, then replies with an 11-byte packet built from those values.
 * Validation requires the third byte to equal the length left after the three-byte header.
 * handleResponse also needs at least 10 bytes: a progress byte at offset 3, a 4-byte start time
 * and a 2-byte distance.
 */
package com.yf.lib.bluetooth.transaction;

import com.yf.lib.bluetooth.command.CommandType;
import com.yf.lib.bluetooth.model.SportType;
import com.yf.lib.bluetooth.param.RidingParam;
import com.yf.lib.bluetooth.params.SportData;
import com.yf.lib.log.Logger;
import com.yf.lib.time.BytesUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Get current sport status.
 */
public abstract class SportStatusTransaction extends ValidatingTransaction {

    private final SportData sportData = new SportData();
    private SportType sportStatus;


    /**
     * Three header bytes, four single bytes and two shorts fill exactly these 11 bytes. The buffer
     * is reused for every reply.
     */
    private final ByteBuffer mRespondBuffer = ByteBuffer.allocate(11).order((ByteOrder.LITTLE_ENDIAN));


    public SportType getSportStatus() {
        return sportStatus;
    }

    public SportStatusTransaction() {
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    @Override
    public boolean isValid(byte[] value) {
        // For example, a 10-byte packet must carry 7 in its third byte.
        return null != value && value.length >= 3 && (value[2] == value.length - 3);
    }

    @Override
    public void handleResponse(byte[] value, Object... obj) {
        Logger.info("SportStatusTransaction", "received " + BytesUtil.toHex(value));
        // Offsets 3 through 9 are read below, so shorter packets are logged and left uncompleted.
        if (value.length < 10) {
            Logger.debug("SportStatusTransaction", "error data");
            return;
        }
        final ByteBuffer data =
                ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN);
        final RidingParam ridingParam = new RidingParam();
        data.position(3);
        final int sportProgress = data.get() & 0xFF;
        // sport time
        final long startTime = data.getInt() & 0xFFFFFFFFL;
        ridingParam.setStartTime(startTime);

        // low nibble: riding or ended
        if (0x01 == (sportProgress & 0x0F)) {
            ridingParam.setBtCmd(CommandType.onRiding);
        } else {
            ridingParam.setBtCmd(CommandType.onEndRiding);
        }

        // The high nibble selects the sport: 0 is ride, anything else is run. For example,
        // progress 0x11 is a run in progress.
        int sportTyp = ((sportProgress >> 4) & 0x0F);
        if (sportTyp == 0) {// ride
            ridingParam.setType(SportType.ride);
            // The raw ride distance is scaled by 100 and the run distance by 10; raw 25 gives 2500
            // or 250.
            ridingParam.setDistance(data.getShort() * 100);
        } else {// run
            ridingParam.setType(SportType.run);
            ridingParam.setDistance((int) (data.getShort() * 10));
        }
        sportStatus = ridingParam.getType();

        // now fill sport params
        fillSportData(ridingParam, sportData);

        // Rewinding writes each reply from index 0 over the previous one.
        mRespondBuffer.rewind();
        mRespondBuffer.order(ByteOrder.LITTLE_ENDIAN);
        mRespondBuffer.put((byte) 0xA5).put((byte) 0x64).put((byte) 8);
        // Each cast keeps only the low 8 bits of the value.
        mRespondBuffer.put((byte) sportData.getAltitude());
        mRespondBuffer.put((byte) sportData.getSteps());
        mRespondBuffer.put((byte) sportData.getDistance());
        mRespondBuffer.put((byte) sportData.getCalories());
        // Speed is scaled by 36 and truncated; for example, 2.5 gives 90.
        mRespondBuffer.putShort((short) (int)(sportData.getSpeed()*36.0f));
        // GPS distance is rounded to hundreds for rides and to tens for runs; 1250 m gives 13 for
        // a ride and 125 for a run.
        if(ridingParam.getType() == SportType.ride)
            mRespondBuffer.putShort((short) (( sportData.getGpsDistanceInMeter() + 50 )/ 100));
        else
            mRespondBuffer.putShort((short) (( sportData.getGpsDistanceInMeter() + 5) / 10));

        sendPacket(mRespondBuffer.array());
        Logger.debug("SportStatusTransaction", "response "+BytesUtil.toHex(mRespondBuffer.array()));

        complete();
    }

    public abstract void fillSportData(RidingParam ridingParam, SportData sportData);

    @Override
    public int[] getCommandCodes() {
        return new int[]{100};
    }
}
