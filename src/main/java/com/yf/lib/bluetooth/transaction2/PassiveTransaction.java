/*
 * Handles packets the device sends on its own, such as music, call, camera, SOS, riding and status
 * events, and plain acknowledgements. Each factory builds an anonymous subclass bound to one
 * command code and expected size. onReceiveCmd2 checks the header, lets handleData decode the body
 * into a result, and hands that result to the Callback2. Most kinds are acknowledged with an empty
 * command before decoding. Riding info instead answers after the callback, with a reply built from
 * its SportData target.
 */
package com.yf.lib.bluetooth.transaction2;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.yf.lib.bluetooth.command.CommandType;
import com.yf.lib.bluetooth.command.TaskResult;
import com.yf.lib.bluetooth.params.SportData;
import com.yf.lib.bluetooth.model.CallAction;
import com.yf.lib.bluetooth.model.CameraAction;
import com.yf.lib.bluetooth.model.MusicAction;
import com.yf.lib.bluetooth.model.OnOff;
import com.yf.lib.bluetooth.model.SportType;
import com.yf.lib.bluetooth.param.PairParam;
import com.yf.lib.bluetooth.param.RidingParam;
import com.yf.lib.log.Logger;
import com.yf.lib.time.BytesUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@SuppressWarnings("all")
public abstract class PassiveTransaction extends CmdOnlyTransaction {
	/**
	 * Receives the transaction itself, so a listener can reach getTarget(), and the decoded
	 * result, which may be an enum, a param object or an Integer.
	 */
	public interface Callback2 {
		void onCallback(PassiveTransaction transaction, Object result);
	}

	private final int cmd;
	private final int receiveSize;
	private final Callback2 callback;
	/**
	 * State shared by decoding, the callback and buildReply. Only the riding-info factory supplies
	 * one (a SportData); the rest leave it null.
	 */
	private final TaskResult device;

	@SuppressWarnings("ConstantConditions") private PassiveTransaction(int cmd, int receiveSize, @NonNull Callback2 callback) {
		this(cmd, receiveSize, null, callback);
	}

	@SuppressWarnings("ConstantConditions")
	private PassiveTransaction(int cmd, int receiveSize, TaskResult device, @NonNull Callback2 callback) {
		this.cmd = cmd;
		this.receiveSize = receiveSize;
		this.callback = callback;
		this.device = device;
		setName("PassiveTransaction_" + cmd);
	}

	public TaskResult getTarget() {
		return device;
	}

	/**
	 * Acknowledge-only kinds like this one decode nothing. Because needsResponse stays false,
	 * receiving the packet alone triggers an empty reply on the same command.
	 */
	public static PassiveTransaction createAck3(@NonNull Callback2 callback) {
		return new PassiveTransaction(0x03, 0x02, callback) {
			@Override
			protected void handleData(@NonNull byte[] value) {
				// ignore data content
			}
		};
	}

	public static PassiveTransaction createRunningStatus(@NonNull Callback2 callback) {
		return new PassiveTransaction(0x05, 0x03, callback) {
			@Override
			protected void handleData(@NonNull byte[] value) {
				// Byte 2 is read as a signed byte: 0 starts, 1 continues, and every other value,
				// negatives included, ends the run.
				switch (value[2]) {
					case 0:
						setResult(CommandType.onBeginRunning);
						break;
					case 1:
						setResult(CommandType.onRunning);
						break;
					default:
						setResult(CommandType.onEndRunning);
						break;
				}
			}
		};
	}

