package com.ttlock.bl.sdk.mulfunkeypad.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Looper;

import cn.fenmedex.g.Radio;

import com.ttlock.bl.sdk.api.ExtendedBluetoothDevice;
import com.ttlock.bl.sdk.api.TTLockClient;
import com.ttlock.bl.sdk.callback.InitLockCallback;
import com.ttlock.bl.sdk.callback.ResetLockCallback;
import com.ttlock.bl.sdk.callback.ScanLockCallback;
import com.ttlock.bl.sdk.device.WirelessKeypad;
import com.ttlock.bl.sdk.entity.LockError;
import com.ttlock.bl.sdk.entity.ValidityInfo;
import com.ttlock.bl.sdk.keypad.ScanKeypadCallback;
import com.ttlock.bl.sdk.mulfunkeypad.callback.AddCardCallback;
import com.ttlock.bl.sdk.mulfunkeypad.callback.AddFingerprintCallback;
import com.ttlock.bl.sdk.mulfunkeypad.callback.AddLockCallback;
import com.ttlock.bl.sdk.mulfunkeypad.callback.InitKeypadCallback;
import com.ttlock.bl.sdk.mulfunkeypad.model.ConnectParam;
import com.ttlock.bl.sdk.mulfunkeypad.model.InitMultifunctionalKeypadResult;
import com.ttlock.bl.sdk.mulfunkeypad.model.MultifunctionalKeypadError;
import com.ttlock.bl.sdk.standin.StandInKeypad;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MultifunctionalKeypadClientTest {
    private static final MultifunctionalKeypadClient client = MultifunctionalKeypadClient.getDefault();
    private static final ValidityInfo ALWAYS = new ValidityInfo(0, Long.MAX_VALUE);
    private final Events events = new Events();

    /** Records each callback as a short line. */
    static class Events extends ArrayList<String> implements InitKeypadCallback, AddCardCallback,
            AddFingerprintCallback, AddLockCallback {
        public void onInitSuccess(InitMultifunctionalKeypadResult r) { add("init " + r.keypadMac + " " + r.lockMac); }
        public void onAddLockSuccess(InitMultifunctionalKeypadResult r) { add("lock added"); }
        public void onEnterAddingMode() { add("enter"); }
        public void onAddCardSuccess(long cardNum) { add("card " + cardNum); }
        public void onCollectFingerprint(int current, int total) { add("collect " + current + "/" + total); }
        public void onAddFingerprintFinished(long number) { add("fingerprint " + number); }
        public void onLockFail(LockError error) { add("lockFail " + error); }
        public void onKeypadFail(MultifunctionalKeypadError error) { add("keypadFail " + error); }
    }

    @Before
    public void start() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_CONNECT");
        Radio.bluetooth(true);
        client.prepareBluetooth(app);
        // The keypad scanner keeps the process's adapter and scanner, which Robolectric renews for each test.
        ReflectionHelpers.setField(WirelessKeypadScanner.getInstance(), "bluetoothAdapter", null);
        ReflectionHelpers.setField(WirelessKeypadScanner.getInstance(), "bluetoothLeScanner", null);
    }

    /** A lock in range, initialised: its lockData. */
    private static String initLock(String lockMac) {
        Radio.advertise(lockMac, 0x1910, "L1", 0x01, 90);
        List<String> lockData = new ArrayList<>();
        TTLockClient.getDefault().startScanLock(new ScanLockCallback() {
            public void onScanLockSuccess(ExtendedBluetoothDevice device) {
                TTLockClient.getDefault().initLock(device, new InitLockCallback() {
                    public void onInitLockSuccess(String data) { lockData.add(data); }
                    public void onFail(LockError error) { }
                });
            }
            public void onFail(LockError error) { }
        });
        TTLockClient.getDefault().stopScanLock();
        return lockData.get(0);
    }

    /** A keypad advertising status, result, current and total count. */
    private static void keypad(String mac, int... state) {
        Radio.advertise(mac, 0x1510, "MK_1", state);
    }

    private List<WirelessKeypad> scanKeypads() {
        List<WirelessKeypad> found = new ArrayList<>();
        client.startScanKeypad(new ScanKeypadCallback() {
            public void onScanKeyboardSuccess(WirelessKeypad keypad) { found.add(keypad); }
            public void onScanFailed(int errorCode) { }
        });
        client.stopScanKeypad();
        return found;
    }

    /** A keypad in range that took the lock. */
    private String initKeypad(String keypadMac, String lockData) {
        keypad(keypadMac, 0, 0, 0, 0);
        scanKeypads();
        client.initMultifunctionalKeypad(keypadMac, lockData, events);
        return events.remove(0);
    }

    @Test
    public void scanFindsKeypadsUntilStopped() {
        keypad("DD:00:00:00:00:01", 1, 0, 2, 4);
        WirelessKeypad keypad = scanKeypads().get(0);
        assertEquals("DD:00:00:00:00:01", keypad.getAddress());
        assertEquals(1, keypad.getStatus());
        assertEquals(2, keypad.getCurrentCount());
        assertEquals(4, keypad.getTotalCount());
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans().isEmpty());
    }

    @Test
    public void initKeypadGivesItTheLock() {
        String lockData = initLock("AA:00:00:00:10:01");
        assertEquals("init DD:00:00:00:01:01 AA:00:00:00:10:01", initKeypad("DD:00:00:00:01:01", lockData));
        assertEquals("AA:00:00:00:10:01", StandInKeypad.lockMac("DD:00:00:00:01:01"));

        client.initMultifunctionalKeypad("DD:00:00:00:01:02", "not lockData", events);
        assertEquals(List.of("keypadFail DATA_FORMAT_ERROR"), events);
        assertNull(StandInKeypad.lockMac("DD:00:00:00:01:02"));
        events.clear();

        client.addLock("DD:00:00:00:01:01", "AA:00:00:00:10:01", "1234567", new byte[16], events);
        assertEquals(List.of("keypadFail WIRELESS_KEY_ERROR"), events);
        events.clear();

        TTLockClient.getDefault().resetLock(lockData, null, new ResetLockCallback() {
            public void onResetLockSuccess() { }
            public void onFail(LockError error) { }
        });
        assertEquals("lockFail LOCK_IS_RESET", initKeypad("DD:00:00:00:01:03", lockData));
    }

    @Test
    public void addCardEndsOnTheLocksAdvertisementOrItsTimeout() {
        String lockMac = "AA:00:00:00:11:01";
        String lockData = initLock(lockMac);
        client.addCard(lockData, ALWAYS, events);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(List.of("enter", "lockFail NO_CARD_ADDED"), events);
        events.clear();

        client.addCard(lockData, ALWAYS, events);
        Radio.advertise(lockMac, 0x1910, "L1", 0x02, 90, 0x00, 0x00, 0x30, 0x39);
        assertEquals(List.of("enter", "card 12345"), events);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(2, events.size());
    }

    @Test
    public void addFingerprintFollowsTheKeypadsSamples() {
        String keypadMac = "DD:00:00:00:02:01";
        String lockData = initLock("AA:00:00:00:12:01");
        initKeypad(keypadMac, lockData);
        client.addFingerprint(keypadMac, lockData, ALWAYS, events);
        keypad(keypadMac, 1, 0, 1, 3);
        keypad(keypadMac, 2, 1, 1, 3);
        keypad(keypadMac, 2, 2, 1, 3);
        keypad(keypadMac, 2, 0, 3, 3);
        assertEquals(List.of("enter", "collect 1/3", "keypadFail FAILED", "keypadFail DUPLICATE_FINGERPRINT",
                "fingerprint 1"), events);
    }

    @Test
    public void commandsReachTheKeypadAndBluetoothIsFollowed() {
        String keypadMac = "DD:00:00:00:03:01";
        initKeypad(keypadMac, initLock("AA:00:00:00:13:01"));
        ConnectParam param = new ConnectParam();
        param.setMac(keypadMac);
        client.enterDfuMode(param);
        client.readDeviceFeature(param);
        client.deleteLockInfo(param);
        assertEquals(List.of(StandInKeypad.ENTER_DFU_MODE, StandInKeypad.READ_FEATURE, StandInKeypad.DELETE_LOCK_INFO),
                StandInKeypad.received(keypadMac));
        assertNull(StandInKeypad.lockMac(keypadMac));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(client.isBluetoothEnabled(activity));
        Radio.bluetooth(false);
        assertFalse(client.isBluetoothEnabled(activity));
        client.requestBluetoothEnable(activity);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }
}
