/*
 * Checks BluetoothService's background thread through the log entries Robolectric captures for the
 * service's tag. One test waits for the thread's first log, destroys the service, and expects the
 * thread to end after logging an exception. The other turns Bluetooth support off and expects the
 * thread to end without ever logging.
 */
package com.selvano.sses.bluetoothsdp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BluetoothServiceTest {

    /**
     * Scans every captured entry for the service tag and needs an exact, whole-message match.
     */
    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(BluetoothService.TAG))
            if (item.msg.equals(message))
                return true;
        return false;
    }

    @Test
    public void threadListensAndLogsUntilDestroyed() throws Exception {
        ServiceController<BluetoothService> controller = Robolectric.buildService(BluetoothService.class).create();
        Thread thread = controller.get().btThread;
        // The thread logs asynchronously, so this polls up to 50 times at 100 ms, about five
        // seconds, before the assertion gives its verdict.
        for (int i = 0; i < 50 && !logged("Bluetooth Service Called #0"); i++)
            Thread.sleep(100);
        assertTrue(logged("Bluetooth Service Called #0"));

        // Destroying the service is expected to break the thread out of its loop with an
        // exception, which the final assertion looks for in the log.
        controller.destroy();
        // The join is bounded at five seconds so a thread that never stops fails the test instead
        // of hanging it.
        thread.join(5000);
        assertFalse(thread.isAlive());
        assertTrue(logged("Service Thread throw Exception"));
    }

    @Test
    public void threadEndsAtOnceWithoutBluetooth() throws Exception {
        // Robolectric resets this shadow state between tests, so the other test still sees a
        // supported adapter.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        Thread thread = Robolectric.buildService(BluetoothService.class).create().get().btThread;
        thread.join(5000);
        assertFalse(thread.isAlive());
        assertFalse(logged("Bluetooth Service Called #0"));
    }
}
