/*
 * Keeps one shared helper that binds the POS printer service, finds Bluetooth printers, connects
 * to one and prints receipts, reporting results to a JavaScript layer and through EventBus. The
 * constructor starts the service binding and registers a Bluetooth receiver. The bound binder
 * arrives later in conn, so connecting, disconnecting and printing only work after
 * onServiceConnected has run. The fields address and isConnect are the shared connection state:
 * connectBlutoothPrinter sets them, disconnect and read failures clear them, and printContent
 * checks them. A print job decodes Base64 text, renders its caret-delimited parameter as a QR
 * image on a background thread, then sends text, image and a cut command.
 */
package com.smart.android.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.smart.android.Constants;
import com.smart.android.entity.BluttoothEntity;
import com.smart.android.entity.Printer;
import com.smart.android.event.BaseEvent;
import com.smart.android.js.BaseYgjJsScope;
import com.smart.android.provider.BluetoothScanProvider;
import com.smart.android.util.JsonUtil;
import com.smart.android.util.QRCodeUtil;
import com.smart.android.util.SharePreferenceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.posprinter.posprinterface.IMyBinder;
import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.UiExecute;
import net.posprinter.service.PosprinterService;
import net.posprinter.utils.BitmapToByteData;
import net.posprinter.utils.DataForSendToPrinterPos80;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class PrinterUtil {

    /**
     * Created by the first getmPrinterUtil call; later calls return it unchanged and ignore their
     * context argument.
     */
    private static PrinterUtil mPrinterUtil;
    private static String TAG = PrinterUtil.class.getName();
    /**
     * Registered for scan and adapter-state broadcasts in the constructor and unregistered in
     * unregisterBroadcastAndService.
     */
    private BluetoothScanProvider mBlueProvider=new BluetoothScanProvider();
    private Context mActivity;
    public static final String ACTION_CONNECT_STATUS = "action.connect.status";
    /**
     * Stays null until onServiceConnected assigns it; connect and disconnect do nothing while it
     * is null.
     */
    public  IMyBinder binder;
    /**
     * Set true when connectBtPort succeeds; cleared when reading from the printer fails or on
     * either disconnect outcome. printContent refuses a given Printer while it is false.
     */
    private boolean isConnect = false;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Static latch so OpenBlueToothEvent is posted once while the adapter is off;
     * connectBlutoothPrinter resets it once Bluetooth is enabled.
     */
    public static boolean bluetoothOpenStatus = false;
    /**
     * Binding is asynchronous, so binder is still null when the constructor returns.
     */
    private PrinterUtil(Context mActivity){
        this.mActivity=mActivity;
        connection();
        registerBroadcast();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }
    public static PrinterUtil getmPrinterUtil(Context context){
        if(mPrinterUtil==null){
            mPrinterUtil=new PrinterUtil(context);
        }
        return mPrinterUtil;
    }

    /**
     * BIND_AUTO_CREATE starts the service if needed; the binder is delivered to conn.
     * connectBlutoothPrinter calls this again after an exception.
     */
    public void connection(){
        Intent intent = new Intent(mActivity, PosprinterService.class);
        mActivity.bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }
    public void registerBroadcast(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        mActivity.registerReceiver(mBlueProvider,filter);
    }

    /**
     * With Bluetooth off, this only asks for it to be turned on. Otherwise it restarts discovery,
     * whose results reach mBlueProvider, and at once reports already bonded printers as
     * BluetoothinfoEvent entries, storing the MAC address in the UUID field.
     */
    public void scanBluetooth(){
        if (!mBluetoothAdapter.isEnabled()) {
            if(!bluetoothOpenStatus){
                bluetoothOpenStatus = true;
                EventBus.getDefault().post(new BaseEvent.OpenBlueToothEvent());
            }
        } else {
            if(mBluetoothAdapter.isDiscovering()){
                mBluetoothAdapter.cancelDiscovery();
            }
            mBluetoothAdapter.startDiscovery();
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    // The match is case-insensitive, so a bonded device named "POS-Printer" is
                    // reported.
                    if (device.getName() != null && device.getName().toLowerCase().contains("printer")) {
                        BluttoothEntity blueinfo = new BluttoothEntity();
                        blueinfo.setName(device.getName());
                        blueinfo.setUUIDString(device.getAddress());
                        EventBus.getDefault().post(new BaseEvent.BluetoothinfoEvent(0, blueinfo));
                    }
                }
            }
        }
    }

    public void unregisterBroadcastAndService(){
        try {
            // Unregistering a receiver that is not registered throws, which lands in the catch
            // below.
            mActivity.unregisterReceiver(mBlueProvider);
            // The binding is released even if the service has not connected yet. Exceptions from
            // either call are only logged.
            if (conn != null) {
                mActivity.unbindService(conn);
            }
        }catch (Exception e){
            android.util.Log.e(TAG,e.getMessage());
        }
    }

    /**
     * onServiceDisconnected leaves binder unchanged.
     */
    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // A binder of another type throws ClassCastException here, which is only logged,
                // and no event is posted.
                binder = (IMyBinder) service;
                EventBus.getDefault().post(new BaseEvent.ConnectionPrinterServiceEvent());
            }catch (Exception e){
                android.util.Log.e(TAG,e.getMessage());
            }
        }
    };

    /**
     * Address of the current or pending printer. It is set before connectBtPort reports back and
     * cleared to null on failure or disconnect.
     */
    private String address;
    /**
     * Results reach JavaScript through callBack("connectBluetoothPrinter") with status 1 or 0;
     * when Bluetooth is off, no callback is made.
     */
    public void connectBlutoothPrinter(final String address){
        if (binder != null) {
            try {
                if (!mBluetoothAdapter.isEnabled()) {// 判断蓝牙是否开启
                    if(!bluetoothOpenStatus){
                        EventBus.getDefault().post(new BaseEvent.OpenBlueToothEvent());
                    }
                    bluetoothOpenStatus = true;
                } else {
                    bluetoothOpenStatus = false;
                    // Asking again for the address already held reports success at once without
                    // reconnecting, even while the first attempt is still pending. A null address
                    // throws here and the catch rebinds the service.
                    if (address.equals(this.address)) {
                        BaseYgjJsScope.callBack("connectBluetoothPrinter", JsonUtil.getStatusJson(1));
                    } else {
                        setAddress(address);
                        binder.connectBtPort(address, new UiExecute() {
                            @Override
                            public void onsucess() {
                                try {
                                    Log.i(TAG, "success");
                                    // The address is saved to preferences only after a successful
                                    // connection.
                                    SharePreferenceUtil.savePrinterAddress(mActivity, address);
                                    isConnect = true;
                                    // Keeps reading from the printer; its failure means the link
                                    // dropped, so state is cleared and statusListener gets a
                                    // disconnect error.
                                    binder.acceptdatafromprinter(new UiExecute() {
                                        @Override
                                        public void onsucess() {
                                            Log.i(TAG, "binder.acceptdatafromprinter->onsucess蓝牙连接成功！！");
                                        }

                                        @Override
                                        public void onfailed() {
                                            PrinterUtil.getmPrinterUtil(mActivity).setAddress(null);
                                            isConnect = false;
                                            BaseYgjJsScope.execJavaScriptFun("statusListener", JsonUtil.getStatusJson(Constants.ERROR_PRINTER_DISCONNECT, 1));
                                            Log.i(TAG, "binder.acceptdatafromprinter->onfailed蓝牙连接失败！！");
                                        }
                                    });
                                    JSONObject obj = new JSONObject();
                                    obj.put("status", 1);
                                    // Escapes quotes for embedding in a JavaScript string:
                                    // {"status":1} becomes {\"status\":1}.
                                    String result = obj.toString().replace("\"", "\\\"");
                                    BaseYgjJsScope.callBack("connectBluetoothPrinter", result);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onfailed() {
                                // Clearing the address makes a retry with the same address
                                // reconnect instead of reporting success.
                                PrinterUtil.getmPrinterUtil(mActivity).setAddress(null);
                                Log.i(TAG, "  binder.connectBtPort()->onfailed蓝牙连接失败！！");
                                JSONObject obj = new JSONObject();
                                try {
                                    obj.put("status", 0);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                String result = obj.toString().replace("\"", "\\\"");
                                BaseYgjJsScope.callBack("connectBluetoothPrinter", result);
                            }
                        });
                    }

                }
            } catch (Exception e) {
                connection();
                e.printStackTrace();
            }
        }
    }



    /**
     * Does nothing and sends no callback unless a binder exists and isConnect is true. Both
     * outcomes clear isConnect and address and differ only in the reported status.
     */
    public void disconnectBluetoothPrinter(){
        try {
            if (binder != null && isConnect) {
                binder.disconnectCurrentPort(new UiExecute() {
                    @Override
                    public void onsucess() {
                        isConnect = false;
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("status", 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String result = obj.toString().replace("\"", "\\\"");
                        BaseYgjJsScope.callBack("disconnectPrinter", result);
                        setAddress(null);
                    }

                    @Override
                    public void onfailed() {
                        isConnect = false;
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("status", 0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String result = obj.toString().replace("\"", "\\\"");
                        BaseYgjJsScope.callBack("disconnectPrinter", result);
                        setAddress(null);
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * content is Base64 of UTF-8 text holding a QR parameter between carets. Without a stored
     * address a toast asks the user to connect. A given Printer must match address by IP and be
     * connected, while a null Printer skips that check.
     */
    public void printContent(final Context context,String content,Printer address){
        try {
            android.util.Log.i(TAG,"printContent:"+content);
            if(TextUtils.isEmpty(this.address)){
                Toast.makeText(context,"请前往设置界面连接打印机",Toast.LENGTH_SHORT).show();
            }
            else if(address != null && (!address.getIp().equals(this.address) || !isConnect)){
                Toast.makeText(context,address.getPrinterName()+"未连接",Toast.LENGTH_SHORT).show();
            }
            else{
                // Exactly one caret, then a greedy group: for "A^xyz^B" the group is "xyz", but
                // for "A^x^B^C" it is "x^B".
                String pn="\\^{1}(.+)\\^{1}";
                // Invalid Base64 throws IllegalArgumentException, which the outer catch prints.
                final String s=new String(Base64.decode(content,Base64.DEFAULT),"UTF-8");
                // 获取二维码Param字段的内容
                final String qrcodeParam=getKeyWords(pn,s);
                android.util.Log.i(TAG,"截取的Param:"+qrcodeParam);
                // QR generation and file writing run off the calling thread. The thread's id in the
                // file name keeps jobs from overwriting each other's image.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //生成二维码，图片保存路径
                        String pathName = getFileRoot(context) + File.separator + "qr_" + Thread.currentThread().getId() + ".jpg";
                        // 288×288 pixels matches the 288-dot width passed to printRasterBmp. The
                        // printer is sent nothing if generation fails.
                        boolean success = QRCodeUtil.createQRImage(qrcodeParam, 288, 288,null, pathName);
                        if (success) {
                            printe(s,pathName,qrcodeParam);
                        }
                    }
                }).start();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the worker thread started by printContent, and uses binder directly.
     */
    private void printe(final String data,String pathName,final String qrcodeParam){
        Bitmap bm = BitmapFactory.decodeFile(pathName);
        // Threshold conversion turns the QR image into black and white dots, centered at a width
        // of 288.
        final byte[] bitmapBytes = DataForSendToPrinterPos80.printRasterBmp(
                0, bm, BitmapToByteData.BmpType.Threshold, BitmapToByteData.AlignType.Center, 288);
        try {
            binder.writeDataByYouself(
                    new UiExecute() {
                        @Override
                        public void onsucess() {
                            Toast.makeText(mActivity,"打印成功",Toast.LENGTH_SHORT).show();
                        }
                        @Override
                        public void onfailed() {
                            Toast.makeText(mActivity,"打印异常",Toast.LENGTH_SHORT).show();
                        }
                    },
                    new ProcessData() {
                        @Override
                        public List<byte[]> processDataBeforeSend() {
                            List<byte[]> list=null;
                            try {
                                list = new ArrayList<>();
                                // Example: data "A^xyz^B" with param "xyz" becomes "A^B" after the
                                // replace, then splits into ["A","B"]. An empty tail ("A^xyz^")
                                // is kept as "", so the head, QR code and cut are still sent.
                                String[] cmds = (data.replace("^"+qrcodeParam,"")).split("\\^", -1);
                                // Order of output: text before the QR code, the QR raster, then
                                // the text after it.
                                byte[][] parts = new byte[3][];
                                parts[0] = cmds[0].getBytes("GBK");
                                parts[1] = bitmapBytes;
                                // If no caret remains after the replace, cmds has one element,
                                // this throws, and the list returned is empty.
                                parts[2] = cmds[1].getBytes("GBK");
                                list.add(byteMerger(parts));
                                // 两个换行后发送 GS V 切纸命令
                                byte cutCommand[] = new byte[]{0x0a,0x0a,0x1d,0x56,0x01};
                                list.add(cutCommand);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return list;
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Concatenates in order, for example arrays of lengths 3, 0 and 2 give 5 bytes. A null element
     * throws NullPointerException.
     */
    public  byte[] byteMerger(byte[][] byteList) {
        int length = 0;
        for (int i = 0; i < byteList.length; i++) {
            length += byteList[i].length;
        }
        byte[] result = new byte[length];
        int index = 0;
        for (int i = 0; i < byteList.length; i++) {
            byte[] nowByte=byteList[i];
            for (int k = 0; k < byteList[i].length; k++) {
                result[index] = nowByte[k];
                index++;
            }
        }
        return result;
    }

    /**
     * Uses the app-specific external directory when storage is mounted and it is available,
     * otherwise internal storage.
     */
    private String getFileRoot(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File external = context.getExternalFilesDir(null);
            if (external != null) {
                return external.getAbsolutePath();
            }
        }

        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Returns group 1 of the first match, or null when nothing matches, so key must contain a
     * capturing group.
     */
    public String getKeyWords(String key, String url) {
        String param = null;
        Pattern p = Pattern.compile(key);
        Matcher m = p.matcher(url);
        if (m.find()) {
            param =m.group(1);
         }
            return param;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Also called with null by connection callbacks to clear the current printer.
     */
    public void setAddress(String address) {
        this.address = address;
    }
}
