/*
 * Plain stand-in of a multifunctional keypad (a device that can't be had here). A keypad is known
 * from its first advertisement on. It takes a lock (by its MAC) only with the wireless
 * key that lock issued for it. When it advertises a successful fingerprint collection, its lock takes
 * the fingerprint. Commands, one byte each: ENTER_DFU_MODE, DELETE_LOCK_INFO (it forgets its lock)
 * and READ_FEATURE; it keeps every command it received.
 */
package com.ttlock.bl.sdk.standin;

import com.ttlock.bl.sdk.device.WirelessKeypad;
import com.ttlock.bl.sdk.mulfunkeypad.callback.AddLockCallback;
import com.ttlock.bl.sdk.mulfunkeypad.model.InitMultifunctionalKeypadResult;
import com.ttlock.bl.sdk.mulfunkeypad.model.MultifunctionalKeypadError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInKeypad {
    public static final byte ENTER_DFU_MODE = 0x01;
    public static final byte DELETE_LOCK_INFO = 0x02;
    public static final byte READ_FEATURE = 0x03;
    private static final Map<String, StandInKeypad> inRange = new HashMap<>();

    private String lockMac;
    private final List<Byte> received = new ArrayList<>();

    public static synchronized void advertised(WirelessKeypad advertisement) {
        StandInKeypad keypad = inRange.computeIfAbsent(advertisement.getAddress(), mac -> new StandInKeypad());
        StandInLock lock = keypad.lockMac == null ? null : StandInLock.get(keypad.lockMac);
        if (lock != null && advertisement.getStatus() == 2 && advertisement.getResult() == 0) {
            lock.fingerprintCollected();
        }
    }

    public static synchronized void addLock(String keypadMac, String lockMac, String adminCode, byte[] wirelessKey,
                                            AddLockCallback callback) {
        StandInKeypad keypad = inRange.get(keypadMac);
        byte[] issued = StandInLock.wirelessKey(lockMac, keypadMac);
        if (keypad == null) {
            callback.onKeypadFail(MultifunctionalKeypadError.KEYPAD_NOT_FOUND);
        } else if (issued == null || !Arrays.equals(issued, wirelessKey)) {
            callback.onKeypadFail(MultifunctionalKeypadError.WIRELESS_KEY_ERROR);
        } else {
            keypad.lockMac = lockMac;
            callback.onAddLockSuccess(new InitMultifunctionalKeypadResult(keypadMac, lockMac));
        }
    }

    public static synchronized void receive(String keypadMac, byte command) {
        StandInKeypad keypad = inRange.get(keypadMac);
        if (keypad != null) {
            keypad.received.add(command);
            if (command == DELETE_LOCK_INFO) {
                keypad.lockMac = null;
            }
        }
    }

    /** The commands the keypad with this MAC received, in order. */
    public static synchronized List<Byte> received(String keypadMac) {
        StandInKeypad keypad = inRange.get(keypadMac);
        return keypad == null ? new ArrayList<>() : new ArrayList<>(keypad.received);
    }

    /** The MAC of the lock the keypad took; null when it has none. */
    public static synchronized String lockMac(String keypadMac) {
        StandInKeypad keypad = inRange.get(keypadMac);
        return keypad == null ? null : keypad.lockMac;
    }
}
