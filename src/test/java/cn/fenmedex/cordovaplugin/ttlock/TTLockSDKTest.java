/*
 * Robolectric tests that drive the TTLockSDK Cordova plugin the way the page would, through the
 * test Bridge's prompt() calls, while Radio plays the nearby Bluetooth devices. Each call passes a
 * fresh callback id: TTLockSDK1, TTLockSDK2 and so on. The assertions read Cordova's queued
 * messages, where S01 is a success that drops the callback, S11 a success that keeps it, F09 an
 * error and F07 an unknown action. A payload prefixed by s is a string and one prefixed by n is a
 * number. Lock tests first advertise and scan a lock, then bind it with initLock and reuse the
 * returned lockData in every later call.
 */
package cn.fenmedex.cordovaplugin.ttlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import cn.fenmedex.g.Bridge;
import cn.fenmedex.g.MainActivity;
import cn.fenmedex.g.Radio;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class TTLockSDKTest {
    /**
     * The two runtime permissions the plugin asks for before scanning; grant and deny change both
     * at once.
     */
    private static final String[] BLUETOOTH = {"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"};
    private MainActivity activity;
    private Bridge bridge;
    /**
     * Counts calls within this test instance, so callback ids restart at TTLockSDK1 in every test.
     */
    private int calls;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        bridge = new Bridge(activity);
        // Bluetooth starts switched on; the scan test turns it off to reach the disabled-adapter
        // branch.
        Radio.bluetooth(true);
    }

    private void grant() {
        // This only changes what permission checks report; a request that is already pending still
        // needs answerPermissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BLUETOOTH);
    }

    /** Answers the last permission request as the system does, which also ends that request. */
    private void answerPermissions(int grant) {
        // The same result is given for every requested permission, so the intent carries two
        // results for the two names.
        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {grant, grant});
        // dispatchRequestPermissionsResult is private in Activity, so reflection delivers the
        // result through the activity's own path, as the system's permission dialog would.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, asked.requestCode), ClassParameter.from(Intent.class, answer));
    }

    /** Calls the plugin as the page does and returns what reached the page. */
    private String call(String action, String options) {
        // Joins exec's direct answer with whatever the bridge queued after it, so both synchronous
        // and asynchronous results are seen; the pre-increment makes the first id TTLockSDK1.
        return bridge.exec("TTLockSDK", action, "TTLockSDK" + ++calls, "[" + options + "]") + bridge.poll();
    }

    private static String payload(String messages) {
        // Skips the status and the callback id. For "S01 TTLockSDK3 {...}" the space after
        // TTLockSDK3 is at index 14, so the payload starts at 15.
        return messages.substring(messages.indexOf(' ', messages.indexOf("TTLockSDK")) + 1);
    }

    private JSONObject initLock(String mac) throws Exception {
        // Advertises in setting mode (0x01) with the byte 87, which getLockBatteryLevel reports
        // later. For AA:00:00:00:01:03 the name is L1_03, built from the last two characters.
        Radio.advertise(mac, 0x1910, "L1_" + mac.substring(15), 0x01, 87);
        // initLock only finds a device that an earlier scan has seen.
        call("startScanLock", "");
        return new JSONObject(payload(call("initLock", "{\"mac\":\"" + mac + "\"}")));
    }

    private String lockCall(String action, JSONObject lock, String more) throws Exception {
        // The extra fields in more start with a comma and are appended inside the same JSON
        // object.
        return call(action, "{\"mac\":\"" + lock.getString("lockMac") + "\",\"lockData\":\"" + lock.getString("lockData") + "\"" + more + "}");
    }

    @Test
    public void scanAsksForPermissionThenStreamsLocks() {
        Radio.advertise("AA:00:00:00:00:01", 0x1910, "L1_01", 0x01, 90);
        Radio.advertise("AA:00:00:00:00:02", 0x1910, null, 0x00, 40);
        Radio.advertise("AA:00:00:00:00:03", 0x1911, "G2_03", 0x00, 0);
        // No answer yet: the scan waits for the permission request raised here.
        assertEquals("", call("startScanLock", ""));
        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, asked.requestedPermissions.length);

        grant();
        answerPermissions(PackageManager.PERMISSION_GRANTED);
        String found = bridge.poll();
        // rssi is -60 for every device because Radio reports that value; a first data byte of 0x01
        // means setting mode and 0x00 does not.
        assertTrue(found, found.contains("S11 TTLockSDK1 {\"name\":\"L1_01\",\"address\":\"AA:00:00:00:00:01\",\"rssi\":-60,\"isSettingMode\":true}"));
        assertTrue(found, found.contains("\"address\":\"AA:00:00:00:00:02\",\"rssi\":-60,\"isSettingMode\":false"));
        assertFalse(found, found.contains("AA:00:00:00:00:03"));
        assertTrue(call("stopScanLock", "").contains("S01 TTLockSDK2 s停止扫描成功"));

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(BLUETOOTH);
        call("startScanLock", "");
        answerPermissions(PackageManager.PERMISSION_DENIED);
        // Denial fails the pending call instead of leaving it open.
        assertTrue(bridge.poll().contains("F09 TTLockSDK3 s用户拒绝权限"));

        grant();
        Radio.bluetooth(false);
        // With the adapter off, the failure already comes back in exec's direct answer.
        assertTrue(call("startScanLock", "").contains("F09 TTLockSDK4 s蓝牙未启用"));
    }

    @Test
    public void initLockBindsOnlyALockInSettingMode() throws Exception {
        grant();
        // The checks come in this order: an empty MAC, a MAC no scan has seen, then a lock
        // advertised outside setting mode.
        assertTrue(call("initLock", "{\"mac\":\"\"}").contains("s门锁MAC地址为空"));
        assertTrue(call("initLock", "{\"mac\":\"AA:00:00:00:01:01\"}").contains("s设备未找到，请先扫描"));
        Radio.advertise("AA:00:00:00:01:02", 0x1910, "L1_0102", 0x00, 80);
        call("startScanLock", "");
        assertTrue(call("initLock", "{\"mac\":\"AA:00:00:00:01:02\"}").contains("s门锁已被其他设备绑定，请重置后重试"));

        JSONObject lock = initLock("AA:00:00:00:01:03");
        assertEquals("AA:00:00:00:01:03", lock.getString("lockMac"));
        assertEquals("L1_03", lock.getString("lockName"));
        assertFalse(lock.getString("lockData").isEmpty());
    }

    @Test
    public void lockKeepsWhatTheCallsSet() throws Exception {
        grant();
        JSONObject lock = initLock("AA:00:00:00:02:01");
        assertTrue(lockCall("unlock", lock, "").contains("s开锁成功"));
        // Status reads back what the last call set: n1 after unlock and n0 after lock.
        assertTrue(lockCall("getLockStatus", lock, "").contains("n1"));
        assertTrue(lockCall("lock", lock, "").contains("s关锁成功"));
        assertTrue(lockCall("getLockStatus", lock, "").contains("n0"));
        assertTrue(lockCall("setLockTime", lock, "").contains("s锁时间已同步"));

        long now = System.currentTimeMillis();
        // Valid from one second ago until one hour (3,600,000 ms) ahead.
        String period = ",\"startDate\":" + (now - 1000) + ",\"endDate\":" + (now + 3_600_000);
        assertTrue(lockCall("createPasscode", lock, ",\"passcode\":\"123456\"" + period).contains("S01"));
        assertTrue(lockCall("createPasscode", lock, ",\"passcode\":\"7788\"" + period).contains("S01"));
        // Six and four digits are accepted and two is rejected for its length; an empty passcode
        // gets its own message.
        assertTrue(lockCall("createPasscode", lock, ",\"passcode\":\"12\"" + period).contains("spasscode must be 4 to 9 digits"));
        assertTrue(lockCall("createPasscode", lock, ",\"passcode\":\"\"" + period).contains("s密码为空"));
        assertTrue(lockCall("deletePasscode", lock, ",\"passcode\":\"7788\"").contains("s删除密码成功"));
        String valid = lockCall("getAllValidPasscodes", lock, "");
        assertTrue(valid, valid.contains("\"keyboardPwd\":\"123456\"") && !valid.contains("7788"));
        assertTrue(lockCall("resetPasscode", lock, "").contains("S01"));
        // After resetPasscode the payload is the string [] rather than a JSON array.
        assertTrue(lockCall("getAllValidPasscodes", lock, "").endsWith("s[]"));

        String news = lockCall("getOperationLog", lock, ",\"type\":\"new\"");
        assertTrue(news, news.contains("unlock") && news.contains("resetPasscode"));
        // The type new returns only records that have not been fetched yet, so a second call is
        // empty, while all still includes earlier operations.
        assertTrue(lockCall("getOperationLog", lock, ",\"type\":\"new\"").endsWith("s[]"));
        assertTrue(lockCall("getOperationLog", lock, ",\"type\":\"all\"").contains("deletePasscode"));

        assertTrue(lockCall("getLockSystemInfo", lock, "").contains("lockMac='AA:00:00:00:02:01'"));
        assertTrue(lockCall("getLockBatteryLevel", lock, "").contains("n87"));
        JSONObject switched = new JSONObject(payload(lockCall("setRemoteUnlockSwitchState", lock, ",\"enable\":true")));
        // Changing a setting returns fresh lockData that differs from the original.
        assertFalse(switched.getString("lockData").equals(lock.getString("lockData")));

        assertTrue(lockCall("resetLock", lock, "").contains("s门锁重置成功"));
        assertTrue(lockCall("unlock", lock, "").contains("slock has been reset"));
    }

    @Test
    public void harmlessMistakesAreAnswered() throws Exception {
        grant();
        // Each mistake is answered with an F09 error rather than left without an answer.
        assertTrue(call("unlock", "{\"mac\":\"AA:00:00:00:03:01\",\"lockData\":\"\"}").contains("F09 TTLockSDK1 s锁数据为空"));
        assertTrue(call("getLockStatus", "{\"mac\":\"\",\"lockData\":\"x\"}").contains("s缺少锁数据或MAC地址"));
        assertTrue(call("unlock", "{\"mac\":\"AA:00:00:00:03:01\",\"lockData\":\"not lockData\"}").contains("slockData can't be read"));
        JSONObject lock = initLock("AA:00:00:00:03:02");
        assertTrue(call("lock", "{\"mac\":\"AA:00:00:00:03:09\",\"lockData\":\"" + lock.getString("lockData") + "\"}")
                .contains("slockData belongs to another lock"));
        assertTrue(lockCall("deletePasscode", lock, ",\"passcode\":\"4321\"").contains("spasscode doesn't exist"));
        // An unknown action gets Cordova's invalid-action status 7.
        assertTrue(call("noSuchAction", "{}").contains("F07 TTLockSDK"));
    }

    @Test
    public void gatewayIsScannedConnectedAndConfigured() {
        grant();
        Radio.advertise("AA:00:00:00:04:01", 0x1911, "G2_0401", 0x00, 0);
        // The gateway was advertised before the scan started, so the result already arrives with
        // the first call.
        String found = call("startScanGateway", "");
        assertTrue(found, found.contains("S11 TTLockSDK1 {\"name\":\"G2_0401\",\"address\":\"AA:00:00:00:04:01\""));
        assertTrue(call("stopScanGateway", "").contains("s停止扫描成功"));
        assertTrue(call("connectGateway", "{\"mac\":\"AA:00:00:00:04:09\"}").contains("s网关设备未找到，请先扫描"));
        assertTrue(call("connectGateway", "{\"mac\":\"AA:00:00:00:04:01\"}").contains("s网关连接成功"));
        String init = "{\"mac\":\"AA:00:00:00:04:01\",\"uid\":7,\"md5Password\":\"e10adc\",\"wifiPwd\":\"pw\",\"wifiName\":";
        assertTrue(call("initGateway", init + "\" \"}").contains("sWi-Fi name is empty"));
        // The Wi-Fi name is trimmed: a single space counts as empty, and " home " is stored as
        // home.
        String configured = call("initGateway", init + "\" home \"}");
        assertTrue(configured, configured.contains("gatewayMac='AA:00:00:00:04:01', networkName='home', uid=7"));
    }
}
