/*
 * Runs one request-and-reply exchange with a mesh device, chosen by id, for each call, and reports
 * the outcome in an OperationResult. Each method opens its own request object, sends a command
 * built by ControlFactory or a literal byte frame, then parses the reply or checks its length and
 * framing. On success it sets data; on failure it sets a message. The request is cancelled in a
 * finally block on every path. When one call sends two messages on the same request, it waits 150
 * ms between them.
 */
package welrerio.meshblelight.mesh;

import com.csr.csrmesh2.DataModelApi;

import java.util.Calendar;
import java.util.UUID;

import welrerio.meshblelight.Common.Logger;
import welrerio.meshblelight.Models.DeviceStateInfoBase;
import welrerio.meshblelight.Models.LedDeviceInfo;
import welrerio.meshblelight.Models.OperationResult;
import welrerio.meshblelight.Models.PIRDeviceStateInfo;
import welrerio.meshblelight.Models.TimerDetailItem;

public class DeviceCommands {
    /**
     * Sends the state query and waits up to 5000 ms (1000 * 5) for the reply. parseDeviceState
     * returning null becomes "Response empty" with no data. An exception prints its stack trace
     * and becomes the message.
     */
    public static OperationResult<DeviceStateInfoBase> getDeviceState(int id) {
        DataRequest request = new DataRequest(id);
        OperationResult<DeviceStateInfoBase> result = new OperationResult<>();
        try {
            byte[] bytes = request.sendAndWaitWithTimeout(ControlFactory.buildQueryStateCommand(), 1000 * 5);
            DeviceStateInfoBase data = ControlFactory.parseDeviceState(bytes);
            if (data == null)
                result.setMessage("Response empty");
            else
                result.setData(data);
        } catch (Exception e) {
            e.printStackTrace();
            result.setMessage(e.getMessage());
            return result;
        } finally {
            // Runs on the early return in the catch too, so the request is released whether the
            // call succeeds or throws.
            request.cancel();
        }
        return result;
    }

    /**
     * Queries one timer slot and accepts only a reply of exactly 6 bytes. Byte 0 holds packed
     * flags. Bytes 1 and 2 hold the time of day, byte 3 the weekday mask, byte 4 the command and
     * byte 5 the enabled value.
     */
    public static OperationResult<TimerDetailItem> getTimerDetail(int id, int timer) {
        DataRequest request = new DataRequest(id);
        OperationResult<TimerDetailItem> result = new OperationResult<>();
        try {
            byte[] msg = ControlFactory.buildQueryTimerCommand(timer);
            byte[] bytes = null;
            // Up to three attempts of 4000 ms each. Exceptions other than an interrupt are
            // swallowed so the next attempt still runs.
            for (int i = 0; i < 3; i++) {
                try {
                    bytes = request.sendAndWaitWithTimeout(msg, 4000);
                    // The 150 ms pause follows each attempt that returns, including a successful
                    // one, before the break; an attempt that throws skips it.
                    Thread.sleep(150);
                    if (bytes != null) break;
                } catch (InterruptedException e) {
                    // An interrupt ends the attempts and is kept for the caller.
                    Thread.currentThread().interrupt();
                    throw e;
                } catch (Exception e) {
                }
            }
            // A missing or wrongly sized reply is reported through setCodeAndMessage(0, "") rather
            // than setMessage. An empty message here comes from this check, not from an exception.
            if (bytes == null || bytes.length != 6) {
                result.setCodeAndMessage(0, "");
                return result;
            }

            TimerDetailItem item = new TimerDetailItem();
            item.unpackFlags(bytes[0]);
            // When the unpacked repeat mode is 2, only the flags are taken from the reply and the
            // other item fields keep their defaults.
            if (item.getRepeatMode() != 2) {
                item.setWeekdayMask(bytes[3]);
                item.setCommand(bytes[4]);
                item.setEnabled(bytes[5]);
                item.setTimeOfDay(bytes[1], bytes[2]);
            }
            result.setData(item);
        } catch (Exception e) {
            result.setMessage(e.getMessage());
            return result;
        } finally {
            request.cancel();
        }
        return result;
    }

