/*
 * Runs each meter operation as a loop between a cloud command endpoint and the meter over
 * Bluetooth. A public operation stores a ConnectParam in the ElectricMeterManager singleton, sets
 * the usage and starts at GET_RANDOM_KEY. requestCommand then posts the form on a pool thread and
 * hands the body to handleResponse on the main thread. An unfinished success is kept, and its hex
 * command is written to the meter. The meter's answer comes back through handleRawData, rides
 * along in the next request, and moves command and commandUsage to the step the server named. The
 * loop ends when the server marks the result finished or a request fails; both ends clear the
 * stored meter replies.
 */
package com.ttlock.bl.sdk.electricmeter.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ttlock.bl.sdk.base.BaseSDKApi;
import com.ttlock.bl.sdk.base.BaseScanManager;
import com.ttlock.bl.sdk.electricmeter.callback.AddCallback;
import com.ttlock.bl.sdk.electricmeter.callback.ChargeCallback;
import com.ttlock.bl.sdk.electricmeter.callback.ClearRemainingElectricityCallback;
import com.ttlock.bl.sdk.electricmeter.callback.DeleteCallback;
import com.ttlock.bl.sdk.electricmeter.callback.ElectricMeterCallback;
import com.ttlock.bl.sdk.electricmeter.callback.EnterUpgradeModeCallback;
import com.ttlock.bl.sdk.electricmeter.callback.GetFeatureValueCallback;
import com.ttlock.bl.sdk.electricmeter.callback.ReadDataCallback;
import com.ttlock.bl.sdk.electricmeter.callback.ScanElectricMeterCallback;
import com.ttlock.bl.sdk.electricmeter.callback.SetMaxPowerCallback;
import com.ttlock.bl.sdk.electricmeter.callback.SetPowerOnOffCallback;
import com.ttlock.bl.sdk.electricmeter.callback.SetRemainingElectricityCallback;
import com.ttlock.bl.sdk.electricmeter.callback.SetWorkModeCallback;
import com.ttlock.bl.sdk.electricmeter.model.ConnectParam;
import com.ttlock.bl.sdk.electricmeter.model.ElectricMeterError;
import com.ttlock.bl.sdk.electricmeter.model.ElectricMeterRequestResult;
import com.ttlock.bl.sdk.entity.FirmwareInfo;
import com.ttlock.bl.sdk.net.OkHttpRequest;
import com.ttlock.bl.sdk.service.ThreadPool;
import com.ttlock.bl.sdk.util.DigitUtil;
import com.ttlock.bl.sdk.util.GsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * command, commandUsage, the two reply strings and requestResult form one shared state for the
 * running operation. They are written on the main thread and read by buildParams on a pool thread,
 * so starting a second operation before the first ends overwrites the first one's state.
 */
class ElectricMeterApi extends BaseSDKApi{

    /**
     * configure replaces this default endpoint together with the credentials. The credentials stay
     * null until then and go into every form as they are.
     */
    private String url = "https://servlet.meter-cloud.example/electricMeterCommand/executeCommand";
    private String clientId;
    private String accessToken;

    private String command;//e.g. GET_RANDOM_KEY
    private String commandUsage;//e.g. QUERY_FEATURE_VALUE, QUERY_STATE
    /**
     * Hex reply of the meter to GET_RANDOM_KEY, sent back in every later request of the same
     * operation until it is cleared.
     */
    private String randomResponse;
    /**
     * Hex reply of the meter to the latest other command; each new reply replaces the previous
     * one.
     */
    private String executeResponse;

    /**
     * Last successful, unfinished server result. sendCommand2 takes its command bytes and
     * handleRawData takes its next command and usage from it, so both need handleResult to have
     * run first.
     */
    private ElectricMeterRequestResult requestResult;

    /**
     * Bound to the main looper, so response handling and callbacks run on the UI thread while the
     * HTTP call stays on the pool thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Runs on a pool thread: builds the form from the current fields, blocks on the POST, then
     * posts the body to the main thread.
     */
    private void requestCommand() {

        String body = postCommand(buildParams());
        handler.post(()-> handleResponse(body));
    }

