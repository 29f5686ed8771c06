/*
 * Turns Bluetooth system broadcasts into printer events and printer connection changes. A found
 * device whose name contains "printer", in any letter case, is posted on the EventBus as a type-1
 * event carrying its name and hardware address. When discovery finishes, a type-2 event with no
 * entity is posted. Adapter state changes drive the shared PrinterUtil: turning on reconnects to
 * the saved address, turning off disconnects, and any other state starts a scan.
 */
package com.smart.android.provider;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.smart.android.entity.BluttoothEntity;
import com.smart.android.event.BaseEvent;
import com.smart.android.printer.PrinterUtil;
import com.smart.android.util.SharePreferenceUtil;

import org.greenrobot.eventbus.EventBus;

public class BluetoothScanProvider extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(BluetoothDevice.ACTION_FOUND)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // A device can report no name, so the null check must come before toLowerCase.
            if (device.getName() != null && device.getName().toLowerCase().contains("printer")) {
                BluttoothEntity bluttoothEntity = new BluttoothEntity();
                bluttoothEntity.setName(device.getName());
                // The hardware address is what goes into the UUIDString field.
                bluttoothEntity.setUUIDString(device.getAddress());
                EventBus.getDefault().post(new BaseEvent.BluetoothinfoEvent(1, bluttoothEntity));
            }
        } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            // A missing extra reads as 0, which matches neither branch and falls through to a
            // scan.
            int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
            if (blueState == BluetoothAdapter.STATE_ON) {//蓝牙已打开
                Log.i("BluetoothScanProvider", "蓝牙打开");
                String printerAddress = SharePreferenceUtil.getPrinterAddress(context);
                // getPrinterAddress returns "" when nothing was saved, so no connection is
                // attempted until a printer address has been stored.
                if (!TextUtils.isEmpty(printerAddress)) {
                    PrinterUtil.getmPrinterUtil(context).connectBlutoothPrinter(printerAddress);
                }
            } else if (blueState == BluetoothAdapter.STATE_OFF) {//蓝牙已关闭
                Log.i("BluetoothScanProvider", "蓝牙关闭");
                PrinterUtil.getmPrinterUtil(context).disconnectBluetoothPrinter();
            } else {
                PrinterUtil.getmPrinterUtil(context).scanBluetooth();
            }
        } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
            Log.i("BLuetoothScan", "搜索完成");
            EventBus.getDefault().post(new BaseEvent.BluetoothinfoEvent(2, null));
        }
    }
}