	public static PassiveTransaction createRidingInfo(@NonNull Callback2 callback) {
		return new PassiveTransaction(0x06, 0x0a, new SportData(), callback) {
			// Reused for every reply, so each buildReply call overwrites the array returned by the
			// previous one.
			private final ByteBuffer outBuffer = ByteBuffer.allocate(0x0a).order(ByteOrder.LITTLE_ENDIAN);

			@Override
			protected void handleData(@NonNull byte[] value) {
				RidingParam param = new RidingParam();
				ByteBuffer buffer = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN);
				((Buffer) buffer).position(0x02);
				int flag1 = buffer.get() & 0xff;
				param.setStartTime(buffer.getInt() & 0xffffffffL);
				// The high nibble of the flag picks the sport and the distance scale: 0 means ride
				// with the raw value times 100, anything else means run with times 10. For
				// example, flag 0x11 with distance 25 gives run, 250, onRiding.
				if ((flag1 >> 4 & 0x0f) == 0) {
					param.setType(SportType.ride);
					param.setDistance(buffer.getShort() * 100);
				} else {
					param.setType(SportType.run);
					param.setDistance(buffer.getShort() * 10);
				}
				switch (flag1 & 0x0f) {
					case 0:
						param.setBtCmd(CommandType.onBeginRiding);
						break;
					case 1:
						param.setBtCmd(CommandType.onRiding);
						break;
					default:
						param.setBtCmd(CommandType.onEndRiding);
						break;
				}
				((SportData) getTarget()).setExerciseType(param.getType());
				setResult(param);
			}

			@Nullable @Override
			protected byte[] buildReply() {
				SportData target = (SportData) getTarget();

				//发送给设备的数据包
				((Buffer) outBuffer).position(0);

				outBuffer.put((byte) target.getAltitude());//altitude
				outBuffer.put((byte) target.getSteps());//steps
				outBuffer.put((byte) target.getDistance());//distance
				outBuffer.put((byte) 0);//padding
				// Speed times 36, truncated to a short; for example, 2.5 becomes 90.
				float spd = target.getSpeed() * 36.0f;
				outBuffer.putShort((short) spd);//spd
				// Rounds GPS distance to the nearest 100 m for rides or 10 m for runs; for
				// example, a 1250 m ride sends 13.
				if (target.getExerciseType() == SportType.ride) {
					outBuffer.putShort((short) ((target.getGpsDistanceInMeter() + 50) / 100));
				} else {
					outBuffer.putShort((short) ((target.getGpsDistanceInMeter() + 5) / 10));
				}
				outBuffer.put(target.getStatus());
				// Nine bytes are written each time, so the tenth is never set and keeps its
				// initial zero.
				return outBuffer.array();
			}

			@Override
			protected boolean needsResponse() {
				return true;
			}
		};
	}

	public static PassiveTransaction createAck4(@NonNull Callback2 callback) {
		return new PassiveTransaction(0x04, 0x02, callback) {
			@Override
			protected void handleData(@NonNull byte[] value) {
				// ignore data content
			}
		};
	}

	public static PassiveTransaction createAck9(@NonNull Callback2 callback) {
		return new PassiveTransaction(0x09, 0x02, callback) {
			@Override
			protected void handleData(@NonNull byte[] value) {
				// ignore data content
			}
		};
	}

	public static PassiveTransaction createCameraControl(@NonNull Callback2 callback) {
		return new PassiveTransaction(0x01, 0x03, callback) {
			@Override
			protected void handleData(@NonNull byte[] value) {
				// Bit 0 marks a mode change, bit 1 video, bit 2 take picture or record, and bit 3
				// is the on/off flag carried with every action. For example, 0x06 gives
				// startRecord with off, and 0x00 gives switchFlash.
				int bits = value[2] & 0xff;
				boolean modeSet = (bits & 0x01) == 0x01;
				boolean isVideoMode = ((bits >> 1) & 0x01) == 0x01;
				boolean isTakePicture = ((bits >> 2) & 0x01) == 0x01;
				OnOff acValue = ((bits >> 3) & 0x01) == 0x01 ? OnOff.on : OnOff.off;

				if (modeSet) {
					setResult(new PairParam(
							isVideoMode ? CameraAction.toVideoMode : CameraAction.toPictureMode,
							acValue));
				} else if (isVideoMode) {
					setResult(new PairParam(
							isTakePicture ? CameraAction.startRecord : CameraAction.stopRecord,
							acValue));
				} else if (isTakePicture) {
					setResult(new PairParam(
							CameraAction.takePicture,
							acValue));
				} else {
					setResult(new PairParam(
							CameraAction.switchFlash,
							acValue));
				}
			}
		};
	}

	public static PassiveTransaction createMusicControl(@NonNull Callback2 callback) {
		return new PassiveTransaction(0x00, 0x03, callback) {
			@Override
			protected void handleData(@NonNull byte[] value) {
				switch (value[2]) {
					case 0x00:
						setResult(MusicAction.requestInfo);
						break;
					case 0x01:
						setResult(MusicAction.playOrPause);
						break;
					case 0x02:
						setResult(MusicAction.next);
						break;
					case 0x03:
						setResult(MusicAction.previous);
						break;
					// Unknown codes are logged and treated as a request for info rather than
					// dropped.
					default:
						Logger.error("PassiveTransaction", "Unknown music operation code " + value[2]);
						setResult(MusicAction.requestInfo);
						break;
				}
			}
		};
	}

	public static PassiveTransaction createPhoneControl(@NonNull Callback2 callback) {
		return new PassiveTransaction(0x02, 0x03, callback) {
			@Override
			protected void handleData(@NonNull byte[] value) {
				switch (value[2]) {
					case 0:
						setResult(CallAction.number);
						break;
					case 1:
						setResult(CallAction.accept);
						break;
					case 2:
						setResult(CallAction.reject);
						break;
					// Unknown codes are logged and fall back to reject.
					default:
						Logger.error("PassiveTransaction", "Unknown phone operation code " + value[2]);
						setResult(CallAction.reject);
						break;
				}
			}
		};
	}

	public static PassiveTransaction createAck10(@NonNull Callback2 callback) {
		return new PassiveTransaction(0x0a, 0x03, callback) {
			@Override
			protected void handleData(@NonNull byte[] value) {
				// ignore data content
			}
		};
	}

	public static PassiveTransaction createAck11(@NonNull Callback2 callback) {
		return new PassiveTransaction(0x0b, 0x02, callback) {
			@Override
			protected void handleData(@NonNull byte[] value) {
				// ignore data content
			}
		};
	}

	public static PassiveTransaction createSosControl(@NonNull Callback2 callback) {
		return new PassiveTransaction(0x10, 0x04, callback) {
			@Override
			protected void handleData(@NonNull byte[] value) {
				switch (value[0x02]) {
					case 0:
						setResult(CommandType.getSOS);
						break;
					case 1:
						setResult(CommandType.runOrPause);
						break;
					// Other codes call no setResult, so the callback receives whatever getResult
					// already holds.
					default:
						break;
				}
			}
		};
	}

	public static PassiveTransaction createTaillightStatus(@NonNull Callback2 callback) {
		return new PassiveTransaction(0x14, 0x05, callback) {
			@Override
			protected void handleData(@NonNull byte[] value) {
				Logger.warn("PassiveTransaction", "Taillight state change.value =  " + Logger.bytesToString(value));
				// Byte 2 is passed as a signed int, so 0xFF arrives as -1.
				setResult((int) value[0x02]);
			}
		};
	}

	public static PassiveTransaction createChargingStatus(@NonNull Callback2 callback) {
		return new PassiveTransaction(0x15, 0x01, callback) {
			@Override
			protected void handleData(@NonNull byte[] value) {
				Logger.warn("PassiveTransaction", "Charging state change. value =  " + Logger.bytesToString(value));
				setResult((int) value[0x02]);
			}
		};
	}

	public static PassiveTransaction createAck13(@NonNull Callback2 callback) {
		return new PassiveTransaction(0x0d, 0x02, callback) {
			@Override
			protected void handleData(@NonNull byte[] value) {
				// ignore data content
			}
		};
	}

	@SuppressWarnings("EmptyMethod") @Override final void onStart2() {
		// passive transaction never starts itself
	}

	/**
	 * Returning true defers the acknowledgement until after the callback and sends buildReply's
	 * bytes instead of an empty command.
	 */
	@SuppressWarnings("unused") protected boolean needsResponse() {
		return false;
	}

	/**
	 * Consulted only when needsResponse is true; returning null falls back to an empty command.
	 */
	@Nullable protected byte[] buildReply() {
		return null;
	}

	protected abstract void handleData(@NonNull byte[] value);

	@Override final void onReceiveCmd2(@NonNull byte[] value) {
		if (matchesHeader(value, cmd, receiveSize)) {
			// With no response needed, the empty ack goes out before decoding. Otherwise decoding
			// and the callback come first, so the reply can reflect what they stored on the
			// target.
			boolean needResponse = needsResponse();
			if (!needResponse) {
				sendEmptyCommand(cmd);
			}
			handleData(value);
			callback.onCallback(this, getResult());
			if (needResponse) {
				byte[] reply = buildReply();
				if (reply != null) {
					sendCommand(cmd, reply);
				} else {
					sendEmptyCommand(cmd);
				}
			}
		} else {
			// A mismatched header is only logged: no ack is sent and the callback is not called.
			Logger.error("PassiveTransaction", "Error: " + TransactionResult.errorDataFormat + " cmd=" + cmd + ", correctReceiveSize=" + receiveSize + ", " + BytesUtil.toHex(value));
		}
	}

	/**
	 * The single command code this instance listens for.
	 */
	@Override int[] getCmdCodes() {
		return new int[]{cmd};
	}
}
