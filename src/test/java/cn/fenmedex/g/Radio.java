package cn.fenmedex.g;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.robolectric.shadows.ShadowBluetoothLeScanner;

/** Devices in range, advertising as they would over the air. */
public final class Radio {

    public static void bluetooth(boolean on) {
        // This turns the shadow adapter on or off, which the code under test sees as Bluetooth on
        // or off.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
    }

    /**
     * Advertises the 16-bit service, the local name (when not null) and the manufacturer data: scans
     * started later find it, and the running scans whose filters match it receive it now.
     */
    public static void advertise(String mac, int service, String name, int... data) {
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        // BLE AD structure: length 3 counts the type byte and two UUID bytes, and type 0x03 is the
        // complete list of 16-bit service UUIDs.
        record.write(3);
        record.write(0x03);
        // Little-endian: 0x1910 goes out as 0x10, then 0x19.
        record.write(service & 0xFF);
        record.write(service >> 8);
        if (name != null) {
            // The length is the type byte plus the name. name.length() equals the byte count only
            // for single-byte characters.
            record.write(name.length() + 1);
            record.write(0x09);
            record.writeBytes(name.getBytes());
        }
        // Type 0xFF is manufacturer-specific data. Each int is written as its low byte.
        record.write(data.length + 1);
        record.write(0xFF);
        for (int b : data) {
            record.write(b);
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ScanResult result = new ScanResult(adapter.getRemoteDevice(mac),
                ScanRecord.parseFromBytes(record.toByteArray()), -60, 0);
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        scanner.addScanResult(result);
        // The copy lets a callback start or stop a scan without changing the list during
        // iteration.
        for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(scanner.getActiveScans())) {
            // Scans with no callback are skipped, as are those whose filters reject the result.
            if (scan.scanCallback() != null && scan.scanFilters().stream().anyMatch(filter -> filter.matches(result))) {
                scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }
}