    /**
     * Maps the event type stored in the callback manager to the success method of that operation's
     * callback. The callback is cast to the matching interface, so the type and callback
     * registered there must agree. An event type with no case gets no success call, but the
     * replies are still cleared.
     */
    private void notifySuccess(){
        int curEventType = ElectricMeterCallbackManager.getInstance().getCurrentEventType();
        ElectricMeterCallback callback = ElectricMeterCallbackManager.getInstance().getCallback();
        switch (curEventType) {
            case 1:
                // Adding reports whatever firmware info the GATT helper holds at this moment.
                FirmwareInfo firmwareInfo = GattCallbackHelper.getInstance().getFirmwareInfo();
                ((AddCallback) callback).onAddSuccess(firmwareInfo);
                break;
            case 2:
                ((DeleteCallback) callback).onDeleteSuccess();
                break;
            case 3:
                ((SetWorkModeCallback) callback).onSetWorkModeSuccess();
                break;
            case 4:
                ((SetMaxPowerCallback) callback).onSetMaxPowerSuccess();
                break;
            case 5:
                ((SetPowerOnOffCallback) callback).onSetPowerOnOffSuccess();
                break;
            case 6:
                ((ClearRemainingElectricityCallback) callback).onClearSuccess();
                break;

            case 7:
                ((ReadDataCallback) callback).onReadSuccess();
                break;

            case 8:
                ((EnterUpgradeModeCallback) callback).onEnterUpgradeModeSuccess();
                break;

            case 9:
                ((GetFeatureValueCallback) callback).onGetFeatureValueSuccess();
                break;

            case 10:
                ((ChargeCallback) callback).onChargeSuccess();
                break;
            case 12:
                ((SetRemainingElectricityCallback) callback).onSetSuccess();
                break;
        }

        clearResponses();
    }

    /**
     * Hands this service UUID string and the callback to the shared scan manager.
     */
    public void scanMeters(ScanElectricMeterCallback scanCallback) {
        BaseScanManager.getInstance().startScan("00001410-0000-1000-8000-00805f9b34fb", scanCallback);
    }


    /**
     * Blocking call that returns the raw response body; handleResponse treats a null or empty body
     * as a network error.
     */
    public String postCommand(Map params){

        return OkHttpRequest.sendPost(url, params);
    }

    /**
     * Every operation entry point follows the same steps: replace the shared ConnectParam, set the
     * usage, restart at GET_RANDOM_KEY and queue the first request.
     */
    public void upgradeMeter(String mac){
        ConnectParam param = new ConnectParam();
        param.setMac(mac);
        ElectricMeterManager.getInstance().setConnectParam(param);
        commandUsage = "UPGRADE_METER";
        command = "GET_RANDOM_KEY";
        runInBackground();
    }

    public void queryFeatureValue(String mac){
        ConnectParam param = new ConnectParam();
        param.setMac(mac);
        ElectricMeterManager.getInstance().setConnectParam(param);
        commandUsage = "QUERY_FEATURE_VALUE";
        command = "GET_RANDOM_KEY";
        runInBackground();
    }

    public void stopScan2(){
        BaseScanManager.getInstance().stopScan();
    }

    /**
     * 配置服务器资料
     * @param url
     * @param clientId
     * @param accessToken
     */
    public void configure(String url, String clientId, String accessToken){
        this.url = url;
        this.clientId = clientId;
        this.accessToken = accessToken;
    }

    public void batchUnbind(String mac){
        ConnectParam param = new ConnectParam();
        param.setMac(mac);
        ElectricMeterManager.getInstance().setConnectParam(param);
        commandUsage = "BATCH_UN_BIND";
        command = "GET_RANDOM_KEY";
        runInBackground();
    }

    public void queryState(String mac){
        ConnectParam param = new ConnectParam();
        param.setMac(mac);
        ElectricMeterManager.getInstance().setConnectParam(param);
        commandUsage = "QUERY_STATE";
        command = "GET_RANDOM_KEY";
        runInBackground();
    }

    /**
     * 处理接口请求返回
     * @param body
     */
    private void handleResponse(String body){
        if(TextUtils.isEmpty(body)){
            notifyFail(ElectricMeterError.NET_ERROR);
            return;
        }

        ElectricMeterRequestResult requestResult = GsonUtil.toObject(body, ElectricMeterRequestResult.class);
        // A refusal writes its sub-code and messages onto the shared REQUEST_ERROR value only while
        // the callback is told, so a later failure does not carry them.
        ElectricMeterError error = ElectricMeterError.REQUEST_ERROR;

        // A null parse result is reported as REQUEST_ERROR with its usual codes.
        if(requestResult == null){
            notifyFail(error);

        }else {
            // Finished is checked before success, so a finished result ends the operation without
            // sending another meter command.
            if(requestResult.isFinish()){
                notifySuccess();

            }else if(requestResult.isSuccess()) {
                handleResult(requestResult);

            } else {
                // Keeps the current values so they can be put back as soon as the callback
                // returns.
                int subCode = error.getSubCode();
                String errorMsg = error.getErrorMsg();
                String description = error.getDescription();
                error.setSubCode(requestResult.getMeterCode());
                error.setErrorMsg(requestResult.getMeterMsgEn());
                error.setDescription(requestResult.getMeterDetailInfo());
                notifyFail(error);
                error.setSubCode(subCode);
                error.setErrorMsg(errorMsg);
                error.setDescription(description);
            }
        }
    }

