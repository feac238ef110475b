package org.velreren.android.video.ui.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.account.SmsVerifyCallback;
import com.iqiyi.passportsdk.api.StateCallback;
import com.iqiyi.passportsdk.api.request.ResponseCallback;
import com.iqiyi.passportsdk.server.PassportServer;
import com.velreren.papaqi.login.PassportDelegate;
import com.velreren.papaqi.login.account.LoginManager;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.velreren.basecore.db.QiyiContentProvider;
import org.velreren.basecore.db.AbstractDbTask;
import org.velreren.basecore.db.DbTaskExecutor;
import org.velreren.context.device.DeviceIdUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * For the account screen tests: the passport stand-in that the app's own passport set-up
 * (PPQApplication -> PassportDelegate) is pointed at, and what a user reads and types there.
 */
public class PassportPages extends ExternalResource {
    private static final int[] BLOCKS = {R.id.enter_pwd_block1, R.id.enter_pwd_block2, R.id.enter_pwd_block3,
            R.id.enter_pwd_block4, R.id.enter_pwd_block5, R.id.enter_pwd_block6};
    public PassportServer server;

    @Override
    protected void before() throws Throwable {
        server = new PassportServer().start();
        PassportManager.setServerHost(server.host());
        // A user an earlier test left behind is forgotten, and the SDK reads the user again.
        forgetUser(true);
        PassportDelegate.initPassport(RuntimeEnvironment.getApplication());
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void after() {
        try {
            // the state callback that each opening of the app's login registers for the process
            // must not answer later tests' logins
            Field callbacks = PassportManager.class.getDeclaredField("stateCallbacks");
            callbacks.setAccessible(true);
            ((List<StateCallback>) callbacks.get(null)).removeIf(
                    callback -> callback.getClass().getEnclosingClass() == LoginManager.class);
            // what the ended test's pages still had coming (their answers) is not run for them now
            forgetUser(false);
        } catch (Exception e) {
            throw new AssertionError(e);
        } finally {
            PassportManager.setServerHost(null);
            server.stop();
        }
    }

    /**
     * The user table (and the qiyi id) outlive a test in this JVM, and the table is written in
     * the background: a signed-in or remembered user must not reach the next test.
     */
    private static void forgetUser(boolean runMainLooper) throws Exception {
        if (PassportManager.isLogin()) {
            PassportManager.logout();
        }
        // The user's saves run one after another on the database worker: a delete queued behind
        // them clears what they wrote.
        final boolean[] cleared = {false};
        DbTaskExecutor.execute(new AbstractDbTask(null) {
            @Override
            protected void doInBackground() {
                RuntimeEnvironment.getApplication().getContentResolver().delete(QiyiContentProvider.getUri("user_tbl"), null, null);
                cleared[0] = true;
            }
        });
        for (int i = 0; i < 200 && !cleared[0]; i++) {
            Thread.sleep(25);
            if (runMainLooper) {
                ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
            }
        }
        assertTrue("user forgotten", cleared[0]);
        Field qiyiId = DeviceIdUtils.class.getDeclaredField("deviceIdCache");
        qiyiId.setAccessible(true);
        qiyiId.set(null, "");
    }

    /** Runs the main looper, frames included, until done holds (requests answer on other threads). */
    public static void waitFor(String what, Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
        }
        assertTrue(what + " " + toasts(), done.call());
    }

    /** The app's login broadcasts from now on (true: a sign-in, false: a sign-out). */
    public static List<Boolean> loginBroadcasts() {
        final List<Boolean> broadcasts = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getBooleanExtra("login_event_key", false));
            }
        }, new IntentFilter("login_event_broadcast_action"));
        return broadcasts;
    }

    /** The texts of the toasts shown (the app's toasts carry their own views). */
    public static List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            texts.add(text(toast.getView()));
        }
        return texts;
    }

    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = text(((ViewGroup) view).getChildAt(i));
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    /**
     * Taps the send-code page's button and waits for the code the server texts. The page goes no
     * further (its success check is one of the first commit's hidden strings): this is the bundle
     * it would hand the code page.
     */
    public Bundle sendCodeFromPage(View submit, final String phone) throws Exception {
        submit.performClick();
        waitFor("sms code", () -> server.smsCodeFor("86", phone) != null);
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", phone);
        bundle.putString("areaCode", "86");
        bundle.putInt("page_action_vcode", 4);
        return bundle;
    }

    /** Logs the phone in by SMS as the SDK does (once more: one more device of the account). */
    public void login(final String phone) throws Exception {
        final int sessions = server.sessionCount() + 1;
        PassportManager.getApi().sendCellphoneAuthCode("1", phone, "86", "", "", "", "1", "", "", "", "")
                .send(new ResponseCallback<JSONObject>() {
                });
        waitFor("sms code", () -> server.smsCodeFor("86", phone) != null);
        PassportManager.verifySmsLogin(1, "86", phone, server.smsCodeFor("86", phone), new SmsVerifyCallback() {
            @Override
            public void onSuccess(String token, boolean newUser) {
                PassportManager.loginBySmsToken("86", phone, token, null);
            }

            @Override
            public void onFailure(String message) {
            }

            @Override
            public void onNetworkError() {
            }
        });
        waitFor("login", () -> PassportManager.isLogin() && server.sessionCount() == sessions);
    }

    /** Types a code into the six boxes of a code page, the wrong one first when wrong is set. */
    public void typeCode(View page, String phone, boolean wrong) {
        String right = server.smsCodeFor("86", phone);
        String code = !wrong ? right : right.equals("000000") ? "111111" : "000000";
        if (!wrong) {
            for (int i = BLOCKS.length - 1; i >= 0; i--) {
                ((EditText) page.findViewById(BLOCKS[i])).setText("");
            }
        }
        for (int i = 0; i < code.length(); i++) {
            ((EditText) page.findViewById(BLOCKS[i])).setText(code.substring(i, i + 1));
        }
    }
}
