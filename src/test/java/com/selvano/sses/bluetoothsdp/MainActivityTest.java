/*
 * Drives MainActivity under Robolectric with a shadow Bluetooth adapter and checks what it shows
 * and does. Helpers enable Bluetooth before startup, read TextView text, and send adapter state
 * broadcasts. They also check that a service intent names BluetoothService together with the
 * latest toast. The tests cover startup and resume, the checkbox, the service toggle, each adapter
 * state in turn, a broadcast without a state, and a device without Bluetooth.
 */
package com.selvano.sses.bluetoothsdp;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.selvano.sses.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The adapter is enabled before the activity is built, so onCreate already sees Bluetooth on.
     * setup() then runs the lifecycle through resume.
     */
    private static MainActivity startWithBluetoothOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The cast throws ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Passing null sends the broadcast without EXTRA_STATE, which exercises the activity's path
     * for a missing state.
     */
    private static void sendState(Integer state) {
        Intent intent = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
        if (state != null)
            intent.putExtra(BluetoothAdapter.EXTRA_STATE, state);
        getApplication().sendBroadcast(intent);
        // Broadcasts are delivered on the main looper, so idling it runs the activity's receiver
        // before the caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Checks that the intent targets BluetoothService by class name and that the newest toast has
     * the given text.
     */
    private static void assertService(Intent intent, String toast) {
        assertEquals(BluetoothService.class.getName(), intent.getComponent().getClassName());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startShowsStatusAndAddressThenResumeAsksBluetoothOn() {
        // The activity is expected to show this Secure setting as the device address.
        Settings.Secure.putString(getApplication().getContentResolver(), "bluetooth_address", "00:11:22:33:44:55");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // Only create runs here, so the status is checked before resume gets a chance to ask for
        // Bluetooth to be turned on.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity activity = controller.get();

        assertEquals("Device Status: Bluetooth is disabled", text(activity, R.id.textViewBluetoothStatus));
        assertEquals("00:11:22:33:44:55", text(activity, R.id.textViewBluetoothAddress));
        assertFalse(activity.checkBox.isChecked());
        assertFalse(activity.serviceToggleButton.isEnabled());

        // After resume the test expects the adapter to be enabled and the toggle to become usable.
        controller.start().resume();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertTrue(activity.serviceToggleButton.isEnabled());

        // The back press is expected to leave the activity running rather than finishing it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        // Once destroyed, the activity no longer takes state broadcasts.
        controller.pause().stop().destroy();
        // Sent after destroy, this broadcast must leave the status text as it was.
        sendState(BluetoothAdapter.STATE_OFF);
        assertEquals("Device Status: Bluetooth is disabled", text(activity, R.id.textViewBluetoothStatus));
    }

    @Test
    public void checkboxClickTurnsBluetoothOffAndDisablesToggle() {
        MainActivity activity = startWithBluetoothOn();
        assertTrue(activity.checkBox.isChecked());

        // Clicking the checked box unchecks it, and the test expects the adapter to turn off and
        // the toggle to become disabled.
        activity.checkBox.performClick();
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertFalse(activity.serviceToggleButton.isEnabled());
    }

    @Test
    public void toggleStartsAndStopsService() {
        MainActivity activity = startWithBluetoothOn();

        // Checking the toggle fires its listener, which should start the service and show a toast.
        activity.serviceToggleButton.setChecked(true);
        assertService(shadowOf(activity).getNextStartedService(), "Bluetooth service started");

        activity.serviceToggleButton.setChecked(false);
        assertService(shadowOf(activity).getNextStoppedService(), "Bluetooth service stopped");
    }

    @Test
    public void stateBroadcastsLockCheckboxStopAndRestartService() {
        MainActivity activity = startWithBluetoothOn();
        activity.serviceToggleButton.setChecked(true);
        // The first start intent is consumed here so that the later getNextStartedService sees
        // only the restart caused by STATE_ON.
        shadowOf(activity).getNextStartedService();

        // While the adapter is changing state, the checkbox is expected to be disabled and then
        // enabled again once the change settles.
        sendState(BluetoothAdapter.STATE_TURNING_OFF);
        assertEquals("Bluetooth Status: Off", text(activity, R.id.textViewBluetoothStatus));
        assertFalse(activity.checkBox.isEnabled());

        // STATE_OFF should stop the running service, clear the checkbox and disable the toggle.
        sendState(BluetoothAdapter.STATE_OFF);
        assertService(shadowOf(activity).getNextStoppedService(), "Bluetooth service stopped");
        assertTrue(activity.checkBox.isEnabled());
        assertFalse(activity.checkBox.isChecked());
        assertFalse(activity.serviceToggleButton.isEnabled());

        // A repeated OFF finds the service already stopped.
        ShadowToast.reset();
        sendState(BluetoothAdapter.STATE_OFF);
        assertNull(shadowOf(activity).getNextStoppedService());
        assertEquals(0, ShadowToast.shownToastCount());

        sendState(BluetoothAdapter.STATE_TURNING_ON);
        assertFalse(activity.checkBox.isEnabled());

        // STATE_ON should start the service again because the toggle is still checked, and it
        // should re-enable the controls.
        sendState(BluetoothAdapter.STATE_ON);
        assertEquals("Bluetooth Status: On", text(activity, R.id.textViewBluetoothStatus));
        assertService(shadowOf(activity).getNextStartedService(), "Bluetooth service started");
        assertTrue(activity.checkBox.isEnabled());
        assertTrue(activity.checkBox.isChecked());
        assertTrue(activity.serviceToggleButton.isEnabled());

        // Without EXTRA_STATE the status line keeps only its prefix, and the checkbox and service
        // stay as they were.
        sendState(null);
        assertEquals("Bluetooth Status: ", text(activity, R.id.textViewBluetoothStatus));
        assertTrue(activity.checkBox.isChecked());
        assertNull(shadowOf(activity).getNextStoppedService());
    }

    @Test
    public void withoutBluetoothSaysUnsupportedAndIgnoresClicks() {
        // With no adapter, the activity should report that Bluetooth is not supported, and
        // clicking the checkbox must not enable the toggle.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("Device Status: Bluetooth is not supported", text(activity, R.id.textViewBluetoothStatus));
        activity.checkBox.performClick();
        assertFalse(activity.serviceToggleButton.isEnabled());
    }
}
