package com.velnevik.icolleague2.emmmine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanretia.appstore.utils.AppStoreDataUtil;
import com.lanretia.base.db.EMMSmsDBUtil;
import com.lanretia.base.entity.App;
import com.lanretia.base.entity.EMMPersonAddress;
import com.lanretia.base.entity.EMMSDKConfig;
import com.lanretia.base.entity.MmsEntity;
import com.lanretia.base.listener.EMMActionCallback;
import com.lanretia.base.util.EMMLoginDataUtil;
import com.lanretia.browser.entity.Attachment;
import com.lanretia.browser.service.AttachmentDownloadService;
import com.lanretia.browser.util.AttachmentDataUtil;
import com.lanretia.contacts.entity.ContactsAddressBook;
import com.lanretia.mdm.device.DeviceAdminPermission;
import com.lanretia.mdm.net.client.impl.MDMSocketClient;
import com.lanretia.pin.service.PINManager;
import com.lanretia.pin.service.entity.EMMLockType;
import com.lanretia.sandbox.EMMInternalUtil;
import com.lanretia.sandbox.crypto.CryptContext;
import com.lanretia.secure.policy.EMMPolicyTaskManager;
import com.lanretia.secure.policy.EMMPolicyUtil;
import com.lanretia.secure.policy.util.EMMPolicyDataUtil;
import com.lanretia.tools.entity.DeviceInfo;
import com.velnevik.icolleague2.emm.browser.activity.EMMAttachmentListActivity;
import com.velnevik.icolleague2.emm.browser.activity.EMMBrowserActivity;
import com.seldarex.JBlowSnow.SIMsgBasic;
import com.velnevik.icolleague2.emmmain.activity.EMMLauncherSearcherActivity;
import com.velnevik.icolleague2.emmmain.activity.EMMSendSmsActivity;
import com.velnevik.icolleague2.emmmain.activity.EMMSmsDetailActivity;
import com.velnevik.icolleague2.emmmain.impl.EMMUIActionImpl;
import com.velnevik.icolleague2.emmmain.service.ListenService;
import com.velnevik.icolleague2.emmmine.activity.EMMAppSanboxFileActivity;
import com.velnevik.icolleague2.emmmine.activity.EMMDeviceApplicationCheckActivity;
import com.velnevik.icolleague2.emmmine.activity.EMMGetPhotoByPathActivity;
import com.velnevik.icolleague2.emmmine.activity.EMMHookTipsActivity;
import com.velnevik.icolleague2.emmmine.activity.EMMMineAllActivity;
import com.velnevik.icolleague2.emmmine.activity.EMMMineMainActivity;
import com.velnevik.icolleague2.emmmine.activity.EMMMyEquipmentActivity;
import com.velnevik.icolleague2.emmmine.activity.EMMSDKSanboxFileActivity;
import com.velnevik.icolleague2.emmmine.activity.EMMSanboxFileActivity;
import com.velnevik.icolleague2.emmmine.activity.EMMSecurityPolicyActivity;
import com.velnevik.icolleague2.emmmine.activity.EMMTimeControlActivity;
import com.velnevik.icolleague2.emmmine.activity.LoopholeActivity;
import com.velnevik.icolleague2.emmmine.adapter.EMMDataAdapter;
import com.velnevik.icolleague2.emmmine.bean.AppPackageInfo;
import com.velnevik.icolleague2.emmmine.bean.AppStatistics;
import com.velnevik.icolleague2.emmmine.util.EMMICUtil;
import com.velnevik.icolleague2.emmmine.util.EMMPersonAddressDataUtil;
import com.velnevik.icolleague2.emmmine.util.FileDownloadService;
import com.velnevik.icolleague2.utils.initdata.InitConfig;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/**
 * EMM screens as a user reaches them: the Me tab's rows in EMM mode, My EMM's menu, a policy violation's prompt,
 * the MDM server's lock, wipe and unknown commands, the caller notice on a ringing call, and the
 * app check, sandbox and vulnerability screens that used to crash or stay shut.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EmmScreensTest {

    private Application app;
    private final List<String> actions = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the SDK singletons keep the first context they get; each test has a new application
        for (Class<?> c : new Class<?>[]{EMMPolicyTaskManager.class, EMMPolicyUtil.class}) {
            forget(c, "instance");
        }
        forget(PINManager.class, "mInstance");
        forget(com.velnevik.icolleague2.emmmine.util.EMMPolicyDialogUtil.class, "mDataUtil");
        new EMMSDKConfig.Builder().setEMMUIAction(new EMMUIActionImpl()).setEMMActionCallback(new EMMActionCallback() {
            @Override
            public void onEMMAction(String action) {
                actions.add(action);
            }

            @Override
            public void onEMMAction(Context context, String action, Intent intent) {
            }
        }).create();
    }

    @After
    public void tearDown() {
        CryptContext.clearCryptContext(); // the user a test signs in is static: the next test starts signed out
    }

    private static void forget(Class<?> singleton, String field) throws Exception {
        Field f = singleton.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** A 903 policy whose PIN rules block use and whose app list blacklists this app. */
    private void savePolicy() {
        EMMPolicyDataUtil.savePolicy(app, "{\"status\":2000,\"secpolicylist\":[{"
                + "\"secpolicyinfo\":[{\"uidsecpolicyid\":\"P1\",\"isecpolicytype\":\"903\"}],"
                + "\"mobilesecuritycheckitem\":[{\"ichkroot\":\"0\",\"isimcardchanged\":\"0\",\"ichklockscrpwd\":\"0\","
                + "\"iblackcontrol\":\"0\",\"iwhilecontrol\":\"0\",\"iwifiblackcontrol\":\"0\",\"iwifiwhitecontrol\":\"0\","
                + "\"icontrol\":\"0\",\"ilockcode\":\"1\",\"inumlock\":\"8\",\"icodemaxvalidnologin\":\"1\"}],"
                + "\"mobilecheckapplist\":[{\"itype\":\"3\",\"idevicetype\":\"255\",\"strappname\":\"Blocked app\","
                + "\"strpackagename\":\"" + app.getPackageName() + "\"}]}]}");
    }

    private static View byText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = byText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void tap(View v) {
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void emmMeTabRowsOpenTheirScreens() throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putBoolean("EMM_OPEN", true);
        InitConfig.getInstance().mineList = null; // read the settings afresh in EMM mode
        Activity me = Robolectric.buildActivity(EMMMineMainActivity.class).setup().get();
        View row = byText(me.getWindow().getDecorView(), "Security policy");
        assertNotNull(row);
        assertNull(byText(me.getWindow().getDecorView(), "My card")); // standalone rows stay out
        tap(row);
        Intent next = shadowOf(me).getNextStartedActivity();
        assertEquals(EMMSecurityPolicyActivity.class.getName(), next.getComponent().getClassName());
        Activity policy = Robolectric.buildActivity(EMMSecurityPolicyActivity.class, next).setup().get();
        assertEquals(app.getString(R.string.emm_secure_secure_strategy),
                ((TextView) policy.findViewById(R.id.header_bar_tv_title)).getText().toString());
    }

    @Test
    public void myEmmShowsItsMenuWithIconsAndARowOpensItsScreen() {
        Activity mine = Robolectric.buildActivity(EMMMineAllActivity.class).setup().get();
        ViewGroup rows = mine.findViewById(R.id.content_layout);
        assertTrue(rows.isShown());
        assertEquals(7, rows.getChildCount());
        for (int i = 0; i < rows.getChildCount(); i++) {
            assertNotNull(((ImageView) rows.getChildAt(i).findViewById(R.id.mine_item_icon_iv)).getDrawable()); // the icon names a drawable
        }
        tap(byText(rows, "My devices"));
        assertEquals(EMMMyEquipmentActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pinViolationShowsItsPromptAndQuitsWhenConfirmed() throws Exception {
        PINManager.getInstance(app).saveLockType(EMMLockType.NUMBER.getValue());
        PINManager.getInstance(app).savePIN("1234567");
        savePolicy();
        EMMPolicyUtil.getInstance(app).checkLocalPolicy(true);
        long until = System.currentTimeMillis() + 10000;
        while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < until) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertNotNull(prompt);
        assertNotNull(byText(prompt.getWindow().getDecorView(),
                app.getString(R.string.emm_securepolicy_gesture_password_notcompliant)));
        tap(byText(prompt.getWindow().getDecorView(), app.getString(R.string.sure)));
        assertEquals(Collections.singletonList("emm_quit"), actions);
    }

    private static SIMsgBasic command(String type) {
        SIMsgBasic m = new SIMsgBasic();
        m.str_name = "controlDevice";
        m.ms = new java.util.HashMap<>();
        m.ms.put("controltype", type);
        return m;
    }

    @Test
    public void mdmCommandsLockAndWipeAndRefuseTheUnknown() {
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(new ComponentName(app, DeviceAdminPermission.class));
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        assertFalse(keyguard.isKeyguardLocked());

        assertEquals(0, new MDMSocketClient().onReceive(app, command("lockscreen")).i1);
        assertTrue(keyguard.isKeyguardLocked());

        assertEquals(-1, new MDMSocketClient().onReceive(app, command("formatdisk")).i1);
        assertTrue(actions.isEmpty());

        assertEquals(0, new MDMSocketClient().onReceive(app, command("erasedata")).i1);
        assertEquals(Collections.singletonList("emm_logout"), actions);
    }

    @Test
    public void aCommandTheChannelRefusesShowsTheFailureMessage() throws Exception {
        DeviceInfo tablet = new Gson().fromJson("{\"uidmobiledevid\":\"alice-tablet-1\",\"strdevname\":\"Alice's tablet\",\"strosname\":\"Android\"}", DeviceInfo.class);
        Activity control = Robolectric.buildActivity(EMMTimeControlActivity.class,
                new Intent(app, EMMTimeControlActivity.class).putExtra("info", tablet)).setup().get();
        tap(control.findViewById(R.id.emm_lock_screen));
        tap(byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.sure)));
        long until = System.currentTimeMillis() + 10000; // the command goes out on its own thread
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < until) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("发送指令失败", ShadowToast.getTextOfLatestToast()); // no MDM channel here: the code's failure message
    }

    @Test
    public void ringingCallFromAKnownNumberShowsTheCallerUntilTheCallEnds() throws Exception {
        EMMPersonAddress bob = new EMMPersonAddress();
        bob.number = "8613800000000";
        bob.msg = "Bob-Sales";
        EMMPersonAddressDataUtil.getInstance(app).setPersonAddressMap(Collections.singletonMap(bob.number, bob));
        Robolectric.buildService(ListenService.class).create();
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800000000");
        View notice = noticeView();
        assertNotNull(notice);
        assertEquals("Bob", ((TextView) notice.findViewById(R.id.emm_phone_call_name_tv)).getText().toString());
        assertEquals("Sales", ((TextView) notice.findViewById(R.id.emm_phone_call_dept_tv)).getText().toString());

        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
        assertNull(noticeView());
    }

    @Test
    public void aCallAfterTheCallWatcherStoppedShowsNoNotice() throws Exception {
        EMMPersonAddress bob = new EMMPersonAddress();
        bob.number = "8613800000000";
        bob.msg = "Bob-Sales";
        EMMPersonAddressDataUtil.getInstance(app).setPersonAddressMap(Collections.singletonMap(bob.number, bob));
        Robolectric.buildService(ListenService.class).create().destroy();
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800000000");
        assertNull(noticeView());
    }

    @Test
    public void smsToTypedWhitelistNumbersIsSentToEachOfThem() {
        EMMPolicyDataUtil.savePolicy(app, "{\"status\":2000,\"secpolicylist\":[{"
                + "\"secpolicyinfo\":[{\"uidsecpolicyid\":\"P6\",\"isecpolicytype\":\"906\"}],"
                + "\"contactWhiteList\":[{\"phonenumber\":\"13800000001\",\"struserdes\":\"Ann\"},"
                + "{\"phonenumber\":\"13800000002\",\"struserdes\":\"Bob\"}]}]}");
        registerPhoneThreads();
        Activity sms = Robolectric.buildActivity(EMMSendSmsActivity.class).setup().get();
        ((TextView) sms.findViewById(R.id.emm_sends_content_edit)).setText("13800000001 13800000002");
        ((TextView) sms.findViewById(R.id.emm_send_content_edit)).setText("Meeting at 3");
        sms.findViewById(R.id.emm_send_tv).performClick();
        ShadowLooper.idleMainLooper();
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertNotNull(sent);
        assertEquals("13800000002", sent.getDestinationAddress());
        assertEquals("Meeting at 3", sent.getText());
    }

    /** An SMS policy that lets texts go to Ann's number, 13800000001, alone. */
    private void saveSmsWhitelistOfAnn() {
        EMMPolicyDataUtil.savePolicy(app, "{\"status\":2000,\"secpolicylist\":[{"
                + "\"secpolicyinfo\":[{\"uidsecpolicyid\":\"P6\",\"isecpolicytype\":\"906\"}],"
                + "\"areaFencingCheckItem\":[{\"idisplaymsg\":\"1\"}],"
                + "\"contactWhiteList\":[{\"phonenumber\":\"13800000001\",\"struserdes\":\"Ann\"}]}]}");
    }

    @Test
    public void smsReplyInAThreadGoesOnlyToAWholeWhitelistedNumber() throws Exception {
        saveSmsWhitelistOfAnn();
        EMMPolicyDataUtil.setOpenLauncher(app, true);
        forget(EMMSmsDBUtil.class, "mInstance");
        for (String number : new String[]{"1380000", "13800000001"}) { // part of Ann's number, then Ann's
            MmsEntity received = new MmsEntity();
            received.threadId = received.address = number;
            received.body = "Call me";
            received.type = "1";
            received.date = "1";
            EMMSmsDBUtil.getInstance(app).addSms(Collections.singletonList(received));
            Activity thread = Robolectric.buildActivity(EMMSmsDetailActivity.class,
                    new Intent(app, EMMSmsDetailActivity.class).putExtra("threadId", number)).setup().get();
            TextView title = thread.findViewById(R.id.header_bar_tv_title);
            long until = System.currentTimeMillis() + 10000; // the thread is read on its own thread
            while (title.getText().length() == 0 && System.currentTimeMillis() < until) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
            ((TextView) thread.findViewById(R.id.emm_send_content_edit)).setText("On my way");
            thread.findViewById(R.id.emm_details_send_tv).performClick();
            ShadowLooper.idleMainLooper();
            ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
            assertEquals(number.equals("1380000") ? null : number, sent == null ? null : sent.getDestinationAddress());
        }
    }

    @Test
    public void smsToAPassedContactGoesOnlyToAWholeWhitelistedNumber() {
        saveSmsWhitelistOfAnn();
        registerPhoneThreads();
        for (String number : new String[]{"1380000", "13800000001"}) { // part of Ann's number, then Ann's
            ContactsAddressBook contact = new ContactsAddressBook();
            contact.name = "Ann";
            contact.mobiles = number;
            Activity sms = Robolectric.buildActivity(EMMSendSmsActivity.class, new Intent(app, EMMSendSmsActivity.class)
                    .putExtra("contact_search_select_result", contact)).setup().get();
            shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
            ((TextView) sms.findViewById(R.id.emm_send_content_edit)).setText("Meeting at 3");
            sms.findViewById(R.id.emm_send_tv).performClick();
            ShadowLooper.idleMainLooper();
            ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
            assertEquals(number.equals("1380000") ? null : number, sent == null ? null : sent.getDestinationAddress());
        }
    }

    @Test
    public void whitelistSearchReturnsTheMatchingContactThatIsTapped() {
        ArrayList<ContactsAddressBook> white = new ArrayList<>();
        for (String[] c : new String[][]{{"Ann", "13800000001"}, {"Bob", "13800000002"}}) {
            ContactsAddressBook contact = new ContactsAddressBook();
            contact.name = c[0];
            contact.mobiles = c[1];
            white.add(contact);
        }
        Intent pick = new Intent(app, EMMLauncherSearcherActivity.class)
                .putExtra(EMMLauncherSearcherActivity.WHITE_CONFIG_KEY, white);
        Activity search = Robolectric.buildActivity(EMMLauncherSearcherActivity.class, pick).setup().get();
        ((TextView) search.findViewById(R.id.search_et)).setText("Bob");
        ((PullToRefreshListView) search.findViewById(R.id.listview)).getRefreshableView().performItemClick(null, 1, 0); // the first row under the header
        ContactsAddressBook picked = (ContactsAddressBook) shadowOf(search).getResultIntent()
                .getSerializableExtra("contact_search_select_result");
        assertEquals("Bob", picked.name);
    }

    private static void registerPhoneThreads() {
        ShadowContentResolver.registerProviderInternal("mms-sms", new ContentProvider() { // the phone's thread ids
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
                MatrixCursor thread = new MatrixCursor(new String[]{"_id"});
                thread.addRow(new Object[]{7L});
                return thread;
            }
            @Override public String getType(Uri u) { return null; }
            @Override public Uri insert(Uri u, ContentValues v) { return null; }
            @Override public int delete(Uri u, String s, String[] a) { return 0; }
            @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
    }

    private static View noticeView() throws Exception {
        Field f = com.velnevik.icolleague2.emmmine.util.EMMCallNoticeUtil.class.getDeclaredField("mView");
        f.setAccessible(true);
        return (View) f.get(com.velnevik.icolleague2.emmmine.util.EMMCallNoticeUtil.getInstance());
    }

    @Test
    public void appCheckListsABlacklistedApp() {
        savePolicy();
        Activity check = Robolectric.buildActivity(EMMDeviceApplicationCheckActivity.class).setup().get();
        ListView list = check.findViewById(R.id.emm_device_lv_lsitview);
        View row = list.getAdapter().getView(1, null, list);
        assertNotNull(byText(row, "Blocked app"));
    }

    @Test
    public void sandboxFolderOpensFromTheList() {
        Activity files = Robolectric.buildActivity(EMMSanboxFileActivity.class).setup().get();
        ListView list = files.findViewById(R.id.emm_sanbox_file_list_lv);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent next = shadowOf(files).getNextStartedActivity();
        assertEquals(EMMSDKSanboxFileActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Keeps a user and opens the sandbox, as a right login does. */
    private void signIn() {
        EMMInternalUtil.saveUD(app, "alice", "alice-phone-1", "token-1");
        EMMInternalUtil.initSandbox(app);
    }

    @Test
    public void deletingTheSelectedRowOfAFilteredFolderDeletesThatFile() throws Exception {
        signIn();
        File dir = new File(app.getFilesDir(), "sdcard");
        dir.mkdirs();
        new File(dir, "plan.txt").createNewFile();
        new File(dir, "notes.txt").createNewFile();
        Activity files = Robolectric.buildActivity(EMMSDKSanboxFileActivity.class,
                new Intent(app, EMMSDKSanboxFileActivity.class).putExtra("fileSystem", dir.getPath())).setup().get();
        ListView list = files.findViewById(R.id.emm_app_sanbox_file_list_lv);
        String second = ((Attachment) list.getAdapter().getItem(1)).getFileName();
        ((EditText) files.findViewById(R.id.emm_message_edit_et)).setText(second); // the search leaves one row
        tap(files.findViewById(R.id.emm_message_edit_tv));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        tap(files.findViewById(R.id.emm_sanbox_file_delete_tv));
        tap(byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.sure)));
        assertFalse(new File(dir, second).exists());
        assertTrue(new File(dir, second.equals("plan.txt") ? "notes.txt" : "plan.txt").exists());
    }

    @Test
    public void sharingAnUppercaseImageAsksTheImageSharePolicy() throws Exception {
        EMMPolicyDataUtil.savePolicy(app, "{\"status\":2000,\"secpolicylist\":[{"
                + "\"secpolicyinfo\":[{\"uidsecpolicyid\":\"P2\",\"isecpolicytype\":\"912\"}],"
                + "\"tblmobilesecuritycontrolitem\":[{\"stritemname\":\"1\",\"iitemvalue\":\"1\"},"
                + "{\"stritemname\":\"2\",\"iitemvalue\":\"0\"}]}]}"); // files may go out, images may not
        signIn();
        File photo = new File(app.getFilesDir(), "Photo.JPG");
        photo.createNewFile();
        Attachment stored = new Attachment();
        stored.setFileName(photo.getName());
        stored.setPath(photo.getPath());
        stored.setUuid("a1");
        AttachmentDataUtil.saveAttachmentList(app, Collections.singletonList(stored), "com.velnevik.notes");
        App notes = new App();
        notes.setAppcode("com.velnevik.notes");
        notes.setPublishtype("2");
        Activity files = Robolectric.buildActivity(EMMAppSanboxFileActivity.class, new Intent(app, EMMAppSanboxFileActivity.class)
                .putExtra(EMMAppSanboxFileActivity.SANBOX_FILE_APP_CODE_KEY, notes)
                .putExtra(EMMAppSanboxFileActivity.SANBOX_FILE_APP_PUBLISH_TYPE_KEY, "2")).setup().get();
        ListView list = files.findViewById(R.id.emm_app_sanbox_file_list_lv);
        tap(byText(list.getAdapter().getView(0, null, list), app.getString(R.string.share)));
        Intent next = shadowOf(files).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(EMMHookTipsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void sharingADownloadedAttachmentLeavesNoCopyInSharedStorage() throws Exception {
        signIn();
        File plan = new File(app.getFilesDir(), "plan.txt");
        Files.write(plan.toPath(), "Plan B".getBytes("UTF-8"));
        Attachment stored = new Attachment();
        stored.setFileName(plan.getName());
        stored.setPath(plan.getPath());
        stored.setUuid("a2");
        stored.setStatus(1);
        AttachmentDataUtil.saveAttachmentList(app, Collections.singletonList(stored), "com.velnevik.notes");
        for (Class<? extends Service> download : Arrays.asList(AttachmentDownloadService.class, FileDownloadService.class)) {
            Intent bind = new Intent(app, download); // the list binds both download services
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                    Robolectric.buildService(download, bind).create().get().onBind(bind));
        }
        Activity files = Robolectric.buildActivity(EMMAttachmentListActivity.class, new Intent(app, EMMAttachmentListActivity.class)
                .putExtra("appcode", "com.velnevik.notes")).setup().get();
        ListView list = files.findViewById(R.id.download_list_lv);
        tap(byText(list.getAdapter().getView(0, null, list), app.getString(R.string.share)));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.right_btn)); // to another app
        Intent chooser = shadowOf(files).getNextStartedActivity();
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("Plan B", new Scanner(app.getContentResolver().openInputStream(stream), "UTF-8").nextLine());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "emm/plan.txt").exists());
    }

    @Test
    public void virusScanResultCountsTheFoundApps() {
        ArrayList<AppPackageInfo> found = new ArrayList<>();
        AppPackageInfo virus = new AppPackageInfo();
        virus.setPackageName(app.getPackageName()); // still installed
        found.add(virus);
        Intent intent = new Intent(app, LoopholeActivity.class).putExtra("virusPackageList", found);
        Activity result = Robolectric.buildActivity(LoopholeActivity.class, intent).setup().get();
        assertNotNull(byText(result.getWindow().getDecorView(),
                app.getString(R.string.emm_setting_found_key_vulnerability, "1")));
    }

    /** Data statistics: an app that used more than 2 GB is listed, its bar full. */
    @Test
    public void dataStatisticsListsAnAppPastTwoGigabytes() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        AppStatistics video = new AppStatistics();
        video.setAppName("Video");
        video.setMobileData(3L * 1024 * 1024 * 1024);
        ArrayList<AppStatistics> apps = new ArrayList<>(Collections.singletonList(video));
        View row = new EMMDataAdapter(screen, apps, 1000).getView(0, null, new ListView(screen));
        assertEquals(1000, ((ProgressBar) row.findViewById(R.id.test1)).getProgress());
    }

    @Test
    public void aSavedBackClipPhotoPathIsShownWhenTheScreenOpensAgain() throws Exception {
        signIn();
        forget(EMMLoginDataUtil.class, "mInstance"); // it keeps the first application it gets
        Activity screen = Robolectric.buildActivity(EMMGetPhotoByPathActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.emm_get_photo_et)).setText("DCIM/backclip");
        tap(screen.findViewById(R.id.emm_get_photo_confirm)); // Save
        Activity again = Robolectric.buildActivity(EMMGetPhotoByPathActivity.class).setup().get();
        assertEquals("DCIM/backclip", ((EditText) again.findViewById(R.id.emm_get_photo_et)).getText().toString());
    }

    @Test
    public void theBrowserKeyOpensItsAppInTheSecureBrowser() {
        signIn(); // the store list is kept in the user's sandbox
        App browser = new App();
        browser.setAppcode("com.velnevik.browser");
        browser.setAppname("Browser");
        browser.setDownloadurl("https://www.example.com/");
        browser.setPublishtype("2");
        AppStoreDataUtil.saveAppStoreLists(app, Collections.singletonList(browser));
        Activity mine = Robolectric.buildActivity(EMMMineAllActivity.class).setup().get();
        EMMICUtil.onEmmClick(mine, "emm-browser", "com.velnevik.browser"); // a Me-tab browser row passes its app code
        assertEquals(EMMBrowserActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSystemMessagePushOpenedWithTheAppContextOpensTheMessageScreen() {
        assertTrue(com.velnevik.icolleague2.emm.appstore.util.EMMMessageDetailUtil.gotoDetailFromPush(app,
                "{\"action\":3,\"data\":{\"type\":\"system\",\"data\":{\"idisplay\":\"1\",\"id\":\"m1\"}}}"));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(app.getPackageName() + ".action.EMM_MESSAGE_MAIN_ACTION", next.getAction());
    }

    @Test
    public void deletingAlbumItemsWhenOneFileIsGoneStillDeletesTheRest() throws Exception {
        signIn();
        com.lanretia.sandbox.container.FileContainer files = EMMInternalUtil.getFileContainer(app);
        files.putFile(new java.io.ByteArrayInputStream(new byte[]{1}), "/kept.jpg", null);
        EMMInternalUtil.getShareFileContainer(app, "emm_album").edit().putString("emm_album", "/gone.jpg,/kept.jpg"); // gone.jpg's file is no longer there
        Activity screen = Robolectric.buildActivity(com.velnevik.icolleague2.emmmain.activity.EMMAlbumActivity.class).setup().get();
        tap(screen.findViewById(R.id.emm_message_toview_tv)); // select all
        tap(screen.findViewById(R.id.emm_message_delete_tv));
        Object store = app.getSharedPreferences("emm_album", 0);
        Field lock = store.getClass().getDeclaredField("mLock");
        lock.setAccessible(true);
        String failure = app.getString(R.string.delete_failure);
        String success = app.getString(R.string.delete_success);
        synchronized (lock.get(store)) { // the list is stored slowly: gone.jpg's failure is shown while kept.jpg is deleted
            tap(byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.auto_service_confirm)));
            for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end && !failure.equals(ShadowToast.getTextOfLatestToast()); ) {
                ShadowLooper.idleMainLooper();
            }
        }
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end && !success.equals(ShadowToast.getTextOfLatestToast()); ) {
            ShadowLooper.idleMainLooper();
        }
        assertEquals(success, ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.emm_album_no_result).getVisibility());
    }

    @Test
    public void anAttachmentWhoseDownloadBreaksOffIsNotKeptHalfWritten() throws Exception {
        signIn();
        java.io.InputStream broken = new java.io.SequenceInputStream(new java.io.ByteArrayInputStream("Plan".getBytes("UTF-8")),
                new java.io.InputStream() {
                    @Override
                    public int read() throws java.io.IOException {
                        throw new java.io.IOException("connection reset"); // the download breaks off after four bytes
                    }
                });
        com.velnevik.icolleague2.emmmine.util.EMMICDownloadUtil.saveInputStream(app,
                com.velnevik.icolleague2.emmmine.util.EMMICDownloadUtil.EMAIL_FILE_TYPE, broken, "/", "plan.txt", true);
        assertFalse(new File(EMMInternalUtil.getFileContainer(app).getFileBasePath(), "plan.txt").exists());
    }

    @Test
    public void theAlbumChecksTheRowPressedAfterScrollingAndItsPreviewKeepsUpWithTwoDeletions() throws Exception {
        signIn();
        StringBuilder album = new StringBuilder();
        for (int i = 0; i < 30; i++) {
            EMMInternalUtil.getFileContainer(app).putFile(new java.io.ByteArrayInputStream(new byte[]{1}), "/p" + i + ".jpg", null);
            album.append(i == 0 ? "" : ",").append("/p").append(i).append(".jpg");
        }
        EMMInternalUtil.getShareFileContainer(app, "emm_album").edit().putString("emm_album", album.toString());
        Activity screen = Robolectric.buildActivity(com.velnevik.icolleague2.emmmain.activity.EMMAlbumActivity.class).setup().get();
        android.support.v7.widget.RecyclerView grid = screen.findViewById(R.id.recycler_view);
        grid.scrollBy(0, 100000); // the rows are bound again as the user scrolls down and back up
        grid.scrollBy(0, -100000);
        tap(screen.findViewById(R.id.emm_album_cancel_tv)); // out of selection mode
        for (int round = 1; round <= 2; round++) { // the first photo is selected and deleted, twice
            pressRow(grid, 0, true);
            assertEquals(View.VISIBLE, grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.emm_check_box).getVisibility());
            tap(screen.findViewById(R.id.emm_message_delete_tv));
            tap(byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.auto_service_confirm)));
            for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end && ShadowToast.shownToastCount() < round; ) {
                ShadowLooper.idleMainLooper();
            }
        }
        pressRow(grid, 0, false); // a tap on the first photo left opens the preview of the 28 left
        ViewGroup content = screen.findViewById(android.R.id.content);
        ViewGroup preview = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        assertEquals(28, ((android.support.v4.view.ViewPager) preview.getChildAt(0)).getAdapter().getCount());
    }

    /** A finger's tap, or long press, on a row of the grid. */
    private static void pressRow(android.support.v7.widget.RecyclerView grid, int position, boolean longPress) {
        View row = grid.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long down = android.os.SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(longPress ? 1000 : 50, java.util.concurrent.TimeUnit.MILLISECONDS);
        long up = android.os.SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(android.view.MotionEvent.obtain(down, up, android.view.MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void leavingTheAlbumRemovesTheCopyOfEachVideo() throws Exception {
        signIn();
        for (String video : new String[]{"/v1.mp4", "/v2.mp4"}) {
            EMMInternalUtil.getFileContainer(app).putFile(new java.io.ByteArrayInputStream(new byte[]{1}), video, null);
        }
        EMMInternalUtil.getShareFileContainer(app, "emm_album").edit().putString("emm_album", "/v1.mp4,/v2.mp4");
        Robolectric.buildActivity(com.velnevik.icolleague2.emmmain.activity.EMMAlbumActivity.class).setup().pause().stop().destroy();
        assertTrue(new File(app.getFilesDir(), "MediaApp").exists()); // the copies were made
        assertFalse(new File(app.getFilesDir(), "MediaApp/v1.mp4").exists());
        assertFalse(new File(app.getFilesDir(), "MediaApp/v2.mp4").exists());
    }
}