    /**
     * Sends two setGroup calls for the device. The first uses model number 21 for modes 3 and 4
     * and 19 for any other mode. The second uses DataModelApi.MODEL_NUMBER. Data is true only if
     * both calls return true.
     */
    public static OperationResult<Boolean> sendSyncCommand(int groupId, int deviceId, int mode) {
        OperationResult<Boolean> result = new OperationResult<>();
        GroupRequest request = new GroupRequest(deviceId);
        try {
            boolean response1, response2;
            if (mode == 3 || mode == 4)
                response1 = request.setGroup(groupId, 21);
            else
                response1 = request.setGroup(groupId, 19);
            if (!response1) {
                result.setMessage("Time out or error");
                return result;
            }
            // Separates the two group assignments on the same request by 150 ms.
            Thread.sleep(150);
            response2 = request.setGroup(groupId, DataModelApi.MODEL_NUMBER);
            if (response2) {
                result.setData(true);
                return result;
            }
        } catch (Exception e) {
            result.setMessage(e.getMessage());
            return result;
        } finally {
            request.cancel();
        }
        // Reached when the second setGroup returns false; a failed first call has already returned
        // with the same message.
        result.setMessage("Time out or error");
        return result;
    }

    /**
     * Sends the same state query as getDeviceState, but with sendAndWait and no explicit timeout,
     * and parses it with parseLedDeviceInfo instead. Exceptions are not printed.
     */
    public static OperationResult<LedDeviceInfo> getLedInfo(int id) {
        DataRequest request = new DataRequest(id);
        OperationResult<LedDeviceInfo> result = new OperationResult<>();
        try {
            byte[] bytes = request.sendAndWait(ControlFactory.buildQueryStateCommand());
            LedDeviceInfo data = ControlFactory.parseLedDeviceInfo(bytes);
            if (data == null)
                result.setMessage("Response empty");
            else
                result.setData(data);
        } catch (Exception e) {
            result.setMessage(e.getMessage());
            return result;
        } finally {
            request.cancel();
        }
        return result;
    }

    /**
     * Reads the current state, then sends the power command with the opposite of the reported
     * power value. Data true means the command was passed to send; no reply to it is checked.
     */
    public static OperationResult<Boolean> togglePower(int id) {
        DataRequest request = new DataRequest(id);
        OperationResult<Boolean> result = new OperationResult<>();
        try {
            byte[] bytes = request.sendAndWait(ControlFactory.buildQueryStateCommand());
            // The pause comes before parsing, so the following send starts at least 150 ms after
            // the query reply arrived.
            Thread.sleep(150);
            DeviceStateInfoBase data = ControlFactory.parseDeviceState(bytes);
            if (data == null) {
                result.setMessage("Response empty");
                return result;
            } else {
                request.send(ControlFactory.buildPowerCommand(!data.isPowerOn()));
                result.setData(true);
            }
        } catch (Exception e) {
            result.setMessage(e.getMessage());
            return result;
        } finally {
            request.cancel();
        }
        return result;
    }

    /**
     * Parses only a reply of exactly 6 bytes into a Calendar. A null or differently sized reply
     * gives code 0 with an empty message, as in getTimerDetail.
     */
    public static OperationResult<Calendar> getDeviceTime(int id) {
        DataRequest request = new DataRequest(id);
        OperationResult<Calendar> result = new OperationResult<>();
        try {
            byte[] bytes = request.sendAndWait(ControlFactory.buildQueryTimeCommand());
            if (bytes == null || bytes.length != 6)
                result.setCodeAndMessage(0, "");
            else
                result.setData(ControlFactory.parseDeviceTime(bytes));
        } catch (Exception e) {
            result.setMessage(e.getMessage());
            return result;
        } finally {
            request.cancel();
        }
        return result;
    }

