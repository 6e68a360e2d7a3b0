/*
 * Starts the readings screen against a fresh server from OmronScreensTest.serve and waits for
 * omronDataBeans, which serve cleared, to become non-null, then stops the server. Nothing is
 * asserted beyond idleUntil's timeout.
 */
package com.app.flint_pt.devices.omron;

import com.app.flint_pt.stubs.OmronCloudStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: runs the readings screen in Robolectric against the stand-in servers of stubs/. */
@RunWith(RobolectricTestRunner.class)
public class StartOmronData {

    @Test
    public void start() throws Exception {
        OmronCloudStub stub = OmronScreensTest.serve();
        Robolectric.setupActivity(ActivityOmronData.class);
        OmronScreensTest.idleUntil(() -> ActivityOmronData.omronDataBeans != null);
        stub.stop();
    }
}