    /**
     * Unlike addMeter, this keeps the caller's whole map and later merges it into the form, so its
     * keys override same-named base keys such as clientId. The mac is copied out only when it is
     * present and non-empty.
     */
    public void batchBind(Map params) {
        ConnectParam param = new ConnectParam();
        param.setParams(params);
        if (params != null && !TextUtils.isEmpty((CharSequence) params.get("mac"))) {
            param.setMac((String) params.get("mac"));
        }
        ElectricMeterManager.getInstance().setConnectParam(param);
        commandUsage = "BATCH_BIND";
        command = "GET_RANDOM_KEY";
        runInBackground();
    }

        /**
         * Base keys go into every request, and the reply strings are added only once the meter has
         * answered. Usages without a case below (CLEAR_METER, UPGRADE_METER, BATCH_UN_BIND,
         * QUERY_STATE) send only the base keys.
         */
        private Map buildParams(){
        Map params = new HashMap();
        params.put("clientId", clientId);
        params.put("accessToken", accessToken);
        params.put("mac", ElectricMeterManager.getInstance().getConnectParam().getMac());
        params.put("command",command);
        params.put("commandUsage", commandUsage);
        if (!TextUtils.isEmpty(randomResponse)) {
            params.put("randomResponse", randomResponse);
        }
        if (!TextUtils.isEmpty(executeResponse)) {
            params.put("executeResponse", executeResponse);
        }

        switch (commandUsage) {
            case "QUERY_FEATURE_VALUE":
                break;
            case "BATCH_BIND":
                // A map given to batchBind wins; otherwise the form is built from the fields set
                // by addMeter.
                if (ElectricMeterManager.getInstance().getConnectParam().getParams() != null) {
                    params.putAll(ElectricMeterManager.getInstance().getConnectParam().getParams());
                } else {
                    String number = ElectricMeterManager.getInstance().getConnectParam().getName();
                    if (!TextUtils.isEmpty(number)) {
                        params.put("number", number);
                    }
                    int payMode = ElectricMeterManager.getInstance().getConnectParam().getPayMode();
                    // Price is sent only for pay mode 1. For example, payMode 1 with price 0.5
                    // gives price "0.5" and payMode "1", while payMode 0 sends only payMode "0".
                    if (payMode == 1) {
                        params.put("price", String.valueOf(ElectricMeterManager.getInstance().getConnectParam().getPrice()));
                    }
                    params.put("payMode", String.valueOf(payMode));
                }

                // Firmware fields are added only when the GATT helper has already read them.
                FirmwareInfo firmwareInfo = GattCallbackHelper.getInstance().getFirmwareInfo();
                if (firmwareInfo != null) {
                    params.put("modelNum", firmwareInfo.getModelNum());
                    params.put("hardwareRevision", firmwareInfo.getHardwareRevision());
                    params.put("firmwareRevision", firmwareInfo.getFirmwareRevision());
                }
                params.put("timezoneRawOffSet", String.valueOf(DigitUtil.getTimezoneOffset()));
                break;
            case "UPDATE_PAY_MODE":
                int payMode = ElectricMeterManager.getInstance().getConnectParam().getPayMode();
                if (payMode == 1) {
                    params.put("price", String.valueOf(ElectricMeterManager.getInstance().getConnectParam().getPrice()));
                }
                params.put("payMode", String.valueOf(payMode));
                break;
            case "UPDATE_MAX_POWER":
                params.put("maxPower", String.valueOf(ElectricMeterManager.getInstance().getConnectParam().getMaxPower()));
                break;

            case "SET_ON_OFF":
                // true becomes "1" and false becomes "0".
                params.put("onOff", String.valueOf(ElectricMeterManager.getInstance().getConnectParam().isPowerOn() ? 1 : 0));
                break;

            case "CHARGE":
                double chargeAmount = ElectricMeterManager.getInstance().getConnectParam().getChargeAmount();
                // The amount is sent only when DigitUtil.isZero says it is non-zero, while kWh is
                // always sent. For example, charge(mac, 0, 10) sends only rechargeKwh "10.0".
                if(!DigitUtil.isZero(chargeAmount)){
                    params.put("rechargeAmount", String.valueOf(chargeAmount));
                }
                params.put("rechargeKwh", String.valueOf(ElectricMeterManager.getInstance().getConnectParam().getChargeKwh()));
                break;

            case "SET_REMAINDER_KWH":
                // The caller's string is passed through unchanged.
                params.put("remainderKwh", ElectricMeterManager.getInstance().getConnectParam().getRemainderKwh());
                break;
        }

        return params;
    }

    public void sendCommand2() {
        // Needs requestResult set by handleResult; the server's hex command string becomes the
        // bytes written to the meter.
        GattCallbackHelper.getInstance().sendCommand(DigitUtil.hexString2ByteArray(requestResult.getCommandStr()));
    }

