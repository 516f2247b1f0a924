/*
 * Plain stand-in of an electric meter (a device that can't be had here), connected once it
 * advertised. It answers each command sent to it. Command framing:
 *   0x01                      get a random key: answers 0x01 and 4 random bytes;
 *   0x02, key (4 bytes), text carry out what the UTF-8 text says ("USAGE;name=value;..."), signed with
 *                             the last random key: answers 0x02 0x00, or 0x02 0x01 for any other key.
 */
package com.ttlock.bl.sdk.standin;

import com.ttlock.bl.sdk.electricmeter.model.ElectricMeter;
import com.ttlock.bl.sdk.entity.FirmwareInfo;

import java.security.SecureRandom;
import java.util.Arrays;

public class StandInMeter {
    public static final byte GET_RANDOM_KEY = 0x01;
    public static final byte EXECUTE = 0x02;
    private static final SecureRandom random = new SecureRandom();
    private final ElectricMeter advertised;
    private byte[] randomKey;

    public StandInMeter(ElectricMeter advertised) {
        this.advertised = advertised;
    }

    public String getMac() {
        return advertised.getAddress();
    }

    /** The model is the advertised name up to its first underscore. */
    public FirmwareInfo getFirmwareInfo() {
        String name = advertised.getName() == null ? "" : advertised.getName();
        return new FirmwareInfo(name.split("_")[0], "1.0", "1.0.0");
    }

    public synchronized byte[] answer(byte[] command) {
        if (command.length == 1 && command[0] == GET_RANDOM_KEY) {
            randomKey = new byte[4];
            random.nextBytes(randomKey);
            byte[] answer = new byte[5];
            answer[0] = GET_RANDOM_KEY;
            System.arraycopy(randomKey, 0, answer, 1, 4);
            return answer;
        }
        boolean signed = command.length >= 5 && command[0] == EXECUTE && randomKey != null
                && Arrays.equals(randomKey, Arrays.copyOfRange(command, 1, 5));
        return new byte[] {EXECUTE, (byte) (signed ? 0 : 1)};
    }
}
