/*
 * Robolectric tests that drive the account screens and the main frame through their views against
 * the shared BackendServer. They check both app state (the UserInfo singleton, MMKV, started
 * intents, toasts, dialogs) and the server's Store. Each test builds its screens itself: an intent
 * taken from the application's queue of started activities is handed to the next buildActivity, so
 * each flow is chained by hand. The server answers on other threads, so steps that depend on it go
 * through waitUntil or settle, which pump the main looper. The private helpers at the end hold the
 * shared mechanics.
 */
package com.zentemex.chain.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belrerel.framework.config.Config;
import com.belrerel.framework.config.Constant;
import com.belrerel.framework.router.AdDistributionRouter;
import com.belrerel.retrofit.entity.UserInfo;
import com.tencent.mmkv.MMKV;
import com.zentemex.chain.AppTestBase;
import com.zentemex.chain.R;
import com.zentemex.chain.ui.activity.AboutActivity;
import com.zentemex.chain.ui.activity.MainActivity;
import com.zentemex.chain.ui.activity.SettingActivity;
import com.zentemex.chain.ui.activity.SplashActivity;
import com.zentemex.chain.ui.activity.WebComActivity;
import com.zentemex.chain.ui.activity.WebH5Activity;
import com.zentemex.chain.ui.activity.chain.AuthorWorksChainActivity;
import com.zentemex.chain.ui.activity.order.MyOrderActivity;
import com.zentemex.chain.ui.activity.user.BackUpPvActivity;
import com.zentemex.chain.ui.activity.user.LoginActivity;
import com.zentemex.chain.ui.activity.user.RegisterActivity;
import com.zentemex.chain.ui.fragment.MinePageFragment;
import com.zentemex.chain.ui.view.NoScrollViewPager;
import com.zentemex.chain.ui.view.ServiceProtocol;
import com.zentemex.chain.ui.view.UserProtocol;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.net.ServerSocket;
import java.time.Duration;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account and main frame: register, key backup, login, the main tabs, agreements, settings, server switch. */
public class AccountTest extends AppTestBase {

    // ---- jobs ----