    private void runInBackground() {
        // Every request, first or follow-up, runs on the pool so the blocking POST never runs on
        // the main thread.
        ThreadPool.getThreadPool().execute(()-> requestCommand());
    }

    public void addMeter(String number, String mac, int payMode, double price ) {

        ConnectParam param = new ConnectParam();
        param.setName(number);
        param.setMac(mac);
        param.setPayMode(payMode);
        param.setPrice(price);
        ElectricMeterManager.getInstance().setConnectParam(param);
        commandUsage = "BATCH_BIND";
        command = "GET_RANDOM_KEY";
        runInBackground();

    }

    public void updatePayMode(String mac, int payMode, double price ){
        ConnectParam param = new ConnectParam();
        param.setMac(mac);
        param.setPayMode(payMode);
        param.setPrice(price);
        ElectricMeterManager.getInstance().setConnectParam(param);
        commandUsage = "UPDATE_PAY_MODE";
        command = "GET_RANDOM_KEY";
        runInBackground();
    }

    public void updateMaxPower(String mac, int maxPower){
        ConnectParam param = new ConnectParam();
        param.setMac(mac);
        param.setMaxPower(maxPower);
        ElectricMeterManager.getInstance().setConnectParam(param);
        commandUsage = "UPDATE_MAX_POWER";
        command = "GET_RANDOM_KEY";
        runInBackground();
    }

    public void setPowerOnOff(String mac, boolean powerOn ){
        ConnectParam param = new ConnectParam();
        param.setMac(mac);
        param.setPowerOn(powerOn);
        ElectricMeterManager.getInstance().setConnectParam(param);
        commandUsage = "SET_ON_OFF";
        command = "GET_RANDOM_KEY";
        runInBackground();

    }

    public void setRemainderKwh(String mac, final String remainderKwh) {
        ConnectParam param = new ConnectParam();
        param.setMac(mac);
        param.setRemainderKwh(remainderKwh);
        ElectricMeterManager.getInstance().setConnectParam(param);
        commandUsage = "SET_REMAINDER_KWH";
        command = "GET_RANDOM_KEY";
        runInBackground();
    }

    public void clearMeter(String mac) {
        ConnectParam param = new ConnectParam();
        param.setMac(mac);
        ElectricMeterManager.getInstance().setConnectParam(param);
        commandUsage = "CLEAR_METER";
        command = "GET_RANDOM_KEY";
        runInBackground();
    }

    public void charge(String mac, final double chargeAmount, final double chargeKwh){
        ConnectParam param = new ConnectParam();
        param.setMac(mac);
        param.setChargeAmount(chargeAmount);
        param.setChargeKwh(chargeKwh);
        ElectricMeterManager.getInstance().setConnectParam(param);
        commandUsage = "CHARGE";
        command = "GET_RANDOM_KEY";
        runInBackground();
    }

    /**
     * With no registered callback, the failure reaches no one, but the replies are still cleared.
     */
    private void notifyFail(ElectricMeterError error){
        ElectricMeterCallback callback = ElectricMeterCallbackManager.getInstance().getCallback();
        if(callback != null){
            callback.onFail(error);
        }
        // A failed operation must not hand its meter replies to the next one.
        clearResponses();
    }

    public void handleRawData(byte[] data) {
        // Keeps the meter reply as uppercase hex with CR LF appended. For example, bytes 0x12 0xAB
        // become "12AB0D0A".
        String respStr = DigitUtil.byteArrayToUpperHexString(data) + "0D0A";
        // The command just answered decides the slot: a GET_RANDOM_KEY reply fills randomResponse,
        // and any other reply replaces executeResponse.
        switch (command) {
            case "GET_RANDOM_KEY":
                randomResponse = respStr;
                break;
            default:
                executeResponse = respStr;
                break;
        }

        // Advances to the step the last server result named and asks the server again, which
        // continues the loop.
        command = requestResult.getNextCommand();
        commandUsage = requestResult.getNextCommandUsage();
        runInBackground();
    }

    /**
     * 处理成功返回
     * @param result
     */
    private void handleResult(ElectricMeterRequestResult result) {
        requestResult = result;
        String mac = ElectricMeterManager.getInstance().getConnectParam().getMac();
        // When the meter is connected, the command is sent at once. When it is not, a connect
        // starts only if the callback manager asks for one; otherwise nothing is sent and no
        // callback fires here.
        if (ElectricMeterManager.getInstance().isConnected(mac)) {
            sendCommand2();

        } else {
            if (ElectricMeterCallbackManager.getInstance().isConnectNeeded()) {
                ElectricMeterManager.getInstance().connect(ElectricMeterManager.getInstance().getConnectParam().getMac());
            }
        }
    }

    private void clearResponses() {
        randomResponse = null;
        executeResponse = null;
    }
}
