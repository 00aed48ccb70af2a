/*
 * Checks that the lock service's screen-off handling starts LockscreenActivity only while the
 * service exists. After the first screen-off broadcast the activity is started, and once the
 * service is destroyed the same broadcast starts nothing.
 */
package com.briletro.citro.Services_And_Recivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.briletro.citro.LockScreen.LockscreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class KeyLockServiceTest {

    @Test
    public void screenOffBringsUpTheLockScreenOnlyWhileRunning() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<KeyLockService> service = Robolectric.buildService(KeyLockService.class).create().startCommand(0, 1);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Runs the queued broadcast so its receiver fires before the started activities are read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LockscreenActivity.class.getName(), started.getComponent().getClassName());

        // After destroy, the service must no longer respond to screen-off.
        service.destroy();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
