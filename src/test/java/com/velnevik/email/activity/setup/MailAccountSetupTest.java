package com.velnevik.email.activity.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.velnevik.email.activity.Welcome;
import com.velnevik.email.service.MailService;
import com.velnevik.email.util.AccountCheckTask;
import com.velnevik.email.util.CheckTaskCallback;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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

    private static int freePort() {
        return com.velnevik.icolleague2.utils.net.StubApi.freePort();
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
    public void rightPasswordPassesBothServersAndTheAccountIsStoredAndOpened() throws Exception {
        Account account = imapAccount(PASSWORD);
        assertEquals(AccountCheckTask.RESULT_OK, check(AccountCheckTask.CHECK_INCOMING, account));
        assertEquals(AccountCheckTask.RESULT_OK, check(AccountCheckTask.CHECK_OUTGOING, account));

        // as AccountLogin.onAccountOptions does, with the "default account" box left unchecked
        AccountSettingsUtils.commitSettings(screen, account);
        assertTrue(account.isSaved());
        hostRegistersAuthenticators();
        final Bundle[] registered = {null};
        MailService.setupAccountManagerAccount(screen, account, false, false, false, future -> {
            try {
                registered[0] = future.getResult();
            } catch (Exception e) {
                throw new AssertionError("system account create failed", e);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(registered[0]);

        // read back through the provider: the one account is the default, with its servers
        long id = Account.getDefaultAccountId(screen);
        assertEquals(account.mId, id);
        Account stored = Account.restoreAccountWithId(screen, id);
        assertEquals(EMAIL, stored.getEmailAddress());
        assertEquals(imapPort, stored.getOrCreateHostAuthRecv(screen).mPort);
        assertEquals(PASSWORD, stored.getOrCreateHostAuthRecv(screen).mPassword);
        assertEquals(smtpPort, stored.getOrCreateHostAuthSend(screen).mPort);

        // the mail entry now opens the account, not the setup
        assertEquals(AccountSettings.class.getName(), nextScreenFromMailEntry());
    }

    /** The host's part: the system registers each account authenticator the manifest declares. */
    private void hostRegistersAuthenticators() throws Exception {
        PackageManager pm = screen.getPackageManager();
        for (ResolveInfo r : pm.queryIntentServices(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT),
                PackageManager.GET_META_DATA)) {
            XmlResourceParser xml = r.serviceInfo.loadXmlMetaData(pm, AccountManager.AUTHENTICATOR_META_DATA_NAME);
            while (xml.next() != XmlResourceParser.START_TAG) {
                // to the account-authenticator element
            }
            shadowOf(AccountManager.get(screen)).addAuthenticator(
                    xml.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType"));
        }
    }

    private String nextScreenFromMailEntry() throws Exception {
        Activity welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        for (int i = 0; i < 50 && shadowOf(welcome).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(welcome).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void wrongPasswordIsAnAuthenticationFailure() throws Exception {
        Account account = imapAccount("not-her-password");
        assertEquals(AccountCheckTask.RESULT_AUTHENTICATION_FAILED,
                check(AccountCheckTask.CHECK_INCOMING | AccountCheckTask.CHECK_OUTGOING, account));
        assertNotNull(error);
        assertFalse(account.isSaved());
        assertEquals(-1, Account.getDefaultAccountId(screen));
        assertEquals(AccountLogin.class.getName(), nextScreenFromMailEntry());
    }
}
