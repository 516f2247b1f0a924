/*
 * Plain stand-in of a smart lock (a device that can't be had here). A lock is known from its first
 * advertisement on; each advertisement gives its battery level. It keeps what the calls set: its
 * keys (issued when it is initialised, cleared when it is reset), locked or unlocked, passcodes
 * with their periods, its clock, the remote-unlock switch and an operation log. For multifunctional
 * keypads it issues each keypad a wireless key, and in card or fingerprint adding mode takes the card
 * its advertisement announces, or the fingerprint its keypad collected, under a number of its own
 * for fingerprints; then it reports that number and keeps its validity period.
 */
package com.ttlock.bl.sdk.standin;

import com.ttlock.bl.sdk.api.ExtendedBluetoothDevice;
import com.ttlock.bl.sdk.callback.LockCallback;
import com.ttlock.bl.sdk.entity.ControlLockResult;
import com.ttlock.bl.sdk.entity.DeviceInfo;
import com.ttlock.bl.sdk.entity.LockData;
import com.ttlock.bl.sdk.entity.LockError;
import com.ttlock.bl.sdk.entity.ValidityInfo;
import com.ttlock.bl.sdk.util.DigitUtil;
import com.ttlock.bl.sdk.util.EncryptionUtil;
import com.ttlock.bl.sdk.util.GsonUtil;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInLock {
    /** Control actions, as TTLockClient.controlLock takes them. */
    public static final int UNLOCK = 3;
    public static final int LOCK = 6;
    /** Adding modes. */
    public static final String CARD = "card";
    public static final String FINGERPRINT = "fingerprint";
    private static final Map<String, StandInLock> inRange = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    private final String mac;
    private String name;
    private int battery;
    private String adminCode;
    private String lockKey;
    private boolean locked = true;
    private long clockOffset;
    private boolean remoteUnlockSwitch;
    private final Map<String, long[]> passcodes = new LinkedHashMap<>();
    private final List<Map<String, Object>> log = new ArrayList<>();
    private int logUploaded;
    private final Map<String, byte[]> wirelessKeys = new HashMap<>();
    private String addingMode;
    private Long added;
    private final Map<String, long[]> keypadCredentials = new HashMap<>();
    private long nextFingerprint = 1;

    private StandInLock(String mac) {
        this.mac = mac;
    }

    /** The lock behind an advertisement. */
    public static synchronized StandInLock advertised(ExtendedBluetoothDevice device) {
        StandInLock lock = inRange.computeIfAbsent(device.getAddress(), StandInLock::new);
        lock.name = device.getName();
        lock.battery = device.getBatteryCapacity();
        if (device.isCardAdded() && CARD.equals(lock.addingMode)) {
            lock.added = device.getAddedCardNumber();
        }
        return lock;
    }

    /**
     * The lock that lockData and mac (null: lockData's own) name; null, after telling the callback
     * why, when lockData can't be read or the lock is unknown, or has keys other than lockData's.
     */
    public static synchronized StandInLock find(String lockData, String mac, LockCallback callback) {
        LockData data = EncryptionUtil.parseLockData(lockData);
        StandInLock lock = data == null ? null : inRange.get(data.lockMac);
        LockError error = null;
        if (data == null) {
            error = LockError.DATA_FORMAT_ERROR;
        } else if (mac != null && !mac.equals(data.lockMac)) {
            error = LockError.LOCK_MAC_MISMATCH;
        } else if (lock == null) {
            error = LockError.LOCK_NOT_FOUND;
        } else if (lock.lockKey == null || !lock.lockKey.equals(data.lockKey)
                || !lock.adminCode.equals(DigitUtil.decodeLockData(data.adminPwd))) {
            error = LockError.LOCK_IS_RESET;
        }
        if (error != null) {
            callback.onFail(error);
            return null;
        }
        return lock;
    }

    /** Initialises the lock: new keys, and the lockData that carries them. */
    public synchronized String bind() {
        adminCode = String.valueOf(1000000 + random.nextInt(9000000));
        byte[] key = new byte[16];
        random.nextBytes(key);
        lockKey = DigitUtil.byteArrayToUpperHexString(key);
        record("initLock", null);
        return lockData();
    }

    public synchronized String lockData() {
        LockData data = new LockData();
        data.lockMac = mac;
        data.lockName = name;
        data.adminPwd = DigitUtil.byteArrayToUpperHexString(adminCode.getBytes(StandardCharsets.US_ASCII));
        data.lockKey = lockKey;
        data.remoteUnlockSwitch = remoteUnlockSwitch;
        return EncryptionUtil.encodeLockData(data);
    }

    public synchronized long time() {
        return System.currentTimeMillis() + clockOffset;
    }

    protected synchronized void record(String recordType, String passcode) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("recordType", recordType);
        if (passcode != null) {
            entry.put("keyboardPwd", passcode);
        }
        entry.put("operateDate", time());
        entry.put("electricQuantity", battery);
        log.add(entry);
    }

    public synchronized ControlLockResult control(int action) {
        locked = action == LOCK;
        record(locked ? "lock" : "unlock", null);
        return new ControlLockResult(action, battery, time());
    }

    /** 0 locked, 1 unlocked. */
    public synchronized int status() {
        return locked ? 0 : 1;
    }

    public synchronized void setTime(long timestamp) {
        clockOffset = timestamp - System.currentTimeMillis();
        record("setLockTime", null);
    }

    public synchronized LockError addPasscode(String passcode, long startDate, long endDate) {
        if (!passcode.matches("\\d{4,9}")) {
            return LockError.PASSCODE_FORMAT_ERROR;
        }
        if (startDate >= endDate) {
            return LockError.PASSCODE_PERIOD_ERROR;
        }
        if (passcodes.containsKey(passcode)) {
            return LockError.PASSCODE_EXIST;
        }
        passcodes.put(passcode, new long[] {startDate, endDate});
        record("createPasscode", passcode);
        return null;
    }

    public synchronized LockError deletePasscode(String passcode) {
        if (passcodes.remove(passcode) == null) {
            return LockError.PASSCODE_NOT_EXIST;
        }
        record("deletePasscode", passcode);
        return null;
    }

    public synchronized void resetPasscodes() {
        passcodes.clear();
        record("resetPasscode", null);
    }

    /** The passcodes that have not ended by the lock's clock, as JSON. */
    public synchronized String validPasscodes() {
        List<Map<String, Object>> valid = new ArrayList<>();
        passcodes.forEach((passcode, period) -> {
            if (period[1] > time()) {
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("keyboardPwd", passcode);
                entry.put("startDate", period[0]);
                entry.put("endDate", period[1]);
                valid.add(entry);
            }
        });
        return GsonUtil.toJson(valid);
    }

    /** The log as JSON: 0 gives what was not uploaded yet, and marks it uploaded; else all of it. */
    public synchronized String operationLog(int type) {
        List<Map<String, Object>> records = type == 0 ? log.subList(logUploaded, log.size()) : log;
        String json = GsonUtil.toJson(records);
        if (type == 0) {
            logUploaded = log.size();
        }
        return json;
    }

    public synchronized void setRemoteUnlockSwitch(boolean on) {
        remoteUnlockSwitch = on;
        record("setRemoteUnlockSwitch", null);
    }

    public synchronized int battery() {
        return battery;
    }

    public synchronized DeviceInfo deviceInfo() {
        return new DeviceInfo("SL-1", "1.0", "1.0.0", mac, name);
    }

    public synchronized byte[] issueWirelessKey(String keypadMac) {
        byte[] key = new byte[16];
        random.nextBytes(key);
        wirelessKeys.put(keypadMac, key);
        record("addKeypad", null);
        return key;
    }

    /** The wireless key the lock with lockMac issued for the keypad; null when none. */
    public static synchronized byte[] wirelessKey(String lockMac, String keypadMac) {
        StandInLock lock = inRange.get(lockMac);
        return lock == null ? null : lock.wirelessKeys.get(keypadMac);
    }

    public static synchronized StandInLock get(String mac) {
        return inRange.get(mac);
    }

    public synchronized void enterAddingMode(String mode) {
        addingMode = mode;
        added = null;
    }

    /** The keypad this lock issued a key for has collected a fingerprint. */
    public synchronized void fingerprintCollected() {
        if (FINGERPRINT.equals(addingMode)) {
            added = nextFingerprint++;
        }
    }

    /** Ends the adding mode: the number of what was added in it, kept with no period yet; else null. */
    public synchronized Long addingResult(String mode) {
        Long number = mode.equals(addingMode) ? added : null;
        addingMode = null;
        added = null;
        if (number != null) {
            keypadCredentials.put(mode + number, null);
            record(mode.equals(CARD) ? "addCard" : "addFingerprint", null);
        }
        return number;
    }

    /** Sets the period of a card or fingerprint; false when the lock has none with that number. */
    public synchronized boolean setPeriod(String mode, String number, ValidityInfo validityInfo) {
        if (!keypadCredentials.containsKey(mode + number)) {
            return false;
        }
        keypadCredentials.put(mode + number, new long[] {validityInfo.getStartDate(), validityInfo.getEndDate()});
        return true;
    }

    /** Back to factory state: no keys, passcodes, log or switch. */
    public synchronized void reset() {
        adminCode = null;
        lockKey = null;
        locked = true;
        clockOffset = 0;
        remoteUnlockSwitch = false;
        passcodes.clear();
        log.clear();
        logUploaded = 0;
        wirelessKeys.clear();
        addingMode = null;
        keypadCredentials.clear();
    }
}