    public static OperationResult<Boolean> resetDevice(int id) {
        OperationResult<Boolean> result = new OperationResult<>();
        UuidLowRequest uuidLowRequest = new UuidLowRequest(id);
        UuidHighRequest uuidHighRequest = new UuidHighRequest(id);
        try {
            // Each half-UUID request signals failure with -1; either half failing stops the reset
            // before anything is sent to the device.
            long low = uuidLowRequest.getUuidLow();
            if (low == -1) {
                result.setMessage("cannot load uuid");
                return result;
            } else {
                Logger.debug("loadResetDevice uuID:" + low);
            }
            long high = uuidHighRequest.getUuidHigh();
            if (high == -1) {
                result.setMessage("cannot load uuid");
                return result;
            } else {
                Logger.debug("loadResetDevice uuID:" + high);
            }
            // The UUID constructor takes the most significant bits first, so the high half is
            // passed before the low half.
            UUID uuid = new UUID(high, low);
            boolean response = new ResetWaiter(id).resetDevice(uuid);
            if (!response) {
                result.setMessage("time out or error");
                return result;
            }
            result.setData(response);
        } catch (Exception e) {
            result.setMessage(e.getMessage());
            return result;
        } finally {
            uuidLowRequest.cancel();
            uuidHighRequest.cancel();
        }
        return result;
    }

    /**
     * Runs two queries on one request. The first reply must be 5 bytes, start with 0xEE and end
     * with 0xFF; it gives sensitivity from byte 3 and the enabled flag from byte 1. The second
     * reply must be 6 bytes, start with 0xEE and end with 0xAA; bytes 1 to 4 fill the remaining
     * fields.
     */
    public static OperationResult<PIRDeviceStateInfo> getPirState(int deviceId) {
        OperationResult<PIRDeviceStateInfo> result = new OperationResult<>();
        DataRequest request = new DataRequest(deviceId);
        PIRDeviceStateInfo state = new PIRDeviceStateInfo();
        try {
            byte[] receive = request.sendAndWait(new byte[]{(byte) 0xEF, (byte) 0x03, (byte) 0x77});
            // A null reply throws at receive.length, and the catch below turns that exception's
            // message into the result message.
            if (receive.length == 5 && receive[0] == (byte) 0xEE && receive[4] == (byte) 0xFF) {
                // Masking with 0xFF reads the byte as unsigned, so 0xC8 becomes 200 instead of
                // -56.
                state.setSensitivity(receive[3] & 0xFF);
                if (receive[1] == (byte) 0x55) {
                    state.setEnabled(true);
                } else if (receive[1] == (byte) 0xAA) {
                    state.setEnabled(false);
                } else {
                    // Sensitivity has already been stored at this point, so an unrecognised flag
                    // byte leaves only the enabled field unset.
                    result.setMessage("Response empty");
                }
            } else {
                result.setMessage("Response empty");
            }

            Thread.sleep(150);
            receive = request.sendAndWait(new byte[]{(byte) 0xEF, (byte) 0x04, (byte) 0x77});
            if (receive.length == 6 && receive[0] == (byte) 0xEE && receive[5] == (byte) 0xAA) {
                state.setBrightness(receive[1] & 0xFF);
                state.setLightThreshold(receive[2] & 0xFF);
                state.setDelayTime(receive[3] & 0xFF);
                state.setHoldTime(receive[4] & 0xFF);
            } else {
                result.setMessage("Response empty");
            }

            // The state is stored whichever checks passed, so the caller can receive both a
            // message and a partly filled state.
            result.setData(state);
        } catch (Exception e) {
            result.setMessage(e.getMessage());
            return result;
        } finally {
            request.cancel();
        }
        return result;
    }

    /**
     * Sends the same first query as getPirState but reads byte 2: 0x55 gives true, 0xAA gives
     * false, and any other value gives "Response empty".
     */
    public static OperationResult<Boolean> getPowerState(int deviceId) {
        OperationResult<Boolean> result = new OperationResult<>();
        DataRequest request = new DataRequest(deviceId);
        try {
            byte[] receive = request.sendAndWait(new byte[]{(byte) 0xEF, (byte) 0x03, (byte) 0x77});
            if (receive.length == 5 && receive[0] == (byte) 0xEE && receive[4] == (byte) 0xFF) {
                if (receive[2] == (byte) 0x55) {
                    result.setData(true);
                } else if (receive[2] == (byte) 0xAA) {
                    result.setData(false);
                } else {
                    result.setMessage("Response empty");
                }
            } else {
                result.setMessage("Response empty");
            }
        } catch (Exception e) {
            result.setMessage(e.getMessage());
            return result;
        } finally {
            request.cancel();
        }
        return result;
    }
}
