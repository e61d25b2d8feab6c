/*
 * Runs the account screens end to end under Robolectric through the Host rule. Host launches the
 * app, pumps the main looper, and answers for the account server, Facebook and Play billing. Each
 * test first logs in through the game page's bridge, then taps views by resource id name. It
 * checks the stored current account, the script pushed to the game page, the latest toast, the top
 * screen and the reload count. waitFor polls where a result comes back asynchronously; settle is
 * used where only queued main-looper work remains.
 */
package com.elsatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elsatia.bind.SdkBindActivity;
import com.elsatia.bind.SdkBindEmailActivity;
import com.elsatia.center.SdkCenterActivity;
import com.elsatia.common.Global;
import com.elsatia.data.Account;
import com.elsatia.data.local.LocalDataSource;
import com.elsatia.data.remote.RemoteDataSource;
import com.elsatia.history.SdkHistoryActivity;
import com.elsatia.instant.SdkInstantGameActivity;
import com.elsatia.login.SdkLoginActivity;
import com.elsatia.regist.SdkRegistActivity;
import com.elsatia.web.SdkWebviewActivity;
import com.jalrelor.up2.Host;
import com.jalrelor.up2.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicReference;


/** Jobs 2 to 10: game login, floating button, user centre, login, register, history, bind and instant-game login. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Before each test the rule resets the LocalDataSource and RemoteDataSource singletons and
     * points the SDK's server setting at a fresh GameServer, so accounts from one test never reach
     * another.
     */
    @Rule
    public Host host = new Host();

    /**
     * Fetched on every call, so it is always the instance the app created in the current run.
     */
    private LocalDataSource local() {
        return LocalDataSource.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * The last JavaScript the SDK evaluated on the game WebView. It is null until a login result
     * reaches the page, which is what login() waits for.
     */
    private String script() {
        return shadowOf(host.gameView()).getLastEvaluatedJavascript();
    }

    /**
     * User changes reload the game page, so tests wait for this counter to reach 1, then 2, and so
     * on.
     */
    private int reloads() {
        return shadowOf(host.gameView()).getReloadInvocations();
    }

    /**
     * start() launches the app, grants the storage permission and reports the page as loaded.
     * doLogin is the page's own bridge call, and the wait ends once the page has received a
     * script.
     */
    private void login() {
        host.start();
        host.page().doLogin();
        host.waitFor(() -> script() != null);
    }

    /**
     * The tap starts the user-centre activity, and settle builds it and makes it the top screen.
     */
    private void openCenter() {
        host.floatButton().performClick();
        host.settle();
    }

    /**
     * Polls instead of asserting once, because some toasts appear only after the server replies.
     */
    private void waitForToast(String text) {
        host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void gameLoginAsGuestSavesTheAccountAndTellsThePage() {
        login();

        Account account = local().getCurAccount();
        assertEquals(Host.DEVICE_ID, account.getDeviceId());
        assertEquals("javascript:window.g2b.onLoginSuccess(\"" + account.getId() + "\", 0, \"" + account.getToken() + "\")", script());
        assertEquals("Login succeeded", ShadowToast.getTextOfLatestToast());
        assertTrue(host.floatButton().isShown());
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Free")) {
            assertFalse(item.msg, item.msg.contains(account.getToken()));
        }
    }

    @Test
    public void loadingHiddenRightAfterItIsShownFromAWorkerStaysHidden() throws Exception {
        host.start();
        Thread worker = new Thread(() -> {
            Global.getInstance().showLoading();
            Global.getInstance().hideLoading();
        });
        worker.start();
        worker.join();
        host.settle();
        assertFalse(ReflectionHelpers.<ProgressDialog>getField(Global.getInstance(), "_progressDialog").isShowing());
    }

    @Test
    public void gameLoginKeepsAValidAccountAndRefreshesAnExpiredOne() {
        login();
        Account account = local().getCurAccount();
        host.page().doLogin();
        host.settle();
        assertEquals(account.getToken(), local().getCurAccount().getToken());

        account.setExpiredTime(System.currentTimeMillis() / 1000 - 1);
        local().saveAccount(account);
        String before = script();
        host.page().doLogin();
        host.waitFor(() -> !before.equals(script()));
        assertNotEquals(account.getToken(), local().getCurAccount().getToken());
        assertEquals(account.getId(), local().getCurAccount().getId());
        assertFalse(local().getCurAccount().isExpired());
        assertTrue(script().contains(local().getCurAccount().getToken()));
    }

    @Test
    public void gameLoginFailsWhenTheServerRefusesTheToken() {
        login();
        Account account = local().getCurAccount();
        account.setToken("unknown");
        account.setExpiredTime(0);
        local().saveAccount(account);
        String before = script();

        host.page().doLogin();
        waitForToast("Login failed");
        assertEquals(before, script());
        assertTrue(host.reports.contains("login failed"));
    }

    @Test
    public void floatingButtonSnapsToTheNearerEdgeAndOpensTheUserCentreOnATap() throws Exception {
        login();
        View button = host.floatButton();
        int width = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        assertTrue("a small button, not over the whole game", button.getWidth() > 0 && button.getWidth() < width);

        host.drag(-(width - button.getWidth()) + 10, 20);
        assertEquals(0f, button.getX(), 0f);
        host.drag(width - 20, 20);
        assertEquals(width - button.getWidth(), button.getX(), 0f);
        assertTrue(host.top() instanceof MainActivity);

        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        host.settle();
        assertTrue(host.top() instanceof SdkCenterActivity);
    }

    @Test
    public void userCentreShowsTheUidBindsAGuestAndChangesUser() {
        login();
        openCenter();
        assertEquals("UID: " + local().getCurAccount().getId(), ((TextView) host.view("sdk_center_uid_txt")).getText().toString());

        host.tap("sdk_center_bind");
        assertTrue(host.top() instanceof SdkBindActivity);
        host.top().finish();
        host.settle();

        host.tap("sdk_center_changeuser");
        assertTrue(host.top() instanceof SdkLoginActivity);
    }

    @Test
    public void loginAndRegisterScreensCheckTheEmailAndPasswordFirst() {
        login();
        openCenter();
        host.tap("sdk_center_changeuser");
        checksEmailAndPassword("sdk_login");
        host.tap("sdk_login_regist");
        checksEmailAndPassword("sdk_regist");
    }

    private void checksEmailAndPassword(String screen) {
        host.tap(screen + "_submit");
        assertEquals("Please enter your e-mail", ShadowToast.getTextOfLatestToast());
        host.type(screen + "_username", "player");
        host.tap(screen + "_submit");
        assertEquals("Please enter a valid e-mail", ShadowToast.getTextOfLatestToast());
        host.type(screen + "_username", "player@game.example");
        host.tap(screen + "_submit");
        assertEquals("Please enter your password", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void facebookLoginOnTheLoginScreenChangesTheUserAndReloadsTheGame() {
        login();
        String guest = local().getCurAccount().getId();
        openCenter();
        host.tap("sdk_center_changeuser");

        host.tap("sdk_login_facebook");
        host.answerFacebook("fb-42", "Ann Lee");
        host.waitFor(() -> reloads() == 1);
        assertEquals("Ann Lee", local().getCurAccount().getFbName());
        assertNotEquals(guest, local().getCurAccount().getId());
        assertTrue(host.top() instanceof MainActivity);
        assertEquals("Login succeeded", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void facebookLoginCancelledShowsTheFailure() {
        login();
        openCenter();
        host.tap("sdk_center_changeuser");
        host.tap("sdk_login_facebook");
        host.answerFacebook(null, null);
        assertEquals("Login failed", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof SdkLoginActivity);
    }

    @Test
    public void loginScreenLinksOpenRegisterAndTheForgotPasswordPage() {
        login();
        openCenter();
        host.tap("sdk_center_changeuser");

        host.tap("sdk_login_regist");
        assertTrue(host.top() instanceof SdkRegistActivity);
        host.top().finish();
        host.settle();

        host.tap("sdk_login_forgotpw");
        host.waitFor(() -> host.top() instanceof SdkWebviewActivity);
        assertEquals(host.server.getUrl() + "/forgot_password", shadowOf((android.webkit.WebView) host.view("sdk_webview")).getLastLoadedUrl());

        // a type the server has no page for: the caller still hears back, with no URL
        AtomicReference<String> url = new AtomicReference<>();
        RemoteDataSource.getInstance(null).getUrl(1, url::set);
        host.waitFor(() -> "".equals(url.get()));
    }

    @Test
    public void registerLogsInAndTheEmailLogsInAgainOnlyWithItsPassword() {
        login();
        openCenter();
        host.tap("sdk_center_changeuser");
        host.tap("sdk_login_regist");
        host.type("sdk_regist_username", "ann@game.example");
        host.type("sdk_regist_password", "secret");
        host.tap("sdk_regist_submit");
        host.waitFor(() -> reloads() == 1);
        Account registered = local().getCurAccount();
        assertEquals("ann@game.example", registered.getEmail());
        assertTrue(host.top() instanceof MainActivity);

        openCenter();
        host.tap("sdk_center_changeuser");
        host.tap("sdk_history_change");
        host.tap("sdk_login_regist");
        host.type("sdk_regist_username", "ann@game.example");
        host.type("sdk_regist_password", "other");
        host.tap("sdk_regist_submit");
        waitForToast("Login failed");
        host.top().finish();
        host.settle();

        host.type("sdk_login_username", "ann@game.example");
        host.type("sdk_login_password", "wrong");
        ShadowToast.reset();
        host.tap("sdk_login_submit");
        waitForToast("Login failed");
        host.type("sdk_login_password", "secret");
        host.tap("sdk_login_submit");
        host.waitFor(() -> reloads() == 2);
        assertEquals(registered.getId(), local().getCurAccount().getId());
    }

    @Test
    public void historyListsTheAccountsAndLogsInWithTheTappedOne() {
        login();
        Account guest = local().getCurAccount();
        openCenter();
        host.tap("sdk_center_changeuser");
        host.tap("sdk_login_facebook");
        host.answerFacebook("fb-42", "Ann Lee");
        host.waitFor(() -> reloads() == 1);

        openCenter();
        host.tap("sdk_center_changeuser");
        assertTrue(host.top() instanceof SdkHistoryActivity);
        String screen = host.screen();
        assertTrue(screen, screen.contains("uid=Guest:  " + guest.getId()) && screen.contains("time=" + guest.getRegTime()));
        assertTrue(screen, screen.contains("uid=FB:       Ann Lee"));

        android.widget.ListView list = (android.widget.ListView) host.view("sdk_history_list");
        int position = local().getAllAccounts().get(0).getId().equals(guest.getId()) ? 0 : 1;
        list.performItemClick(null, position, 0);
        host.waitFor(() -> reloads() == 2);
        assertEquals(guest.getId(), local().getCurAccount().getId());
        assertTrue(host.top() instanceof MainActivity);

        openCenter();
        host.tap("sdk_center_changeuser");
        host.tap("sdk_history_change");
        assertTrue(host.top() instanceof SdkLoginActivity);
    }

    @Test
    public void bindFacebookSavesAndShowsTheName() {
        login();
        openCenter();
        host.tap("sdk_center_bind");
        host.tap("sdk_bind_fb");
        host.answerFacebook("fb-7", "Bob Chen");
        host.waitFor(() -> "Bob Chen".equals(((TextView) host.view("sdk_bind_fb_status")).getText().toString()));
        assertEquals("Bob Chen", local().getCurAccount().getFbName());
        assertEquals(View.GONE, host.view("sdk_bind_fb_bind").getVisibility());

        host.top().finish();
        host.settle();
        host.tap("sdk_center_bind");
        assertEquals("Bob Chen", ((TextView) host.view("sdk_bind_fb_status")).getText().toString());
    }

    @Test
    public void bindEmailChecksTheAddressThenSavesIt() {
        login();
        host.open(SdkBindEmailActivity.class.getName());
        host.type("sdk_bind_email_address", "not-an-email");
        host.tap("sdk_bind_email_submit");
        assertEquals("Please enter a valid e-mail", ShadowToast.getTextOfLatestToast());

        host.type("sdk_bind_email_address", "ann@game.example");
        host.tap("sdk_bind_email_submit");
        host.waitFor(() -> host.top() instanceof MainActivity);
        assertEquals("ann@game.example", local().getCurAccount().getEmail());

        // the server holds the e-mail too: a refresh brings it back
        Account bound = local().getCurAccount();
        bound.setExpiredTime(0);
        local().saveAccount(bound);
        String before = script();
        host.page().doLogin();
        host.waitFor(() -> !before.equals(script()));
        assertEquals("ann@game.example", local().getCurAccount().getEmail());
    }

    @Test
    public void instantGameLoginChangesTheUser() {
        login();
        String guest = local().getCurAccount().getId();
        openCenter();
        assertEquals(View.GONE, host.view("sdk_center_fb").getVisibility());
        host.tap("sdk_center_fb");
        assertTrue(host.top() instanceof SdkInstantGameActivity);

        host.type("sdk_instant_game_id", "ig-5");
        host.tap("sdk_instant_game_submit");
        host.waitFor(() -> reloads() == 1);
        assertNotEquals(guest, local().getCurAccount().getId());
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void accountExpiresAtTheServersExceedTime() {
        Account account = new Account();
        account.setExpiredTime(System.currentTimeMillis() / 1000 + 60);
        assertFalse(account.isExpired());
        account.setExpiredTime(System.currentTimeMillis() / 1000 - 1);
        assertTrue(account.isExpired());
    }
}
