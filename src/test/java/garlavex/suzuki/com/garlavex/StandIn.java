package garlavex.suzuki.com.garlavex;

import android.content.Context;
import android.os.Looper;

import com.github.johnpersano.supertoasts.SuperToast;

import garlavex.suzuki.com.constants.Constants;
import garlavex.suzuki.com.net.ApiCallBack;
import garlavex.suzuki.com.net.DJTApi;
import garlavex.suzuki.com.utils.ToastUtil;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.ForumServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the stand-in forum, started once for the whole run, with the app's host setting
 * pointed at it before Constants first reads it; waiting for the app's requests; the last toast.
 */
public final class StandIn {

    private static ForumServer sServer;

    private StandIn() {
    }

    public static ForumServer start() throws Exception {
        if (sServer == null) {
            sServer = new ForumServer(0);
        }
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE)
                .edit().putString(Constants.HOST_KEY, sServer.getUrl()).commit();
        // Constants and ToastUtil keep statics across tests in one run.
        Constants.putLoginState(false);
        Field toast = ToastUtil.class.getDeclaredField("superToast");
        toast.setAccessible(true);
        toast.set(null, null);
        return sServer;
    }

    /** Runs the main looper until the condition holds, as the app's requests come back. */
    public static void idleUntil(String what, BooleanSupplier condition) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            looper.idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Logs in as the stand-in's user tester, as LoginFragment does, keeping its cookie. */
    public static void login() {
        final boolean[] done = {false};
        new DJTApi().login(RuntimeEnvironment.getApplication(), "tester", "secret", 31536000, new ApiCallBack<String>() {
            @Override
            public void onFinish() {
                done[0] = true;
            }
        });
        idleUntil("login", () -> done[0]);
        Constants.putLoginState(true);
    }

    public static SuperToast toast() throws Exception {
        Field toast = ToastUtil.class.getDeclaredField("superToast");
        toast.setAccessible(true);
        return (SuperToast) toast.get(null);
    }

    public static String lastToast() throws Exception {
        SuperToast superToast = toast();
        return superToast == null ? null : String.valueOf(superToast.getText());
    }

    public static void waitForToast(final String text) {
        idleUntil("toast " + text, () -> {
            try {
                return text.equals(lastToast());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
