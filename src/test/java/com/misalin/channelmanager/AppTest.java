package com.misalin.channelmanager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.misalin.channelmanager.utilities.common;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Paths;
import java.util.concurrent.Callable;

import backend.Backend;

/**
 * Runs the app under Robolectric against a fresh backend stand-in, started on the app's own server
 * setting for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Backend backend;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        app = RuntimeEnvironment.getApplication();
        int port = Uri.parse(app.getString(R.string.server_url)).getPort();
        backend = new Backend(Paths.get("stubs"), port);
        backend.start();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper until the condition holds: the app's tasks answer on their own threads. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }

    /** The message of the alert that the app showed last (common.ShowDialog and its like). */
    protected static String lastAlert() {
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /** The class name of the activity that the app started last, without taking it. */
    protected String started() {
        Intent next = shadowOf(app).peekNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Waits until the app starts an activity of the type, and takes its intent. */
    protected Intent waitForStart(Class<? extends Activity> type) throws Exception {
        waitFor(() -> type.getName().equals(started()));
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Signs in on the login screen, picking the property at that index for a group account
     * (-1 for none), and waits for the Create PIN screen.
     */
    protected Intent signIn(String user, String password, int property) throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.txtUserName)).setText(user);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        if (property >= 0) {
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
            ListView list = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            list.performItemClick(null, property, property);
        }
        return waitForStart(FourDigitPinActivity.class);
    }

    /** Signs in and opens the dashboard, as Create PIN does. */
    protected DashboardActivity dashboard(String user, String password, int property) throws Exception {
        signIn(user, password, property);
        common.setPreferenceString(app, "FourDigitPin", "1234");
        return start(DashboardActivity.class, new Intent(app, DashboardActivity.class));
    }

    /** The fragment that the dashboard shows, once its transactions have run. */
    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T shown(FragmentActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_place);
    }

    /** Row i of a list, laid out as the screen shows it. */
    protected static View row(android.widget.AbsListView list, int i) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }
}
