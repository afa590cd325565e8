/*
 * Lets the user switch Bluetooth with a checkbox and start or stop BluetoothService with a toggle
 * button, keeping both controls in step with adapter state broadcasts. A checkbox click flips the
 * adapter. The ACTION_STATE_CHANGED broadcast that follows updates the status text and the enabled
 * state of the controls. It stops the service when Bluetooth goes off, and restarts it when
 * Bluetooth comes back on if the user had asked for it. serviceRequest keeps the user's toggle
 * choice and serviceStatus the last start or stop sent, so repeated requests do nothing. Bluetooth
 * is asked to turn on at every resume.
 */
package com.selvano.sses.bluetoothsdp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.selvano.sses.R;

/*
* Sample Server Activity
*
* */

public class MainActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener{

    ToggleButton    serviceToggleButton;
    TextView        addrView;
    CheckBox        checkBox;
    private BluetoothAdapter _Adapter;
    private static final int BLUETOOTH_ENABLE_REQUEST = 1;
    private static final int COARSE_LOCATION_PERMISSION_REQUEST = 2;

    private static final String TAG = "MainActivity";


    private final BroadcastReceiver BluetoothStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String msg = "";

            if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED))
            {
                // A missing extra gives ERROR, which matches no case, so only the status text
                // changes, to "Bluetooth Status: " with an empty message.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        msg = getResources().getString(R.string.bluetootn_off);
                        // setChecked calls here do not reach doDeviceEnable, because the checkbox
                        // has only a click listener, which programmatic changes do not fire.
                        checkBox.setEnabled(true);
                        // serviceRequest is left as it is, so a later STATE_ON can restart the
                        // service the user had asked for.
                        doServiceEnable(false);
                        if (checkBox.isChecked()) {
                            serviceToggleButton.setEnabled(false);
                            checkBox.setChecked(false);
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        msg = getResources().getString(R.string.bluetootn_off);

                        checkBox.setEnabled(false);
                        break;
                    case BluetoothAdapter.STATE_ON:
                        msg = getResources().getString(R.string.bluetootn_on);
                        checkBox.setEnabled(true);
                        // Starts the service only if the user's toggle choice is on. If it is off
                        // and nothing is running, serviceStatus already matches and nothing
                        // happens.
                        doServiceEnable(serviceRequest);

                        if (!checkBox.isChecked()) {
                            serviceToggleButton.setEnabled(true);
                            checkBox.setChecked(true);
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        msg = getResources().getString(R.string.bluetootn_on);

                        checkBox.setEnabled(false);
                        break;
                }
                TextView tv = findViewById(R.id.textViewBluetoothStatus);
                tv.setText("Bluetooth Status: " + msg);
            }
        }
    };
    /**
     * True once this activity has sent startService, false after stopService.
     */
    boolean serviceStatus = false;
    /**
     * The user's last toggle choice, kept across Bluetooth off and on cycles.
     */
    boolean serviceRequest = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //get Bluetooth Adapter
        _Adapter = BluetoothAdapter.getDefaultAdapter();


        checkBox = findViewById(R.id.btn_autoConnect);
        addrView = findViewById(R.id.textViewBluetoothAddress);


        // addrView must already be found, because SetBluetoothStatus writes the address into it.
        SetBluetoothStatus();

        serviceToggleButton = findViewById(R.id.serviceToggleButton);
        serviceToggleButton.setOnCheckedChangeListener(this);

        //Bluetooth is available and enabled: check the checkbox,
        //otherwise the service button is disabled
        if (_Adapter != null && _Adapter.isEnabled()) {
            checkBox.setChecked(true);
        } else{
            serviceToggleButton.setEnabled(false);

        }

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // The new adapter state follows the current one, not the checkbox. For
                    // example, if the adapter is on, a click asks for it to be disabled.
                    if (_Adapter != null)
                        doDeviceEnable(!_Adapter.isEnabled());
            }
        });

        //Bluetooth status filter
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);

        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(BluetoothStatusReceiver,filter);
    }


    @Override
    protected void onDestroy() {
        unregisterReceiver(BluetoothStatusReceiver);
        super.onDestroy();
    }

    /**
     * Not calling super keeps Back from finishing the activity.
     */
    @Override
    public void onBackPressed() {
       //Disable Back key
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks for Bluetooth to be on every time the activity comes to the front, even after the
        // user turned it off with the checkbox.
        doDeviceEnable(true);
    }

    private void doDeviceEnable(boolean value)
    {
        if (_Adapter == null)
            return;
        // Does nothing when the adapter is already in the requested state. enable and disable only
        // start the change, and the broadcast reports the outcome later.
        if(_Adapter.isEnabled() != value)
        {
            if(value)
                _Adapter.enable();
            else
                _Adapter.disable();

            // The toggle's enabled state is set at once, before the adapter has actually changed.
            serviceToggleButton.setEnabled(value);
        }
    }

    private void doServiceEnable(boolean value)
    {

        // Skips requests that match the last one sent, so repeated calls from broadcasts and the
        // toggle do not start or stop the service twice or show extra toasts.
        if (serviceStatus != value) {
            serviceStatus = value;
            Intent intent = new Intent(this, BluetoothService.class);
            if (value) {
                startService(intent);
                Toast.makeText(this,getString(R.string.start_service_message),Toast.LENGTH_SHORT).show();
            } else {
                stopService(intent);
                Toast.makeText(this,getString(R.string.stop_service_message),Toast.LENGTH_SHORT).show();
            }
            Log.i(TAG,value + " Service!!!!!");
        }
    }
    private void doBluetoothEnable(boolean value)
    {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId())
        {
            case R.id.serviceToggleButton:
                // The service call runs before serviceRequest is updated. It is compared against
                // serviceStatus, not serviceRequest.
                doServiceEnable(isChecked);

                serviceRequest = isChecked;
                break;
        }


    }

    private void SetBluetoothStatus(){
        String msg;

        // A null default adapter means the device has no Bluetooth support.
        if (_Adapter == null) {
            msg = getString(R.string.unsupported_device);
        } else if (_Adapter.isEnabled()) {
            msg = getString(R.string.enabled_device);
        } else {
            msg = getString(R.string.disabled_device);
        }
        TextView tv = findViewById(R.id.textViewBluetoothStatus);
        tv.setText(getString(R.string.device_status) + ": " + msg);

        Log.d(TAG, "bluetooth status " + _Adapter);

        // Reads the address from the secure settings key and shows it as it is, without checking
        // it.
        String macAddress = Settings.Secure.getString(getApplicationContext().getContentResolver(), "bluetooth_address");
        addrView.setText(macAddress);

    }
}
