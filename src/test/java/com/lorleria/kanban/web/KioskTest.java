/*
 * Tests behavior for a kiosk-style setup: the home-key flag through a real broadcast, and crash
 * recovery through the handler the app installs. The crash test expects an activity on an rk3288
 * model to throw on pause. It hands that exception to the default handler itself, then checks the
 * relaunch alarm, the finished activity and the killed process that UncaughtExceptionHandlerImpl
 * produces outside its debug path.
 */
package com.lorleria.kanban.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowProcess;

public class KioskTest extends AppTestBase {

    @Test
    public void onlyTheHomeKeySetsTouchHome() {
        start();
        // Any reason other than the home key leaves the flag false; idling the looper delivers the
        // broadcast.
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra(Constant.SYSTEM_DIALOG_REASON_KEY, "recentapps"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Constant.touchHome);
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra(Constant.SYSTEM_DIALOG_REASON_KEY, "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Constant.touchHome);
    }

    @Test
    public void pauseOnAnRkModelCrashesAndTheHandlerRestartsTheApp() {
        ShadowBuild.setModel("rk3288");
        start();
        // assertThrows captures the crash from pause, so the next line passes it to the installed
        // handler itself.
        NullPointerException crash = assertThrows(NullPointerException.class, controller::pause);
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // The alarm's operation is the restart PendingIntent, and the saved intent names the
        // activity to relaunch.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        Intent restart = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // ShadowProcess records the kill instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
