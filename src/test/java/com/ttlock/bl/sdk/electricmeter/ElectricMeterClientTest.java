/*
 * Robolectric tests for the electric meter client, run against a local cloud started for each test
 * and a meter advertised through Radio. Operations are started with one shared Outcome as every
 * callback. run() advances the main looper and real time until one of Outcome's methods records
 * how the operation ended. The forms the cloud received then show which command and parameters
 * each operation sent. The client is a process-wide default, so every test configures it with the
 * current cloud's URL and credentials, and tests switch the token to force failures.
 */
package com.ttlock.bl.sdk.electricmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Parcel;

import cn.fenmedex.g.Radio;

import com.ttlock.bl.sdk.electricmeter.api.ElectricMeterClient;
import com.ttlock.bl.sdk.electricmeter.callback.AddCallback;
import com.ttlock.bl.sdk.electricmeter.callback.ChargeCallback;
import com.ttlock.bl.sdk.electricmeter.callback.ClearRemainingElectricityCallback;
import com.ttlock.bl.sdk.electricmeter.callback.DeleteCallback;
import com.ttlock.bl.sdk.electricmeter.callback.EnterUpgradeModeCallback;
import com.ttlock.bl.sdk.electricmeter.callback.GetFeatureValueCallback;
import com.ttlock.bl.sdk.electricmeter.callback.ReadDataCallback;
import com.ttlock.bl.sdk.electricmeter.callback.ScanElectricMeterCallback;
import com.ttlock.bl.sdk.electricmeter.callback.SetMaxPowerCallback;
import com.ttlock.bl.sdk.electricmeter.callback.SetPowerOnOffCallback;
import com.ttlock.bl.sdk.electricmeter.callback.SetRemainingElectricityCallback;
import com.ttlock.bl.sdk.electricmeter.callback.SetWorkModeCallback;
import com.ttlock.bl.sdk.electricmeter.model.ElectricMeter;
import com.ttlock.bl.sdk.electricmeter.model.ElectricMeterError;
import com.ttlock.bl.sdk.entity.FirmwareInfo;
import com.ttlock.bl.sdk.standin.StandInMeterCloud;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ElectricMeterClientTest {
    /**
     * Shared by all tests; only its configuration changes between them.
     */
    private static final ElectricMeterClient client = ElectricMeterClient.getDefault();
    private StandInMeterCloud cloud;
    /**
     * One Outcome serves every operation, so run() clears ended before each start.
     */
    private final Outcome outcome = new Outcome();

    /** Records how an operation ended: its success callback's name, or the error. */
    static class Outcome implements AddCallback, DeleteCallback, SetWorkModeCallback, SetMaxPowerCallback,
            SetPowerOnOffCallback, ClearRemainingElectricityCallback, ReadDataCallback, EnterUpgradeModeCallback,
            GetFeatureValueCallback, ChargeCallback, SetRemainingElectricityCallback {
        volatile String ended;
        volatile FirmwareInfo firmwareInfo;
        volatile ElectricMeterError error;
        volatile String failure;

        public void onAddSuccess(FirmwareInfo info) { firmwareInfo = info; ended = "add"; }
        public void onDeleteSuccess() { ended = "delete"; }
        public void onSetWorkModeSuccess() { ended = "workMode"; }
        public void onSetMaxPowerSuccess() { ended = "maxPower"; }
        public void onSetPowerOnOffSuccess() { ended = "onOff"; }
        public void onClearSuccess() { ended = "clear"; }
        public void onReadSuccess() { ended = "read"; }
        public void onEnterUpgradeModeSuccess() { ended = "upgrade"; }
        public void onGetFeatureValueSuccess() { ended = "feature"; }
        public void onChargeSuccess() { ended = "charge"; }
        public void onSetSuccess() { ended = "remaining"; }
        public void onFail(ElectricMeterError e) {
            error = e;
            // Combines sub code, message and description so a failed assertion shows the whole
            // reason.
            failure = e.getSubCode() + " " + e.getErrorMsg() + ": " + e.getDescription();
            ended = "fail";
        }
    }

    @Before
    public void start() throws Exception {
        // The permission and the adapter are set up before any connection is tried.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_CONNECT");
        Radio.bluetooth(true);
        // The cloud accepts only this client id and token; the failure tests change the token to
        // get its refusal.
        cloud = StandInMeterCloud.start("client-1", "token-1");
        client.configure(cloud.getUrl(), "client-1", "token-1");
    }

    @After
    public void stop() {
        // Closes the cloud after each test; failuresSayWhy closes it early to cause a network
        // error.
        cloud.close();
    }

    /** A meter in range: 220.50 V, 5.12 A, 1234.56 kWh used, 50.00 kWh left, on, pay mode 1. */
    private static void advertiseMeter(String mac, String name) {
        // The manufacturer bytes carry the readings listed above, and
        // scanReadsTheMeterFromItsAdvertisement checks them one by one.
        Radio.advertise(mac, 0x1410, name, 16, 0x14, 1, 0x04, 0x56, 0x22, 0x02, 0x00,
                0x00, 0x01, 0xE2, 0x40, 0x00, 0x13, 0x88, 0x00);
    }

    /** Runs the operation; the cloud, the meter and the main looper work, its clock running, until it ends. */
    private String run(Consumer<Outcome> operation) throws InterruptedException {
        // Reset first, or a result left from the previous operation would end the wait at once.
        outcome.ended = null;
        operation.accept(outcome);
        // Runs up to 500 rounds of 100 ms virtual time plus a 10 ms real sleep, so work on other
        // threads can progress between rounds of main-looper work. Returns null if nothing has
        // ended by then.
        for (int i = 0; i < 500 && outcome.ended == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        return outcome.ended;
    }

    /** The form the cloud received with the command for the operation. */
    private Map<String, String> executed() {
        // Copied before clearing, so the next operation's forms start from an empty list; get()
        // throws if no EXECUTE form came.
        List<Map<String, String>> forms = new ArrayList<>(cloud.received());
        cloud.received().clear();
        return forms.stream().filter(form -> "EXECUTE".equals(form.get("command"))).findFirst().get();
    }

    @Test
    public void scanReadsTheMeterFromItsAdvertisement() {
        advertiseMeter("CC:00:00:00:00:01", "EM1_0001");
        List<ElectricMeter> found = new ArrayList<>();
        // The meter was advertised before the scan, so onScan runs before startScan returns and
        // stopScan can follow at once.
        client.startScan(new ScanElectricMeterCallback() {
            public void onScan(ElectricMeter meter) { found.add(meter); }
            public void onScanFailed(int errorCode) { }
        });
        client.stopScan();
        ElectricMeter meter = found.get(0);
        assertEquals("EM1_0001", meter.getName());
        assertEquals(220.5, meter.getVoltage(), 1e-9);
        assertEquals(5.12, meter.getElectricCurrent(), 1e-9);
        assertEquals(1234.56, meter.getTotalKwh(), 1e-9);
        assertEquals(50.0, meter.getRemainderKwh(), 1e-9);
        assertEquals(1, meter.getOnOff());
        assertEquals(ElectricMeter.ENERGY_METERING_MODE, meter.getPayMode());
        // Pay mode 1 is ENERGY_METERING_MODE, and the advertisement marks the meter as being in
        // setting mode.
        assertTrue(meter.isSettingMode());

        Parcel parcel = Parcel.obtain();
        meter.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ElectricMeter copy = ElectricMeter.CREATOR.createFromParcel(parcel);
        Parcel again = Parcel.obtain();
        copy.writeToParcel(again, 0);
        assertEquals(meter.getAddress(), copy.getAddress());
        assertEquals(1, copy.getOnOff());
        assertEquals(1, copy.getPayMode());
        // Writing the copy again yields the same bytes, so writeToParcel and CREATOR handle the
        // fields in the same order.
        assertTrue(java.util.Arrays.equals(parcel.marshall(), again.marshall()));
    }

    @Test
    public void addRunsTheWholeExchange() throws Exception {
        advertiseMeter("CC:00:00:00:01:01", "EM1_0101");
        assertEquals("add", run(done -> client.add("101", "CC:00:00:00:01:01", 1, 0.8, done)));
        assertEquals("EM1", outcome.firmwareInfo.getModelNum());
        List<String> commands = new ArrayList<>();
        cloud.received().forEach(form -> commands.add(form.get("command")));
        // Add takes three cloud requests in this order: a random key, the command to execute, then
        // a finish carrying the executeResponse.
        assertEquals(List.of("GET_RANDOM_KEY", "EXECUTE", "FINISH"), commands);
        assertTrue(cloud.received().get(2).get("executeResponse").startsWith("0200"));
        Map<String, String> form = executed();
        assertEquals("BATCH_BIND", form.get("commandUsage"));
        assertEquals("101", form.get("number"));
        // Values arrive as text: pay mode 1 as "1" and price 0.8 as "0.8"; the model number
        // matches the firmware info handed to onAddSuccess.
        assertEquals("1", form.get("payMode"));
        assertEquals("0.8", form.get("price"));
        assertEquals("EM1", form.get("modelNum"));
        assertEquals("1.0", form.get("hardwareRevision"));
        assertEquals("1.0.0", form.get("firmwareRevision"));
        assertTrue(form.containsKey("timezoneRawOffSet"));
    }

    @Test
    public void eachOperationEndsInItsOwnSuccess() throws Exception {
        String mac = "CC:00:00:00:02:01";
        advertiseMeter(mac, "EM1_0201");
        // Every operation must end in its own success callback, and its EXECUTE form names the
        // command usage sent to the cloud.
        assertEquals("delete", run(done -> client.delete(mac, done)));
        assertEquals("BATCH_UN_BIND", executed().get("commandUsage"));
        assertEquals("workMode", run(done -> client.setWorkMode(mac, 0, 0.8, done)));
        Map<String, String> form = executed();
        assertEquals("0", form.get("payMode"));
        // Pay mode 0 sends no price, even though 0.8 was passed.
        assertFalse(form.containsKey("price"));
        assertEquals("maxPower", run(done -> client.setMaxPower(mac, 3500, done)));
        assertEquals("3500", executed().get("maxPower"));
        assertEquals("onOff", run(done -> client.setPowerOnOff(mac, false, done)));
        assertEquals("0", executed().get("onOff"));
        assertEquals("clear", run(done -> client.clearRemainingElectricity(mac, done)));
        assertEquals("CLEAR_METER", executed().get("commandUsage"));
        assertEquals("read", run(done -> client.readData(mac, done)));
        assertEquals("QUERY_STATE", executed().get("commandUsage"));
        assertEquals("upgrade", run(done -> client.enterUpgradeMode(mac, done)));
        assertEquals("UPGRADE_METER", executed().get("commandUsage"));
        assertEquals("feature", run(done -> client.getFeatureValue(mac, done)));
        assertEquals("QUERY_FEATURE_VALUE", executed().get("commandUsage"));
        assertEquals("charge", run(done -> client.charge(mac, 0, 10, done)));
        form = executed();
        // An amount of 0 omits rechargeAmount while the kWh is still sent as 10.0; an amount of 20
        // is sent as 20.0.
        assertFalse(form.containsKey("rechargeAmount"));
        assertEquals("10.0", form.get("rechargeKwh"));
        assertEquals("charge", run(done -> client.charge(mac, 20, 10, done)));
        assertEquals("20.0", executed().get("rechargeAmount"));
        // The remaining electricity is passed as text and forwarded unchanged.
        assertEquals("remaining", run(done -> client.setRemainingElectricity(mac, "12.5", done)));
        assertEquals("12.5", executed().get("remainderKwh"));
    }

    @Test
    public void failuresSayWhy() throws Exception {
        String mac = "CC:00:00:00:03:01";
        advertiseMeter(mac, "EM1_0301");
        // With the wrong token the cloud refuses with sub code 10003, and the client reports
        // REQUEST_ERROR.
        client.configure(cloud.getUrl(), "client-1", "wrong-token");
        assertEquals("fail", run(done -> client.readData(mac, done)));
        assertEquals(ElectricMeterError.REQUEST_ERROR, outcome.error);
        assertEquals("10003 invalid clientId or accessToken: the credentials are not the ones this cloud issued",
                outcome.failure);

        client.configure(cloud.getUrl(), "client-1", "token-1");
        // A MAC that was never advertised cannot be connected, which gives CONNECT_FAIL.
        assertEquals("fail", run(done -> client.readData("CC:00:00:00:03:09", done)));
        assertEquals(ElectricMeterError.CONNECT_FAIL, outcome.error);

        // With the cloud down the request itself fails, and NET_ERROR is reported.
        cloud.close();
        assertEquals("fail", run(done -> client.readData(mac, done)));
        assertEquals(ElectricMeterError.NET_ERROR, outcome.error);
    }

    @Test
    public void anOperationThatFailsAfterTheMeterRepliedLeavesNoReplyForTheNext() throws Exception {
        String mac = "CC:00:00:00:04:01";
        advertiseMeter(mac, "EM1_0401");
        assertEquals("read", run(done -> client.readData(mac, done)));
        // Started without run() so the test can stop it part way: the loop waits until the main
        // looper has work queued, and runOneTask then performs that one task.
        client.readData(mac, outcome);
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).runOneTask();
        // The token is broken after the meter replied, so the rest of this read fails at the
        // cloud; run with no new operation waits for that failure.
        client.configure(cloud.getUrl(), "client-1", "wrong-token");
        assertEquals("fail", run(done -> { }));
        client.configure(cloud.getUrl(), "client-1", "token-1");
        cloud.received().clear();
        assertEquals("read", run(done -> client.readData(mac, done)));
        // The fresh read's first form carries no meter response, so nothing from the failed read
        // was kept for it.
        assertFalse(cloud.received().get(0).containsKey("randomResponse"));
        assertFalse(cloud.received().get(0).containsKey("executeResponse"));
    }
}