    @Test
    public void registerWithSmsCodeKeepsTokenAndShowsKeyBackup() {
        // Each test uses a phone number of its own, because the server and the users registered on
        // it outlive a single test.
        String phone = "13800000001";
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.tv_register).performClick();
        // The intent that the splash tap queued is handed on, so the register screen gets whatever
        // extras the splash put on it.
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, next(RegisterActivity.class)).setup().get();

        text(reg, R.id.et_associate_phone, phone);
        TextView codeButton = reg.findViewById(R.id.tv_verify_code);
        tap(codeButton);
        // Waits until the server has issued a code and the button shows its 60-second countdown
        // label; the request is answered off the main thread.
        waitUntil(() -> server.lastCode(phone) != null && "重新获取60s".equals(codeButton.getText().toString()));
        assertFalse(codeButton.isEnabled());
        // Advancing the paused main looper by 62 s runs the whole 60 s countdown at once. After
        // that the button shows its plain label again and is enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
        assertEquals("重新获取", codeButton.getText().toString());
        assertTrue(codeButton.isEnabled());

        // The code read back from the server's store is the one it issued, so verification
        // succeeds.
        text(reg, R.id.et_verify_code, server.lastCode(phone));
        ((CheckBox) reg.findViewById(R.id.check_box)).setChecked(true);
        tap(reg.findViewById(R.id.tv_register));
        waitUntil(() -> UserInfo.Companion.getInstance().isLogin());

        Store.User user = user(phone);
        assertEquals(user.privateKey, UserInfo.Companion.getInstance().getPrivateKey());
        // The store maps each token to a user id; the cast boxes the id so both sides compare as
        // Integer objects.
        assertEquals((Integer) user.id, server.store.tokens.get(UserInfo.Companion.getInstance().getToken()));
        // Registration opens the key backup screen with the user's private key as PRIVATE_KEY, and
        // the register screen finishes.
        Intent backup = next(BackUpPvActivity.class);
        assertEquals(user.privateKey, backup.getStringExtra("PRIVATE_KEY"));
        assertTrue(reg.isFinishing());
        BackUpPvActivity shown = Robolectric.buildActivity(BackUpPvActivity.class, backup).setup().get();
        assertEquals(user.privateKey, ((TextView) shown.findViewById(R.id.tv_pv_value)).getText().toString());
    }

    @Test
    public void backupCopiesKeyAndEntersAppOnlyWhenTicked() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash exists before login so that the end of the test can check that entering the
        // main screen finishes it.
        logIn("13800000002");
        String key = user("13800000002").privateKey;
        UserInfo.Companion.getInstance().setPrivateKey(key); // as the register screen leaves it
        BackUpPvActivity backup = Robolectric.buildActivity(BackUpPvActivity.class,
                new Intent(app, BackUpPvActivity.class).putExtra("PRIVATE_KEY", key)).setup().get();

        // The copy icon puts the key on the system clipboard and confirms it with a toast.
        tap(backup.findViewById(R.id.iv_copy));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(key, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制", toast());

        // With the agreement box not ticked, entering shows the agreement message and opens
        // nothing.
        tap(backup.findViewById(R.id.tv_enter_app));
        assertEquals(app.getString(R.string.deposit_pv_check), toast());
        assertNull(shadowOf(app).getNextStartedActivity());

        tap(backup.findViewById(R.id.check_box));
        tap(backup.findViewById(R.id.tv_enter_app));
        Intent main = next(MainActivity.class);
        assertTrue(backup.isFinishing());
        // Building the main screen and letting its pending work run is what finishes the older
        // splash.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        settle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void loginWithSmsCodeKeepsTokenAndOpensMain() throws Exception {
        String phone = "13800000003";
        // Registers the account directly through the server API. Unlike logIn, this sets no token,
        // so the app stays logged out and must log in through the screen.
        post("api/sendMessage/sendAccessMessage", "{\"phone\":\"" + phone + "\",\"type\":\"1\"}", null);
        post("api/user/register", "{\"phone\":\"" + phone + "\",\"verfiCode\":\"" + server.lastCode(phone) + "\"}", null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.tv_login).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(LoginActivity.class)).setup().get();

        text(login, R.id.et_associate_phone, phone);
        TextView codeButton = login.findViewById(R.id.get_verify_code);
        tap(codeButton);
        // The same countdown wait as at registration; the server holds the code only after this.
        waitUntil(() -> server.lastCode(phone) != null && "重新获取60s".equals(codeButton.getText().toString()));
        text(login, R.id.et_verify_code, server.lastCode(phone));
        // The box starts unticked, and the tap ticks it.
        tap(login.findViewById(R.id.check_box));
        tap(login.findViewById(R.id.tv_login));
        // Login is complete once UserInfo holds a token.
        waitUntil(() -> UserInfo.Companion.getInstance().isLogin());

        // The token the app now holds must map to this user on the server.
        assertEquals((Integer) user(phone).id, server.store.tokens.get(UserInfo.Companion.getInstance().getToken()));
        next(MainActivity.class);
        assertTrue(login.isFinishing());
    }

    @Test
    public void mainTabsAddDialogChainPageAndDoubleBack() throws Exception {
        logIn("13800000004");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        settle();
        NoScrollViewPager pager = main.findViewById(R.id.mainViewPager);
        // Four pages. The loop below maps them: button i selects page (i + 1) % 4, so
        // classification is 1, artist 2, mine 3, and home, tapped last, wraps to 0.
        assertEquals(4, pager.getAdapter().getCount());
        int[] tabs = {R.id.rb_classification_page, R.id.rb_artist_page, R.id.rb_mine_page, R.id.rb_home_page};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            assertEquals((i + 1) % 4, pager.getCurrentItem());
        }
        // From page 0, a quick right-to-left swipe would move an ordinary pager forward; this
        // pager must stay on 0.
        swipe(pager);
        assertEquals(0, pager.getCurrentItem());

        tap(main.findViewById(R.id.rb_add_button));
        // The add button shows a dialog, which is the latest one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_author_chain).performClick();
        // Choosing an entry dismisses the dialog before the chain screen opens.
        assertFalse(dialog.isShowing());
        Intent chain = next(AuthorWorksChainActivity.class);
        assertEquals("作者本人作品上链", chain.getStringExtra("title"));
        assertEquals("BAIDU", chain.getStringExtra("type"));
        tap(main.findViewById(R.id.rb_add_button));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_source_chain).performClick();
        // The second entry opens the order list with has_complete set; the false default makes a
        // missing extra fail.
        assertTrue(next(MyOrderActivity.class).getBooleanExtra("has_complete", false));

        // newIntent delivers chain_page 3 to the running activity, which must check the mine
        // button and move to page 3.
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("chain_page", 3));
        assertTrue(((RadioButton) main.findViewById(R.id.rb_mine_page)).isChecked());
        assertEquals(3, pager.getCurrentItem());

        // A second screen shows that the double back closes every open screen, not only the main
        // one.
        Activity other = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The first back press only warns with a toast; the second, straight after, finishes main
        // and the other screen.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", toast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
        assertTrue(other.isFinishing());
    }

    @Test
    public void agreementSpansOpenProtocolPagesAndWebPagesLoad() {
        // Three screens that carry agreement text, paired by index with the id of their TextView.
        Activity[] screens = {
                Robolectric.buildActivity(LoginActivity.class).setup().get(),
                Robolectric.buildActivity(RegisterActivity.class).setup().get(),
                Robolectric.buildActivity(AboutActivity.class).setup().get()};
        int[] texts = {R.id.tv_protocol_agreement, R.id.tv_protocol_agreement, R.id.tv_user_protocol};
        // After the loop these hold the About screen's intents, which are reused below to open the
        // web pages.
        Intent userPage = null, servicePage = null;
        for (int i = 0; i < screens.length; i++) {
            TextView tv = screens[i].findViewById(texts[i]);
            // Each text carries a ServiceProtocol and a UserProtocol span. Clicking one opens
            // WebComActivity with the matching Config URL.
            servicePage = clickSpan(tv, ServiceProtocol.class, "《平台服务协议》");
            assertEquals(Config.Companion.getInstance().getServiceProtocol(), servicePage.getStringExtra("url"));
            // Each default is the opposite of the expected value, so a missing type extra fails
            // too: service pages carry false and user pages true.
            assertFalse(servicePage.getBooleanExtra("type", true));
            userPage = clickSpan(tv, UserProtocol.class, "《用户协议》");
            assertEquals(Config.Companion.getInstance().getUserProtocol(), userPage.getStringExtra("url"));
            assertTrue(userPage.getBooleanExtra("type", false));
        }
        // The pages themselves load an address of the stand-in, never the protocol address.
        String local = server.baseUrl() + "protocol";
        // Both pages get the same local URL yet show different titles, so the title follows the
        // type extra.
        WebComActivity userWeb = Robolectric.buildActivity(WebComActivity.class, userPage.putExtra("url", local)).setup().get();
        assertEquals("用户协议", title(userWeb));
        assertEquals(local, shadowOf(webView(userWeb)).getLastLoadedUrl());
        WebComActivity serviceWeb = Robolectric.buildActivity(WebComActivity.class, servicePage.putExtra("url", local)).setup().get();
        assertEquals("隐私政策", title(serviceWeb));

        String h5 = server.baseUrl() + "h5/activity";
        // An http address routed with a title opens WebH5Activity with that title and address.
        AdDistributionRouter.Companion.getInstance().adRouterDistribution(h5, "活动");
        WebH5Activity web = Robolectric.buildActivity(WebH5Activity.class, next(WebH5Activity.class)).setup().get();
        assertEquals("活动", title(web));
        assertEquals(h5, shadowOf(webView(web)).getLastLoadedUrl());
        // A certificate error cancels the load on either page.
        for (Activity page : new Activity[]{userWeb, web}) {
            boolean[] cancelled = {false};
            // The error itself is passed as null; the handler only records whether cancel was
            // called.
            shadowOf(webView(page)).getWebViewClient().onReceivedSslError(webView(page), new SslErrorHandler() {
                @Override
                public void cancel() {
                    cancelled[0] = true;
                }
            }, null);
            assertTrue(cancelled[0]);
        }
    }

    @Test
    public void settingsAboutAndLogOut() throws Exception {
        // The token is kept so the test can check that the server revoked it at logout.
        String token = logIn("13800000006");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // The settings icon sits in the mine tab's fragment view, which mine finds among the main
        // screen's fragments.
        tap(mine(main).findViewById(R.id.iv_right_icon));
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, next(SettingActivity.class)).setup().get();
        assertEquals("设置", title(setting));

        setting.findViewById(R.id.rl_about_layout).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next(AboutActivity.class)).setup().get();
        assertEquals("当前版本:V 1", ((TextView) about.findViewById(R.id.tv_version_code)).getText().toString());

        // Marking a private key and verification as present lets the test show that logout clears
        // them from storage too.
        UserInfo.Companion.getInstance().setPrivateKey("key");
        UserInfo.Companion.getInstance().setVerifyStatus(true);
        setting.findViewById(R.id.tv_quite).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("是否退出APP?", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        dialog.findViewById(R.id.tv_confirm).performClick();
        // Logout goes through the server, so the test waits until the settings screen finishes.
        waitUntil(setting::isFinishing);

        // The server dropped the token.
        assertFalse(server.store.tokens.containsKey(token));
        assertFalse(UserInfo.Companion.getInstance().isLogin());
        // A restarted process reads the logged-out state back from storage.
        Constructor<UserInfo> restart = UserInfo.class.getDeclaredConstructor();
        restart.setAccessible(true);
        // The private constructor builds a new UserInfo that has only what was stored to go on.
        UserInfo restarted = restart.newInstance();
        assertFalse(restarted.isLogin() || restarted.isPrivateKey() || restarted.getVerifyStatus());
        // Logout finishes every open screen and starts the splash, which shows its logged-out
        // bottom layout.
        assertTrue(main.isFinishing());
        assertTrue(about.isFinishing());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, next(SplashActivity.class)).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.ll_bottom_layout).getVisibility());
    }

    @Test
    public void debugLongPressOnSettingsSwitchesServerAndRestarts() throws Exception {
        logIn("13800000007");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        View settings = mine(main).findViewById(R.id.iv_right_icon);
        settings.performLongClick(); // not a debug build: nothing opens
        // Passes when no dialog was shown or when the latest dialog lacks the server-switch entry.
        assertTrue(ShadowDialog.getLatestDialog() == null || ShadowDialog.getLatestDialog().findViewById(R.id.ll_dev_url) == null);

        // The flag is set on the application's own ApplicationInfo, which the long press then
        // reads as a debug build.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE; // as a debug build
        settings.performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String dev = Config.Companion.getInstance().getDevUrl();
        assertEquals(dev, ((TextView) dialog.findViewById(R.id.tv_dev_url)).getText().toString());
        // Drops the intents queued so far, so next sees only what the dev entry starts.
        shadowOf(app).clearNextStartedActivities();
        dialog.findViewById(R.id.ll_dev_url).performClick();

        // Choosing the dev entry stores its URL as the domain setting, makes it the Config base
        // URL, logs out and restarts at the splash.
        assertEquals(dev, MMKV.defaultMMKV().decodeString("domain_url", ""));
        assertEquals(dev, Config.Companion.getInstance().getBaseUrl());
        assertFalse(UserInfo.Companion.getInstance().isLogin());
        assertTrue(main.isFinishing());
        Intent restart = next(SplashActivity.class);
        // CLEAR_TASK on the restart intent removes the old screens from the task.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    // ---- rules the jobs rest on ----

    @Test
    public void loginRefusesMissingOrBadInputAndWrongCode() throws Exception {
        // Registering and then cleaning leaves an account on the server while the app is logged
        // out.
        logIn("13800000008");
        UserInfo.Companion.getInstance().clean();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View button = login.findViewById(R.id.tv_login);
        // The checks run in order, and each tap stops at the first one that fails: empty phone, a
        // number the app rejects, empty code, then the unticked box.
        tap(button);
        assertEquals("请输入关联手机号", toast());
        text(login, R.id.et_associate_phone, "12345678901");
        tap(button);
        assertEquals("请输入正确的手机号", toast());
        text(login, R.id.et_associate_phone, "13800000008");
        tap(button);
        assertEquals("请输入验证码", toast());
        text(login, R.id.et_verify_code, "000000");
        tap(button);
        // Every local check passes except the agreement box.
        assertEquals(app.getString(R.string.deposit_pv_check), toast());
        tap(login.findViewById(R.id.check_box));
        tap(button);
        // With the box ticked, the wrong code reaches the server, whose error message becomes the
        // toast; nothing opens and the screen stays.
        waitUntil(() -> "wrong or expired verification code".equals(toast()));
        assertFalse(UserInfo.Companion.getInstance().isLogin());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(login.isFinishing());

        // With the server unreachable, sending the code and logging in each show the network message.
        int closed;
        // Binding port 0 gets a free port, and closing the socket at once leaves it with no
        // listener, so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // The app's requests go to that port from now on without the screen being rebuilt.
        MMKV.defaultMMKV().encode(Constant.DOMAIN_URL, "http://127.0.0.1:" + closed + "/");
        for (View tapped : new View[]{login.findViewById(R.id.get_verify_code), button}) {
            // The reset lets waitUntil see the toast this tap causes, not the same message left by
            // the previous tap.
            ShadowToast.reset();
            tap(tapped);
            waitUntil(() -> app.getString(R.string.http_interruption).equals(toast()));
        }
    }

    // ---- helpers ----

    /** A user's tap: later than the app's double-tap guard (500 ms) after the previous one. */
    private static void tap(View view) {
        try {
            // 520 ms clears the 500 ms guard with a 20 ms margin; a tap sent sooner would be
            // dropped.
            Thread.sleep(520);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        view.performClick();
        // Runs what the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void text(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /** The message of the latest toast (the app's toasts carry their own view). */
    private static String toast() {
        // Null when no toast has been shown.
        if (ShadowToast.getLatestToast() == null) return null;
        View view = ShadowToast.getLatestToast().getView();
        // A toast with a custom view is read from its tv_msg text, and a plain toast falls back to
        // the shadow's text.
        return view == null ? ShadowToast.getTextOfLatestToast()
                : ((TextView) view.findViewById(com.belrerel.framework.R.id.tv_msg)).getText().toString();
    }

    private Intent next(Class<?> screen) {
        // Consumes the oldest queued intent, so successive calls return successive screens; the
        // test fails if nothing was started.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static Store.User user(String phone) {
        // Holds the store's lock while walking the users, because the server changes the store
        // while answering requests on other threads.
        synchronized (server.store) {
            for (Store.User u : server.store.users) if (phone.equals(u.phone)) return u;
        }
        // Reached only when no stored user has this phone.
        throw new AssertionError("no user " + phone);
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_center_text)).getText().toString();
    }

    private static WebView webView(Activity activity) {
        // The page lives in the agent_web container, and the first WebView child found is taken.
        ViewGroup parent = activity.findViewById(R.id.agent_web);
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof WebView) return (WebView) parent.getChildAt(i);
        }
        throw new AssertionError("no WebView");
    }

    private Intent clickSpan(TextView tv, Class<? extends ClickableSpan> type, String words) {
        Spanned text = (Spanned) tv.getText();
        // Takes the first span of the given class and checks that it covers exactly the expected
        // words before clicking it.
        ClickableSpan span = text.getSpans(0, text.length(), type)[0];
        assertEquals(words, text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
        span.onClick(tv);
        return next(WebComActivity.class);
    }

    private static View mine(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Returns the root view of the first MinePageFragment among the main screen's
            // fragments.
            if (f instanceof MinePageFragment) return f.getView();
        }
        throw new AssertionError("no mine tab");
    }

    /** A quick finger swipe from right to left across the pager. */
    private static void swipe(View pager) {
        // The finger goes down 10 px from the right edge, makes five moves each a sixth of the
        // width further left 10 ms apart, and lifts 10 px from the left edge at 60 ms. For a 1080
        // px pager, x runs 1070, 890, 710, 530, 350, 170, 10, which is a fast fling.
        long t = SystemClock.uptimeMillis();
        int w = pager.getWidth(), y = pager.getHeight() / 2;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 10, y, 0));
        for (int i = 1; i <= 5; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w - 10 - i * (w / 6f), y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
