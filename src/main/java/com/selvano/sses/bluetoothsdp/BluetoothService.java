/*
 * Runs a background thread that opens an RFCOMM server socket with an SDP service record under a
 * fixed name and UUID, then logs a rising counter once a second. onCreate starts the thread.
 * onDestroy calls terminate, whose interrupt makes the sleeping thread throw; the catch block then
 * ends the loop and closes the socket. Binding is not supported, so the service can only be
 * started and stopped.
 */
package com.selvano.sses.bluetoothsdp;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.UUID;

public class BluetoothService extends Service implements Runnable {
    public static final String TAG = "BluetoothService";
    private int count = 0;
    private String SERVICE_NAME = "SSES Android~~~";
    private BluetoothAdapter _Adapter;
    public static final UUID _Service_UUID =
            UUID.fromString("00002415-0000-1000-8000-00805F9B34FB");
    Thread btThread = null;

    public BluetoothService() {

        _Adapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        btThread = new Thread(this);
        btThread.start();
    }

    @Override
    public void run() {
        BluetoothServerSocket socket = null;
        try {
            Log.i(TAG,"Service Thread Start");
            socket = _Adapter.listenUsingRfcommWithServiceRecord(SERVICE_NAME, _Service_UUID);

            // The loop has no exit condition; only an exception, normally the interrupt from
            // terminate, gets it out.
            while(true)
            {
                Log.i(TAG,"Bluetooth Service Called #"+count);
                count++;
                // An interrupt from terminate lands here as InterruptedException, which jumps to
                // the catch block below.
                Thread.sleep(1000);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            Log.i(TAG, "Service Thread throw Exception");
            // Failures while closing are ignored because the thread is ending either way.
            if (socket != null) try {socket.close(); } catch(Exception ex) {}

        }
    }
    public void terminate()
    {
        Log.i(TAG,"Service Thread Interrupt");
        // Assumes btThread is set; onDestroy checks for null before calling this.
        btThread.interrupt();
    }
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(btThread != null)
        {
            terminate();
            btThread = null;
            Log.i(TAG,"Service Thread Stop");
        }
    }
}
