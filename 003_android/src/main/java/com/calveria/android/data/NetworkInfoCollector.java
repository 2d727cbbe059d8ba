/*
 * Records bonded Bluetooth devices, ARP data for one app id and a fetched config value into the
 * inherited value map, each under a native-supplied key. collectNetworkInfo composes these values
 * only when the native library is loaded, and otherwise returns the map unchanged.
 */
package com.calveria.android.data;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.calveria.android.ArpDataCollector;
import com.calveria.android.core.IdGenerator;
import com.calveria.android.http.ConfigFetcher;
import com.calveria.android.internal.NativeUtils;

import java.util.concurrent.ConcurrentMap;

public class NetworkInfoCollector extends BaseCollector {

    final Context context;
    final String appId;
    private final NativeUtils nativeUtils;

    public NetworkInfoCollector(Context context, String appId, NativeUtils nativeUtils) {
        this.context = context;
        this.appId = appId;
        this.nativeUtils = nativeUtils;
    }

    /**
     * Returns "address@name" pairs joined by commas, so two devices give
     * "addr1@name1,addr2@name2". "disabled" covers both a missing permission and an adapter that
     * is off; "error" covers a missing adapter or any exception.
     */
    @SuppressLint("MissingPermission")
    private String getBluetoothDevices() {
        StringBuilder result = new StringBuilder();
        try {

            boolean permissionGranted = IdGenerator.hasPermission(context, Manifest.permission.BLUETOOTH);
            if (!permissionGranted)
                return "disabled";

            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter == null)
                return "error";

            boolean isBluetoothEnabled = bluetoothAdapter.isEnabled();
            if (!isBluetoothEnabled)
                return "disabled";

            if (bluetoothAdapter.getBondedDevices() == null)
                return "";

            for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
                result.append(device.getAddress()).append("@").append(device.getName()).append(",");
            }

            // Removes the comma added after the last device.
            if (result.length() > 0)
                result.setLength(result.length() - 1);

            return result.toString();
        } catch (Exception exception) {
            return "error";
        }
    }

    /**
     * Any exception from the ARP collector becomes "error".
     */
    private String getArpInfo(Context context) {
        try {
            return String.valueOf(new ArpDataCollector(context).getARP());
        } catch (Exception e) {
            return "error";
        }
    }

    public ConcurrentMap<String, String> collectNetworkInfo(boolean useVpn) {
        if (nativeUtils.isLoaded())
            return compose();
        else
            return getValues();
    }

    private ConcurrentMap<String, String> compose() {
        String bluetoothConnections = getBluetoothDevices();
        putValue(nativeUtils.getKeyValue("n"), bluetoothConnections);

        // ARP data is collected only for one specific app id
        if ((this.appId != null) && this.appId.equalsIgnoreCase("YOUR_APP_ID"))
            putValue(nativeUtils.getKeyValue("o"), getArpInfo(context));
        // Reads the static field at call time, so the stored value is whatever ConfigFetcher last
        // put there.
        putValue(nativeUtils.getKeyValue("p"), ConfigFetcher.configValue);
        return getValues();
    }
}
