/*
 * Bridges a Cordova JavaScript layer to the TTLock Bluetooth SDK for door locks and gateways.
 * execute maps each action name to a private handler. The handler reads its options from args[0],
 * checks the required fields, calls TTLockClient or GatewayClient, and answers on the
 * CallbackContext from inside the SDK callback. Lock and gateway scans fill deviceCache, keyed by
 * Bluetooth address, and initLock and connectGateway read from it, so a scan must find a device
 * before either call can use it. Scan, lock and unlock check runtime permissions first; if those
 * are missing, the call is parked in the pending fields and rerun from onRequestPermissionResult
 * once the user grants them.
 */
package cn.fenmedex.cordovaplugin.ttlock;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.ttlock.bl.sdk.api.ExtendedBluetoothDevice;
import com.ttlock.bl.sdk.api.TTLockClient;
import com.ttlock.bl.sdk.callback.ControlLockCallback;
import com.ttlock.bl.sdk.callback.CreateCustomPasscodeCallback;
import com.ttlock.bl.sdk.callback.DeletePasscodeCallback;
import com.ttlock.bl.sdk.callback.GetAllValidPasscodeCallback;
import com.ttlock.bl.sdk.callback.GetBatteryLevelCallback;
import com.ttlock.bl.sdk.callback.GetLockStatusCallback;
import com.ttlock.bl.sdk.callback.GetLockSystemInfoCallback;
import com.ttlock.bl.sdk.callback.GetOperationLogCallback;
import com.ttlock.bl.sdk.callback.InitLockCallback;
import com.ttlock.bl.sdk.callback.ResetLockCallback;
import com.ttlock.bl.sdk.callback.ResetPasscodeCallback;
import com.ttlock.bl.sdk.callback.ScanLockCallback;
import com.ttlock.bl.sdk.callback.SetLockTimeCallback;
import com.ttlock.bl.sdk.callback.SetRemoteUnlockSwitchCallback;
import com.ttlock.bl.sdk.entity.ControlLockResult;
import com.ttlock.bl.sdk.entity.DeviceInfo;
import com.ttlock.bl.sdk.entity.LockError;
import com.ttlock.bl.sdk.gateway.api.GatewayClient;
import com.ttlock.bl.sdk.gateway.callback.ConnectCallback;
import com.ttlock.bl.sdk.gateway.callback.InitGatewayCallback;
import com.ttlock.bl.sdk.gateway.callback.ScanGatewayCallback;
import com.ttlock.bl.sdk.gateway.model.ConfigureGatewayInfo;
import com.ttlock.bl.sdk.gateway.model.GatewayError;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PermissionHelper;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TTLockSDK extends CordovaPlugin {

    /**
     * Request codes passed to PermissionHelper; onRequestPermissionResult does not look at
     * requestCode, so both codes are handled the same way.
     */
    private static final int REQ_BT = 1001;
    private static final int REQ_LOCATION = 1002;

    /**
     * Android 12 (API 31) permission names, checked and requested only when Build.VERSION.SDK_INT
     * is at least S; older versions use ACCESS_FINE_LOCATION instead.
     */
    private static final String BLUETOOTH_SCAN_PERMISSION = "android.permission.BLUETOOTH_SCAN";
    private static final String BLUETOOTH_CONNECT_PERMISSION = "android.permission.BLUETOOTH_CONNECT";

    /**
     * Filled by both scan callbacks with the address string as the key, so a later advert from the
     * same address replaces the earlier entry. Lookups need the exact string the scan reported.
     * The shown code never removes entries. Each single get or put is synchronized by the wrapper.
     */
    Map<String, ExtendedBluetoothDevice> deviceCache = Collections.synchronizedMap(new HashMap<>());

    /**
     * Together with pendingAction and pendingArgs, records the most recent execute call so that a
     * permission grant can replay it. Every execute call overwrites all three, even actions that
     * never ask for permissions.
     */
    private CallbackContext pendingCallback;
    private String pendingAction;
    private JSONObject pendingArgs;

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // optJSONObject returns null when args[0] is missing or is not an object; the handlers
        // then read their fields from whatever this returns.
        JSONObject options = args.optJSONObject(0);   // 参数在 args[0]
        // Stored before dispatch, because the handler may send NO_RESULT and rely on
        // onRequestPermissionResult to find this context and these options later.
        pendingCallback = callbackContext;
        pendingAction = action;
        pendingArgs = options;

        switch (action) {
            case "startScanLock":
                startScanLock(callbackContext);
                return true;

            case "stopScanLock":
                stopScanLock(callbackContext);
                return true;

            case "unlock":
                unlock(options, callbackContext);
                return true;

            case "setLockTime":
                setLockTime(options, callbackContext);
                return true;

            case "lock":
                lock(options, callbackContext);
                return true;

            case "deletePasscode":
                deletePasscode(options, callbackContext);
                return true;

            case "resetLock":
                resetLock(options, callbackContext);
                return true;

            case "createPasscode":
                createPasscode(options, callbackContext);
                return true;

            case "resetPasscode":
                resetPasscode(options, callbackContext);
                return true;

            case "getAllValidPasscodes":
                getAllValidPasscodes(options, callbackContext);
                return true;

            case "getOperationLog":
                getOperationLog(options, callbackContext);
                return true;

            case "getLockStatus":
                getLockStatus(options, callbackContext);
                return true;

            case "getLockSystemInfo":
                getLockSystemInfo(options, callbackContext);
                return true;

            case "getLockBatteryLevel":
                getLockBatteryLevel(options, callbackContext);
                return true;

            case "initLock":
                initLock(options, callbackContext);
                return true;

            case "setRemoteUnlockSwitchState":
                setRemoteUnlockSwitchState(options, callbackContext);
                return true;

            case "startScanGateway":
                startScanGateway(callbackContext);
                return true;

            case "stopScanGateway":
                stopScanGateway(callbackContext);
                return true;

            case "connectGateway":
                connectGateway(options, callbackContext);
                return true;
                
            case "initGateway":
                initGateway(options, callbackContext);
                return true;

            // Returning false for an unknown action lets Cordova report the action as invalid to
            // the JavaScript caller.
            default:
                return false;
        }
    }

    /**
     * Binds a lock that a scan has already found. The device must be in deviceCache under the
     * given mac and must report setting mode; a lock that is not in setting mode is turned away
     * before any Bluetooth traffic. On success the caller gets a JSON object whose lockData string
     * is the credential the other lock actions take as input.
     */
    private void initLock(JSONObject args, CallbackContext callbackContext) throws JSONException {
        String mac = args.optString("mac", "");
        if (mac.isEmpty()) {
            callbackContext.error("门锁MAC地址为空");
            return;
        }
        // 查找缓存中的设备
        ExtendedBluetoothDevice device = deviceCache.get(mac);
        if (device == null) {
            callbackContext.error("设备未找到，请先扫描");
            return;
        }
        if (!device.isSettingMode()) {
            callbackContext.error("门锁已被其他设备绑定，请重置后重试");
            return;
        }

        // The SDK call and its callback are started from the UI thread; errors found before this
        // point are sent back synchronously from execute.
        cordova.getActivity().runOnUiThread(() -> {
            TTLockClient.getDefault().initLock(device, new InitLockCallback() {
                @Override
                public void onInitLockSuccess(String lockData) {
                    try {
                        JSONObject result = new JSONObject();
                        result.put("lockData", lockData);
                        result.put("lockMac", device.getAddress());
                        result.put("lockName", device.getName());
                        callbackContext.success(result);
                    } catch (Exception e) {
                        callbackContext.error(e.getMessage());
                    }

                }

                @Override
                public void onFail(LockError lockError) {
                    callbackContext.error(lockError.getErrorMsg());
                }
            });
        });
    }

    /**
     * Turns remote unlock on or off. Success returns a replacement lockData, which the caller has
     * to store in place of the old one for later calls.
     */
    private void setRemoteUnlockSwitchState(JSONObject args, CallbackContext callbackContext) throws JSONException {
        String mac = args.optString("mac", "");
        String lockData = args.optString("lockData", "");
        // Defaults to false, so a request without an "enable" key switches remote unlock off.
        Boolean isOn = args.optBoolean("enable", false);

        if (mac.isEmpty() || lockData.isEmpty()) {
            callbackContext.error("门锁MAC地址或锁数据为空");
            return;
        }

        TTLockClient.getDefault().setRemoteUnlockSwitchState(
                isOn,
                lockData,
                mac,
                new SetRemoteUnlockSwitchCallback() {
                    @Override
                    public void onSetRemoteUnlockSwitchSuccess(String newLockData) {
                        try {
                            JSONObject result = new JSONObject();
                            result.put("lockData", newLockData);
                            callbackContext.success(result);
                        } catch (Exception e) {
                            callbackContext.error(e.getMessage());
                        }

                    }

                    @Override
                    public void onFail(LockError lockError) {
                        callbackContext.error(lockError.getErrorMsg());
                    }
                }
        );
    }

    
    /**
     * Streams every lock the SDK finds to one JavaScript callback. Each device is sent as a kept
     * OK result, so the callback stays open until stopScanLock is called or an error arrives.
     * Without permission, it sends a kept NO_RESULT and waits for onRequestPermissionResult to
     * call this method again.
     */
    private void startScanLock(CallbackContext callbackContext) {

        // 1. 权限判断
        if (!hasRequiredPermission()) {
            // 发起权限申请
            requestRequiredPermission();   // 内部按系统版本申请对应权限
            // NO_RESULT with keepCallback leaves the JavaScript callback open without reporting
            // success or failure, so the replayed call can still answer on the same context.
            PluginResult r = new PluginResult(PluginResult.Status.NO_RESULT);
            r.setKeepCallback(true);       // 保持回调，权限回来后继续调用
            callbackContext.sendPluginResult(r);
            return;
        }
        // 有权限 → 先停止已有的门锁与网关扫描，再启动扫描
        TTLockClient.getDefault().stopScanLock();
        GatewayClient.getDefault().stopScanGateway();

        cordova.getActivity().runOnUiThread(() -> {
            Log.d("TTLock", "startScanLock invoked");
            // getDefaultAdapter returns null on hardware with no Bluetooth; that case and a
            // disabled adapter both end the call with one error before any scan starts.
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null || !adapter.isEnabled()) {
                callbackContext.error("蓝牙未启用");
                return;
            }

            TTLockClient.getDefault().startScanLock(new ScanLockCallback() {
                @Override
                public void onScanLockSuccess(ExtendedBluetoothDevice device) {
                    Log.d("TTLock", "Lock found: " + device.getName());
                    // Caching by address here is what initLock and connectGateway look up later.
                    deviceCache.put(device.getAddress(), device);
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("name", device.getName());
                        obj.put("address", device.getAddress());
                        obj.put("rssi", device.getRssi());
                        obj.put("isSettingMode", device.isSettingMode());
                        // Example payload:
                        // {"name":"...","address":"AA:BB:...","rssi":-60,"isSettingMode":true},
                        // one per discovery, and repeats are possible for the same address.
                        PluginResult pr = new PluginResult(PluginResult.Status.OK, obj);
                        pr.setKeepCallback(true);          // 保持回调，继续接收
                        callbackContext.sendPluginResult(pr);
                    } catch (Exception e) {
                        callbackContext.error(e.getMessage());
                    }
                }

                @Override
                public void onFail(LockError error) {
                    Log.e("TTLock", "Scan failed: " + error.getErrorMsg());
                    // An error result carries no keepCallback, so it closes the callback and later
                    // devices from this scan are no longer delivered to JavaScript.
                    callbackContext.error(error.getErrorMsg());
                }
            });
        });

    }

    /**
     * Mirrors startScanLock for gateways. Found gateways go into the same deviceCache as locks,
     * and each one is streamed as a kept OK result with the same four fields.
     */
    private void startScanGateway(CallbackContext callbackContext) {
        if (!hasRequiredPermission()) {
            requestRequiredPermission();
            PluginResult r = new PluginResult(PluginResult.Status.NO_RESULT);
            r.setKeepCallback(true);
            callbackContext.sendPluginResult(r);
            return;
        }
        // 先停止已有的门锁与网关扫描
        TTLockClient.getDefault().stopScanLock();
        GatewayClient.getDefault().stopScanGateway();
        cordova.getActivity().runOnUiThread(() -> {
            Log.d("TTLock", "startScanGateway invoked");
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null || !adapter.isEnabled()) {
                callbackContext.error("蓝牙未启用");
                return;
            }

            GatewayClient.getDefault().startScanGateway(new ScanGatewayCallback() {
                @Override
                public void onScanGatewaySuccess(ExtendedBluetoothDevice device) {
                    Log.d("TTLock", "Gateway found: " + device.getName());
                    deviceCache.put(device.getAddress(), device);
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("name", device.getName());
                        obj.put("address", device.getAddress());
                        obj.put("rssi", device.getRssi());
                        obj.put("isSettingMode", device.isSettingMode());
                        PluginResult pr = new PluginResult(PluginResult.Status.OK, obj);
                        pr.setKeepCallback(true);          // 保持回调，继续接收
                        callbackContext.sendPluginResult(pr);
                    } catch (Exception e) {
                        callbackContext.error(e.getMessage());
                    }
                }

                @Override
                public void onScanFailed(int errorCode) {
                    Log.e("TTLock", "Scan Gateway failed: " + errorCode);
                    // Only the numeric SDK error code is passed back to JavaScript here, with no
                    // message text.
                    callbackContext.error(errorCode);
                }
            });
        });
    }

    /**
     * Connects to a gateway that a scan put in deviceCache, stopping the gateway scan first. The
     * context gets one success on connect or one error on disconnect. No keepCallback is set, so
     * Cordova delivers only the first of these, and a disconnect after a successful connect does
     * not reach JavaScript.
     */
    private void connectGateway(JSONObject args, CallbackContext callbackContext) throws JSONException {
        String mac = args.optString("mac", "");
        if (mac.isEmpty()) {
            callbackContext.error("门锁MAC地址为空");
            return;
        }
        // 查找缓存中的设备
        ExtendedBluetoothDevice device = deviceCache.get(mac);
        if (device == null) {
            callbackContext.error("网关设备未找到，请先扫描");
            return;
        }
        GatewayClient.getDefault().stopScanGateway();
        cordova.getActivity().runOnUiThread(() -> {
            GatewayClient.getDefault().connectGateway(device, new ConnectCallback() {
                @Override
                public void onConnectSuccess(ExtendedBluetoothDevice gatewayDevice) {
                    Log.d("TTLock", "Gateway connected: " + gatewayDevice.getAddress());
                    callbackContext.success("网关连接成功");
                }

                @Override
                public void onDisconnected() {
                    Log.d("TTLock", "Gateway disconnected");
                    callbackContext.error("网关连接断开");
                }

            });
        });
    }

    /**
     * Reports success right after asking the SDK to stop, without waiting for the scan to end. The
     * scan's own callback context gets no final result from this.
     */
    private void stopScanLock(CallbackContext callbackContext) {
        TTLockClient.getDefault().stopScanLock();
        callbackContext.success("停止扫描成功");
    }
    private void stopScanGateway(CallbackContext callbackContext) {
        GatewayClient.getDefault().stopScanGateway();
        callbackContext.success("停止扫描成功");
    }

    /**
     * Builds a gateway configuration from the options and hands it to the SDK after stopping any
     * gateway scan. Missing strings default to "" and a missing uid defaults to 0. Nothing here
     * checks deviceCache or a prior connectGateway. On success the caller gets
     * deviceInfo.toString() as a plain string, not JSON.
     */
    private void initGateway(JSONObject args, CallbackContext callbackContext) throws JSONException {
        String md5Password = args.optString("md5Password", "");
        Integer uid = args.optInt("uid", 0);
        String wifiName = args.optString("wifiName", "");
        String wifiPwd = args.optString("wifiPwd", "");
        String mac = args.optString("mac", "");

        ConfigureGatewayInfo configureGatewayInfo = new ConfigureGatewayInfo();
        configureGatewayInfo.uid = uid;
        configureGatewayInfo.userPwd = md5Password;
        // Only the Wi-Fi name and password are trimmed; md5Password and mac are passed on exactly
        // as given.
        configureGatewayInfo.ssid = wifiName.trim();
        configureGatewayInfo.wifiPwd = wifiPwd.trim();
        // The mac option is stored in the configuration's plugName field.
        configureGatewayInfo.plugName = mac;

        GatewayClient.getDefault().stopScanGateway();
        cordova.getActivity().runOnUiThread(() -> {
            GatewayClient.getDefault().initGateway(configureGatewayInfo, new InitGatewayCallback() {
                @Override
                public void onInitGatewaySuccess(com.ttlock.bl.sdk.gateway.model.DeviceInfo deviceInfo) {
                    // 绑定成功
                    callbackContext.success(deviceInfo.toString());

                }

                @Override
                public void onFail(GatewayError error) {
                    callbackContext.error(error.getDescription());

                }
            });
        });

    }
    
    /**
     * Opens a bound lock using its lockData and MAC. Unlike the optString handlers, getString
     * throws JSONException before anything is sent when either key is missing, and an empty
     * lockData is refused with an error. Without permission, the call is parked and replayed from
     * onRequestPermissionResult with the stored options.
     */
    private void unlock(JSONObject data, CallbackContext callbackContext) throws JSONException {
        String lockData = data.getString("lockData");
        String mac = data.getString("mac");

        // 1. 数据判空
        if (lockData == null || lockData.length() == 0) {
            callbackContext.error("锁数据为空");
            return;
        }
        // 2. 权限判断
        if (!hasRequiredPermission()) {
            // 发起权限申请
            requestRequiredPermission();   // 内部按系统版本申请对应权限
            PluginResult r = new PluginResult(PluginResult.Status.NO_RESULT);
            r.setKeepCallback(true);       // 保持回调，权限回来后继续调用
            callbackContext.sendPluginResult(r);
            return;
        }
        // 3. 有权限 + 已授权 → 执行开锁
        cordova.getActivity().runOnUiThread(() -> {
            Log.d("TTLock", "unlock start");
            // The try covers only the synchronous controlLock call; failures reported later by
            // Bluetooth arrive through onFail instead.
            try {
                // 3 = 开锁
                TTLockClient.getDefault().controlLock(3,
                        lockData, mac, new ControlLockCallback() {
                    @Override
                    public void onControlLockSuccess(ControlLockResult result) {
                        Log.d("TTLock", "unlock success");
                        callbackContext.success("开锁成功");
                    }

                    @Override
                    public void onFail(LockError e) {
                        Log.e("TTLock", "unlock failed: " + e.getErrorMsg());
                        callbackContext.error(e.getErrorMsg());
                    }
                });
            } catch (SecurityException se) {
                callbackContext.error("缺少蓝牙权限: " + se.getMessage());
            } catch (Exception e) {
                callbackContext.error("开锁异常: " + e.getMessage());
            }
        });
    }

    /**
     * Same flow as unlock with the other control code. It also stops any running lock scan, on the
     * UI thread, before sending the command. This path has no try/catch, so a synchronous
     * exception from controlLock is not turned into a callback error.
     */
    private void lock(JSONObject data, CallbackContext callbackContext) throws JSONException {
        String lockData = data.getString("lockData");
        String mac = data.getString("mac");

        // 1. 数据判空
        if (lockData == null || lockData.length() == 0) {
            callbackContext.error("锁数据为空");
            return;
        }
        // 2. 权限判断
        if (!hasRequiredPermission()) {
            // 发起权限申请
            requestRequiredPermission();   // 内部按系统版本申请对应权限
            PluginResult r = new PluginResult(PluginResult.Status.NO_RESULT);
            r.setKeepCallback(true);       // 保持回调，权限回来后继续调用
            callbackContext.sendPluginResult(r);
            return;
        }
        // 3. 有权限 + 已授权 → 执行关锁
        cordova.getActivity().runOnUiThread(() -> {
            Log.d("TTLock", "lock start");
            TTLockClient.getDefault().stopScanLock();
            // 6 = 关锁
            TTLockClient.getDefault().controlLock(6,
                    lockData, mac, new ControlLockCallback() {
                @Override
                public void onControlLockSuccess(ControlLockResult result) {
                    Log.d("TTLock", "lock success");
                    callbackContext.success("关锁成功");
                }

                @Override
                public void onFail(LockError e) {
                    Log.e("TTLock", "lock failed: " + e.getErrorMsg());
                    callbackContext.error(e.getErrorMsg());
                }
            });
        });


    }

    /**
     * Adds a custom passcode that is valid between startDate and endDate. All five keys are read
     * with getString or getLong, so a missing key throws JSONException before any callback is
     * sent. Success returns only the new lockData string, not JSON, and the caller has to keep it
     * for later calls.
     */
    private void createPasscode(JSONObject data, CallbackContext callbackContext) throws JSONException {
        String lockData = data.getString("lockData");
        String passcode = data.getString("passcode");
        String mac = data.getString("mac");
        // The dates are passed to the SDK unchanged; no range or ordering check between startDate
        // and endDate is made here.
        long startDate = data.getLong("startDate");
        long endDate = data.getLong("endDate");

        // 1. 数据判空
        if (lockData == null || lockData.isEmpty()) {
            callbackContext.error("锁数据为空");
            return;
        }
        // 2. 密码判断
        if (passcode == null || passcode.isEmpty()) {
            callbackContext.error("密码为空");
            return;
        }

        // ③ 创建密码
        cordova.getActivity().runOnUiThread(() -> {
            Log.d("TTLock", "createPasscode start");
            // Any lock scan is stopped on the UI thread before the passcode command is sent.
            TTLockClient.getDefault().stopScanLock();
            TTLockClient.getDefault().createCustomPasscode(passcode, startDate, endDate, lockData, mac,
                    new CreateCustomPasscodeCallback() {
                        @Override
                        public void onCreateCustomPasscodeSuccess(String newLockData) {
                            Log.d("TTLock", "createPasscode success");
                            callbackContext.success(newLockData);
                        }

                        @Override
                        public void onFail(LockError e) {
                            Log.e("TTLock", "createPasscode failed: " + e.getErrorMsg());
                            callbackContext.error(e.getErrorMsg());
                        }
                    });
        });


    }

    /**
     * Sets the lock clock to this phone's current time in milliseconds since the epoch. It needs
     * lockData and mac, and it checks neither permissions nor deviceCache.
     */
    private void setLockTime(JSONObject args, CallbackContext callbackContext) throws JSONException {
        String lockData = args.optString("lockData", "");
        String mac = args.optString("mac", "");

        if (lockData.isEmpty() || mac.isEmpty()) {
            callbackContext.error("缺少锁数据或MAC地址");
            return;
        }

        // The time is read once, when the method runs, and not when the command reaches the lock.
        long timestamp = System.currentTimeMillis();

        // 调用 SDK 设置锁时间
        TTLockClient.getDefault().setLockTime(timestamp, lockData, mac, new SetLockTimeCallback() {
            @Override
            public void onSetTimeSuccess() {
                Log.d("TTLock", "锁时间已同步");
                callbackContext.success("锁时间已同步");
            }

            @Override
            public void onFail(LockError e) {
                Log.e("TTLock", e.getErrorMsg());
                // A failure is also reported through success, with different text, so the
                // JavaScript side can only tell the two outcomes apart by the message string.
                callbackContext.success("锁时间同步失败");
            }
        });
    }

    /**
     * Removes one passcode from the lock. All three strings must be non-empty; empty or missing
     * keys are refused before the SDK is called.
     */
    private void deletePasscode(JSONObject args, CallbackContext callbackContext) throws JSONException {
        String lockData = args.optString("lockData", "");
        String mac = args.optString("mac", "");
        String passcode = args.optString("passcode", "");

        if (lockData.isEmpty() || mac.isEmpty() || passcode.isEmpty()) {
            callbackContext.error("缺少锁数据、MAC地址或密码");
            return;
        }

        // 调用 SDK 删除密码
        TTLockClient.getDefault().deletePasscode(passcode, lockData, mac, new DeletePasscodeCallback() {
            @Override
            public void onDeletePasscodeSuccess() {
                Log.d("TTLock", "删除密码成功");
                callbackContext.success("删除密码成功");
            }

            @Override
            public void onFail(LockError e) {
                Log.e("TTLock", e.getErrorMsg());
                callbackContext.error(e.getErrorMsg());
            }
        });
    }

    /**
     * Resets the lock's passcodes and returns the replacement lockData as a plain string, which
     * the caller has to store in place of the old one.
     */
    private void resetPasscode(JSONObject args, CallbackContext callbackContext) throws JSONException {
        String mac = args.optString("mac", "");
        String lockData = args.optString("lockData", "");

        if (lockData.isEmpty() || mac.isEmpty()) {
            callbackContext.error("缺少锁数据或MAC地址");
            return;
        }

        // 调用 SDK 重置密码
        TTLockClient.getDefault().resetPasscode(lockData, mac, new ResetPasscodeCallback() {
            @Override
            public void onResetPasscodeSuccess(String newLockData) {
                Log.d("TTLock", "重置密码成功");
                callbackContext.success(newLockData);
            }

            @Override
            public void onFail(LockError e) {
                Log.e("TTLock", e.getErrorMsg());
                callbackContext.error(e.getErrorMsg());
            }
        });
    }

    /**
     * Resets the lock through the SDK. Success returns only a fixed message, with no new lockData.
     */
    private void resetLock(JSONObject args, CallbackContext callbackContext) throws JSONException {
        String mac = args.optString("mac", "");
        String lockData = args.optString("lockData", "");

        if (lockData.isEmpty() || mac.isEmpty()) {
            callbackContext.error("缺少锁数据或MAC地址");
            return;
        }

        // 调用 SDK 重置门锁
        TTLockClient.getDefault().resetLock(lockData, mac, new ResetLockCallback() {
            @Override
            public void onResetLockSuccess() {
                Log.d("TTLock", "-lock is reset and now upload to  server -");
                callbackContext.success("门锁重置成功");
            }

            @Override
            public void onFail(LockError e) {
                Log.e("TTLock", e.getErrorMsg());
                callbackContext.error(e.getErrorMsg());
            }
        });
    }

    /**
     * Asks the lock for its valid passcodes and passes the SDK's string to JavaScript unchanged,
     * without parsing it.
     */
    private void getAllValidPasscodes(JSONObject args, CallbackContext callbackContext) throws JSONException {
        String mac = args.optString("mac", "");
        String lockData = args.optString("lockData", "");

        if (lockData.isEmpty() || mac.isEmpty()) {
            callbackContext.error("缺少锁数据或MAC地址");
            return;
        }
        // 调用 SDK 获取有效密码
        TTLockClient.getDefault().getAllValidPasscodes(lockData, mac, new GetAllValidPasscodeCallback() {
            @Override
            public void onGetAllValidPasscodeSuccess(String passcodes) {
                Log.d("TTLock", "- Success  passcodes received");
                callbackContext.success(passcodes);
            }

            @Override
            public void onFail(LockError e) {
                Log.e("TTLock", e.getErrorMsg());
                callbackContext.error(e.getErrorMsg());
            }
        });
    }

    /**
     * Reads the operation log and returns it as the SDK's raw string. The "type" option picks the
     * first argument of getOperationLog.
     */
    private void getOperationLog(JSONObject args, CallbackContext callbackContext) throws JSONException {
        String lockData = args.optString("lockData", "");
        String mac = args.optString("mac", "");
        String type = args.optString("type", "all");

        if (lockData.isEmpty() || mac.isEmpty()) {
            callbackContext.error("缺少锁数据或MAC地址");
            return;
        }
        // The comparison is exact and case-sensitive: "new" gives 0, while "all", a missing key,
        // "NEW" or any other text gives 1.
        Integer value = 1;
        if (Objects.equals(type, "new")) {
            value = 0;
        }

        // 调用 SDK 获取日志
        TTLockClient.getDefault().getOperationLog(value, lockData, mac, new GetOperationLogCallback() {
            @Override
            public void onGetLogSuccess(String operationLog) {
                Log.d("TTLock", "Get log success!");
                callbackContext.success(operationLog);
            }

            @Override
            public void onFail(LockError e) {
                Log.e("TTLock", e.getErrorMsg());
                callbackContext.error(e.getErrorMsg());
            }
        });
    }


    /**
     * Sends the lock status as an integer success. Two SDK callbacks can each send a success on
     * this context, but without keepCallback Cordova delivers only the first result, so whichever
     * one fires first is what JavaScript receives.
     */
    private void getLockStatus(JSONObject args, CallbackContext callbackContext) throws JSONException {
        String lockData = args.optString("lockData", "");
        String mac = args.optString("mac", "");

        if (lockData.isEmpty() || mac.isEmpty()) {
            callbackContext.error("缺少锁数据或MAC地址");
            return;
        }
        // 调用 SDK 获取锁状态
        TTLockClient.getDefault().getLockStatus(lockData, mac, new GetLockStatusCallback() {

            @Override
            public void onGetLockStatusSuccess(int lockStatus) {
                Log.d("TTLock", "Get Status success!");
                callbackContext.success(lockStatus);
            }

            @Override
            public void onGetDoorSensorStatusSuccess(int status) {
                Log.d("TTLock", "get door sensor status success");
                callbackContext.success(status);
            }

            @Override
            public void onFail(LockError lockError) {
                Log.e("TTLock", lockError.getErrorMsg());
                callbackContext.error(lockError.getErrorMsg());
            }
        });
    }

    /**
     * Returns the lock's DeviceInfo flattened by toString into a plain string rather than a JSON
     * object.
     */
    private void getLockSystemInfo(JSONObject args, CallbackContext callbackContext) throws JSONException {
        String lockData = args.optString("lockData", "");
        String mac = args.optString("mac", "");

        if (lockData.isEmpty() || mac.isEmpty()) {
            callbackContext.error("缺少锁数据或MAC地址");
            return;
        }

        TTLockClient.getDefault().getLockSystemInfo(lockData, mac, new GetLockSystemInfoCallback() {
            @Override
            public void onGetLockSystemInfoSuccess(DeviceInfo deviceInfo) {

                Log.d("TTLock", "get Lock System Info success");
                callbackContext.success(deviceInfo.toString());
            }

            @Override
            public void onFail(LockError e) {
                Log.e("TTLock", e.getErrorMsg());
                callbackContext.error(e.getErrorMsg());
            }
        });
    }

    /**
     * Sends the SDK's integer battery result back as a numeric success.
     */
    private void getLockBatteryLevel(JSONObject args, CallbackContext callbackContext) throws JSONException {
        String lockData = args.optString("lockData", "");
        String mac = args.optString("mac", "");

        if (lockData.isEmpty() || mac.isEmpty()) {
            callbackContext.error("缺少锁数据或MAC地址");
            return;
        }

        // 调用 SDK 获取锁电量
        TTLockClient.getDefault().getBatteryLevel(lockData, mac, new GetBatteryLevelCallback() {
            @Override
            public void onGetBatteryLevelSuccess(int result) {
                Log.d("TTLock", "get lock battery level success");
                callbackContext.success(result);
            }

            @Override
            public void onFail(LockError e) {
                Log.e("TTLock", e.getErrorMsg());
                callbackContext.error(e.getErrorMsg());
            }
        });
    }


    /** 插件被加载时只做一次初始化 */
    @Override
    protected void pluginInitialize() {
        super.pluginInitialize();

        // The application context, not the activity, is given to both SDK clients, and both are
        // prepared once here before any action runs; onDestroy stops them.
        Context appCtx = cordova.getActivity().getApplicationContext();
        TTLockClient.getDefault().prepareBTService(appCtx);
        GatewayClient.getDefault().prepareBTService(appCtx);

        Log.d("TTLock", "TTLock & Gateway BT Service initialized");
    }

    /* ---------- 1. 申请权限 ---------- */
    private void requestRequiredPermission() {
        // Android 12 and later requests both Bluetooth permissions under REQ_BT; older versions
        // request only fine location under REQ_LOCATION.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Android 12+  需要 2 个权限
            String[] arr = {BLUETOOTH_SCAN_PERMISSION, BLUETOOTH_CONNECT_PERMISSION};
            PermissionHelper.requestPermissions(this, REQ_BT, arr);
        } else {
            // ≤ Android 11  需要 1 个位置权限
            PermissionHelper.requestPermission(this, REQ_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    /* ---------- 2. 检查当前权限 ---------- */
    private boolean hasRequiredPermission() {
        // Matches the branch in requestRequiredPermission, so the check tests exactly the
        // permissions that get requested on this Android version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PermissionHelper.hasPermission(this, BLUETOOTH_SCAN_PERMISSION)
                    && PermissionHelper.hasPermission(this, BLUETOOTH_CONNECT_PERMISSION);
        } else {
            return PermissionHelper.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    // 权限回调（Cordova 会自动回调）
    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        // A cancelled request comes back with an empty grant array and counts as refused.
        boolean allGranted = grantResults.length > 0;
        // Any single denied entry makes the whole request count as refused, even when the other
        // permission was granted.
        for (int grant : grantResults) {
            if (grant != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        // 2. 向回调返回结果
        final CallbackContext cb = pendingCallback;
        // Null only after onDestroy has cleared the pending state, so a late permission result
        // after teardown is ignored.
        if (cb == null) return;
        if (allGranted) {
            // 3. 权限通过后，再真正执行原先要做的事
            switch (pendingAction) {
                case "lock":
                    lock(pendingArgs, pendingCallback);
                    break;

                case "unlock":
                    unlock(pendingArgs, pendingCallback);
                    break;

                case "startScanLock":
                    startScanLock(pendingCallback);
                    break;
                case "startScanGateway":
                    startScanGateway(pendingCallback);
                    break;

            }
        } else {
            cb.error("用户拒绝权限，请在系统设置中开启蓝牙/附近设备权限");
        }

    }

    /**
     * Clears the pending state first, so a permission result that arrives later finds no callback,
     * and only then stops both SDK Bluetooth services that pluginInitialize prepared.
     */
    @Override
    public void onDestroy() {

        pendingCallback = null;
        pendingAction = null;
        pendingArgs = null;
        super.onDestroy();
        TTLockClient.getDefault().stopBTService();
        GatewayClient.getDefault().stopBTService();
    }
}
