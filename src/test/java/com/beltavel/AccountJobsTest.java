/*
 * Drives the account screens under Robolectric: log in, register, third-party login, log out,
 * password change, and mail and phone binding. Each test starts from TestSupport.setUp, reaches
 * screens through the same buttons a user presses, and waits for asynchronous replies with waitFor
 * or settle. It then checks the stored login id, the chat login, toasts, and the account records
 * read back through kept. Tests that change an account create a fresh one with newAccount, so they
 * do not disturb the shared test users.
 */
package com.beltavel;

import static com.beltavel.TestSupport.call;
import static com.beltavel.TestSupport.click;
import static com.beltavel.TestSupport.confirm;
import static com.beltavel.TestSupport.field;
import static com.beltavel.TestSupport.newAccount;
import static com.beltavel.TestSupport.nextStarted;
import static com.beltavel.TestSupport.open;
import static com.beltavel.TestSupport.settings;
import static com.beltavel.TestSupport.settle;
import static com.beltavel.TestSupport.toast;
import static com.beltavel.TestSupport.type;
import static com.beltavel.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.beltavel.activity.AccountBindActivity;
import com.beltavel.activity.AccountSecurityActivity;
import com.beltavel.activity.LoginActivity;
import com.beltavel.activity.RegisterActivity;
import com.beltavel.activity.SystemSettingActivity;
import com.beltavel.utils.LoginUtils;
import com.easemob.chat.EMChatManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1-5: log in, register, WeChat/QQ login, log out, account security. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Runs before every test, so each one starts from the state TestSupport.setUp prepares.
     */
    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    /**
     * This only types and taps; the caller must wait for the result itself, because the reply
     * arrives asynchronously.
     */
    static void login(Activity login, String account, String password) {
        type(login, R.id.edt_username, account);
        type(login, R.id.edt_pass, password);
        click(login, R.id.btn_login);
    }

    /** The app's start, not logged in: Home's right button opens LoginActivity. */
    static LoginActivity loginScreen() {
        // Starting MainActivity fresh means the right button acts for a logged-out user and opens
        // the login screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.right);
        return open(LoginActivity.class);
    }

    /** A field of the account's record kept by the stand-in server. */
    static Object kept(String account, String name) {
        // A linear search by account name; null when the account is not in the records.
        for (Object user : TestSupport.kept("users")) {
            if (account.equals(field(user, "account"))) {
                return field(user, name);
            }
        }
        return null;
    }

    private static long chatUser() {
        // The chat login id is a string, parsed here so it can be compared with the numeric id
        // stored by LoginUtils.
        return Long.parseLong(EMChatManager.getInstance().getCurrentUser());
    }

    @Test
    public void logsIn() {
        LoginActivity login = loginScreen();
        login(login, "testuser1", "123456");
        waitFor("login", login::isFinishing);
        assertEquals(1, LoginUtils.getInstance().getUser_id());
        assertEquals(1, chatUser());
        assertNull(nextStarted());
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() {
        // Local checks show their toasts at once, while the wrong password needs the server's
        // reply, hence the wait. Afterwards the screen stays open and the stored id stays 0.
        LoginActivity login = loginScreen();
        click(login, R.id.btn_login);
        assertEquals("请输入用户名", toast());
        login(login, "testuser1", "");
        assertEquals("请输入密码", toast());
        login(login, "testuser1", "654321");
        waitFor("code 105", () -> "密码不正确".equals(toast()));
        assertFalse(login.isFinishing());
        assertEquals(0, LoginUtils.getInstance().getUser_id());
    }

    @Test
    public void registers() {
        LoginActivity login = loginScreen();
        click(login, R.id.btn_register);
        // The request is kept so the register screen's result can be delivered back to the login
        // screen later.
        Intent asked = shadowOf(login).peekNextStartedActivityForResult().intent;
        RegisterActivity register = open(RegisterActivity.class);
        // A nanoTime suffix gives each run a new account, so registering never hits a name already
        // taken.
        String account = "r" + System.nanoTime();
        type(register, R.id.edt_account, account);
        type(register, R.id.edt_pass_1, "secret1");
        type(register, R.id.edt_pass_2, "secret1");
        type(register, R.id.edt_mail, "me@example.com");
        click(register, R.id.btn_1);
        waitFor("register", register::isFinishing);
        long id = LoginUtils.getInstance().getUser_id();
        // The expected id comes from logging in directly with the MD5 of the password, which
        // checks that registering stored that hash under the new id.
        assertEquals(call("login", "{\"account\":\"" + account + "\",\"password\":\"" + AppInfoUtils.md5("secret1")
                + "\"}").optLong("userId"), id);
        assertEquals(id, chatUser());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Delivering the register result back to the login screen must make it finish too.
        shadowOf(login).receiveResult(asked, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        assertTrue(login.isFinishing());
    }

    @Test
    public void registerRefusesBadInputAndTakenAccount() {
        LoginActivity login = loginScreen();
        click(login, R.id.btn_register);
        RegisterActivity register = open(RegisterActivity.class);
        // Each row gives the account, both passwords, the mail and the expected toast. Every step
        // retypes all four fields, so one bad value is tested at a time.
        String[][] steps = {
                {"", "secret1", "secret1", "me@example.com", "请求输入用户名"},
                {"abcde", "secret1", "secret1", "me@example.com", "输入的用户名过短"},
                {"testuser2", "secret1", "", "me@example.com", "请输入密码"},
                {"testuser2", "secret1", "secret2", "me@example.com", "两次输入的密码不一致"},
                {"testuser2", "secret1", "secret1", "me@example", "请输入正确的Email"}};
        int[] fields = {R.id.edt_account, R.id.edt_pass_1, R.id.edt_pass_2, R.id.edt_mail};
        for (String[] step : steps) {
            for (int i = 0; i < fields.length; i++) {
                type(register, fields[i], step[i]);
            }
            click(register, R.id.btn_1);
            assertEquals(step[4], toast());
        }
        // testuser2 is taken: the server refuses it and nobody is logged in
        type(register, R.id.edt_mail, "me@example.com");
        click(register, R.id.btn_1);
        // The refusal shows no particular toast, so the test waits for pending work and then
        // checks that nothing finished and nobody is logged in.
        settle();
        assertFalse(register.isFinishing());
        assertEquals(0, LoginUtils.getInstance().getUser_id());
        assertNull(EMChatManager.getInstance().getCurrentUser());
    }

    @Test
    public void logsInWithWechatAndQq() {
        // Each pass clears the login first, so both icons run a full third-party login. The new id
        // must exceed 4 and match the chat login.
        for (int icon : new int[] {R.id.iv_auth_weixin, R.id.iv_auth_qq}) {
            LoginUtils.getInstance().clear();
            LoginActivity login = loginScreen();
            click(login, icon);
            waitFor("third-party login", login::isFinishing);
            assertTrue(LoginUtils.getInstance().getUser_id() > 4);
            assertEquals(LoginUtils.getInstance().getUser_id(), chatUser());
        }
    }

    @Test
    public void logsOut() {
        TestSupport.loginAs("testuser3", "654321");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SystemSettingActivity settings = settings(main);
        click(settings, R.id.system_menu_7);
        // Logging out needs the dialog's positive button to be pressed.
        confirm(DialogInterface.BUTTON_POSITIVE);
        waitFor("logout", settings::isFinishing);
        // Logging out closes the main screen as well as settings and then starts an intent with
        // the "guide" action.
        assertTrue(main.isFinishing());
        assertEquals(0, LoginUtils.getInstance().getUser_id());
        Intent intent = nextStarted();
        assertEquals("guide", intent.getAction());
        // logging in again from there opens the main screen
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        login(login, "testuser3", "654321");
        waitFor("login", login::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** Settings, menu 1: AccountSecurityActivity. */
    static AccountSecurityActivity security() {
        // This starts MainActivity and opens its settings, whose first menu leads to the account
        // security screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(settings(main), R.id.system_menu_1);
        return open(AccountSecurityActivity.class);
    }

    @Test
    public void changesPasswordAndBindsMailAndPhone() {
        // A fresh account keeps the password change away from the shared test users.
        String account = newAccount("oldpass");
        TestSupport.loginAs(account, "oldpass");
        AccountSecurityActivity security = security();
        click(security, R.id.tv_item_1);
        AccountBindActivity bind = open(AccountBindActivity.class);
        type(bind, R.id.edt_newpass, "newpass");
        type(bind, R.id.edt_againpass, "newpass");
        click(bind, R.id.btn_ok);
        waitFor("password saved", bind::isFinishing);

        // The mail and phone forms save with the title's right button, while the password form
        // uses btn_ok.
        click(security, R.id.tv_item_2);
        AccountBindActivity mail = open(AccountBindActivity.class);
        type(mail, R.id.edt_mail, "new.mail@example.com");
        click(mail, R.id.right);
        waitFor("mail saved", mail::isFinishing);

        click(security, R.id.tv_item_3);
        AccountBindActivity phone = open(AccountBindActivity.class);
        type(phone, R.id.edt_mobile, "13800138000");
        click(phone, R.id.right);
        waitFor("phone saved", phone::isFinishing);
        // Reads the stored records directly to confirm both bindings reached the account.
        assertEquals("new.mail@example.com", kept(account, "email"));
        assertEquals("13800138000", kept(account, "phone"));

        // Logging out and back in with the new password proves the change took effect.
        LoginUtils.getInstance().clear();
        LoginActivity login = loginScreen();
        login(login, account, "newpass");
        waitFor("login", login::isFinishing);
    }

    @Test
    public void accountFormsRefuseBadInput() {
        // Every form here must refuse its input locally, so nothing in the account's stored record
        // may change.
        String account = newAccount("123456");
        TestSupport.loginAs(account, "123456");
        AccountSecurityActivity security = security();
        click(security, R.id.tv_item_1);
        AccountBindActivity bind = open(AccountBindActivity.class);
        click(bind, R.id.btn_ok);
        assertEquals("请输入密码", toast());
        type(bind, R.id.edt_newpass, "newpass");
        // "newpas" differs from "newpass" by one letter, which is enough to trigger the mismatch
        // toast.
        type(bind, R.id.edt_againpass, "newpas");
        click(bind, R.id.btn_ok);
        assertEquals("两次输入密码不一致", toast());

        click(security, R.id.tv_item_2);
        AccountBindActivity mail = open(AccountBindActivity.class);
        type(mail, R.id.edt_mail, "new.mail@example");
        click(mail, R.id.right);
        assertEquals("请输入正确的邮箱地址", toast());

        click(security, R.id.tv_item_3);
        AccountBindActivity phone = open(AccountBindActivity.class);
        // This number has only ten digits, so the phone check must refuse it.
        type(phone, R.id.edt_mobile, "1380013800");
        click(phone, R.id.right);
        assertEquals("请输入正确的手机号", toast());
        // The test waits for any pending work before asserting that no form finished.
        settle();
        assertFalse(bind.isFinishing() || mail.isFinishing() || phone.isFinishing());
        assertEquals(AppInfoUtils.md5("123456"), kept(account, "password"));
        // Concatenating both values gives "" only when the phone and mail are both stored as empty
        // strings, since a null would add the text "null".
        assertEquals("", kept(account, "phone") + "" + kept(account, "email"));
    }
}
