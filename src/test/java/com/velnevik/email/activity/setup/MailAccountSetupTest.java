package com.velnevik.email.activity.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Looper;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.velnevik.email.util.AccountCheckTask;
import com.velnevik.email.util.CheckTaskCallback;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Mail account setup against a real IMAP/SMTP server on loopback (GreenMail): the account that
 * AccountLogin builds in SetupData is checked by AccountCheckTask (a JavaMail login to the incoming,
 * then the outgoing server) and, once both pass, committed as AccountLogin.onAccountOptions does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MailAccountSetupTest {

    private static final String EMAIL = "alice@velnevik.test";
    private static final String PASSWORD = "alice-secret";

    private GreenMail mailServer;
    private int imapPort;
    private int smtpPort;
    private Activity screen;

    private Integer result;
    private String error;

    @Before
    public void setUp() throws Exception {
        imapPort = freePort();
        smtpPort = freePort();
        mailServer = new GreenMail(new ServerSetup[] {
                new ServerSetup(imapPort, "127.0.0.1", ServerSetup.PROTOCOL_IMAP),
                new ServerSetup(smtpPort, "127.0.0.1", ServerSetup.PROTOCOL_SMTP)});
        mailServer.start();
        mailServer.setUser(EMAIL, EMAIL, PASSWORD);
        screen = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        mailServer.stop();
    }

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return s.getLocalPort();
        }
    }

    /** The account as the manual IMAP setup leaves it in SetupData: login, server, no security. */
    private Account imapAccount(String password) {
        SetupData.init(2);
        Account account = SetupData.getAccount();
        HostAuth recv = account.getOrCreateHostAuthRecv(screen);
        recv.setLogin(EMAIL, password);
        recv.setConnection(HostAuth.SCHEME_IMAP, "127.0.0.1", imapPort, 0);
        HostAuth send = account.getOrCreateHostAuthSend(screen);
        send.setLogin(EMAIL, password);
        send.setConnection(HostAuth.SCHEME_SMTP, "127.0.0.1", smtpPort, 0);
        account.setEmailAddress(EMAIL);
        account.setDisplayName(EMAIL);
        AccountLogin.setFlagsForProtocol(account, HostAuth.SCHEME_IMAP);
        return account;
    }

    /** Runs the check as AccountLogin's callback starts it and waits for its report. */
    private int check(int mode, Account account) throws Exception {
        result = null;
        error = null;
        AccountCheckTask task = new AccountCheckTask(screen, mode, account, new CheckTaskCallback() {
            @Override public void onProceedNext(int checkMode) { }
            @Override public void onEnableProceedButtons(boolean enable) { }
            @Override public void onError(String msg) { error = msg; }
            @Override public void onCheckSettingsComplete(int settingsResult) { result = settingsResult; }
            @Override public void onCheckingDialogCancel() { }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        task.get(30, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("the check reported nothing", result);
        return result;
    }

    @Test
    public void rightPasswordPassesBothServersAndTheAccountIsSaved() throws Exception {
        Account account = imapAccount(PASSWORD);
        assertEquals(AccountCheckTask.RESULT_OK, check(AccountCheckTask.CHECK_INCOMING, account));
        assertEquals(AccountCheckTask.RESULT_OK, check(AccountCheckTask.CHECK_OUTGOING, account));

        AccountSettingsUtils.commitSettings(screen, account);
        assertTrue(account.isSaved());
        ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        ContentValues recv = null;
        ContentValues saved = null;
        for (ShadowContentResolver.InsertStatement insert : resolver.getInsertStatements()) {
            if (insert.getUri().equals(HostAuth.CONTENT_URI) && "imap".equals(insert.getContentValues().getAsString("protocol"))) {
                recv = insert.getContentValues();
            } else if (insert.getUri().equals(Account.CONTENT_URI)) {
                saved = insert.getContentValues();
            }
        }
        assertNotNull("no incoming server row", recv);
        assertEquals(imapPort, (int) recv.getAsInteger("port"));
        assertEquals(EMAIL, recv.getAsString("login"));
        assertNotNull("no account row", saved);
        assertEquals(EMAIL, saved.getAsString("emailAddress"));
        assertEquals(account.mHostAuthRecv.mId, (long) saved.getAsLong("hostAuthKeyRecv"));
        assertEquals(account.mHostAuthSend.mId, (long) saved.getAsLong("hostAuthKeySend"));
    }

    @Test
    public void wrongPasswordIsAnAuthenticationFailure() throws Exception {
        Account account = imapAccount("not-her-password");
        assertEquals(AccountCheckTask.RESULT_AUTHENTICATION_FAILED,
                check(AccountCheckTask.CHECK_INCOMING | AccountCheckTask.CHECK_OUTGOING, account));
        assertNotNull(error);
        assertFalse(account.isSaved());
    }
}
