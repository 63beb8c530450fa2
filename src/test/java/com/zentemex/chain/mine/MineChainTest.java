/*
 * Robolectric tests that drive the app's mine tab, personal centre, profile editors, real-name
 * check and chain form through their screens, checking results in both the views and the shared
 * server.store. Each test creates its user and works directly in the store, under the store's
 * lock, before opening any screen. Screens are opened through open(), which records each
 * controller so that closeScreens can tear them down after the test. Navigation is followed by
 * taking intents off the app's started-activity queue with next(). The real-name check's outcome
 * comes from the Verdict shadow. WeChat's sign-in and payment answers are sent by hand through the
 * WeChat SDK's own message path.
 */
package com.zentemex.chain.mine;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.security.realidentity.RPEventListener;
import com.alibaba.security.realidentity.RPResult;
import com.alibaba.security.realidentity.RPVerify;
import com.belrerel.framework.utils.WeiXinUtils;
import com.belrerel.retrofit.entity.MyIndexBean;
import com.belrerel.retrofit.entity.UserInfo;
import com.google.android.material.tabs.TabLayout;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zentemex.chain.AppTestBase;
import com.zentemex.chain.R;
import com.zentemex.chain.ui.activity.ArtistIntroActivity;
import com.zentemex.chain.ui.activity.MainActivity;
import com.zentemex.chain.ui.activity.chain.AuthorWorksChainActivity;
import com.zentemex.chain.ui.activity.order.MySellActivity;
import com.zentemex.chain.ui.activity.user.PersonalCenterActivity;
import com.zentemex.chain.ui.activity.user.PersonalChangeActivity;
import com.zentemex.chain.ui.fragment.MinePageFragment;
import com.zentemex.chain.wxapi.WXEntryActivity;
import com.zentemex.chain.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import backend.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The mine tab, the personal centre and its editors, the real-name check, and putting works on the
 * chain, each driven from the screen a user reaches it by.
 */
@Config(shadows = MineChainTest.Verdict.class, instrumentedPackages = "com.alibaba.security.realidentity")
public class MineChainTest extends AppTestBase {

    /**
     * The identity service is not rebuilt and its stand-in passes every started check; a test sets
     * the person's own outcome (the host's part) when it needs a failed or unfinished one.
     */
    @Implements(RPVerify.class)
    public static class Verdict {
        /**
         * The outcome the next started check reports. While it is null, the real start method
         * runs. This is a static field shared by every test, so closeScreens resets it to null to
         * keep one test's failure outcome from reaching the next test.
         */
        static RPResult next;

        /**
         * Replaces RPVerify.start for every check the app starts during these tests.
         */
        @Implementation
        protected static void start(Context context, String token, RPEventListener listener) {
            // The outcome is read once into a local, so the posted callback reports the outcome
            // that was set when the check started, even if a test changes next afterwards.
            RPResult result = next;
            if (result == null) {
                // Runs the library's own start method. This works because the class config
                // instruments the realidentity package.
                Shadow.directlyOn(RPVerify.class, "start", ClassParameter.from(Context.class, context),
                        ClassParameter.from(String.class, token), ClassParameter.from(RPEventListener.class, listener));
            } else {
                // The finish is posted to the main looper, so the listener only runs when a test
                // idles the looper, as it would after a real asynchronous check. The code and
                // message arguments are empty.
                new Handler(Looper.getMainLooper()).post(() -> listener.onFinish(result, "", ""));
            }
        }
    }

    /**
     * Controllers in the order open() built them. Only closeScreens reads this list, to tear the
     * screens down.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * Runs after every test, whether it passed or failed.
     */
    @After
    public void closeScreens() {
        Verdict.next = null;
        for (ActivityController<?> c : opened) {
            try {
                // Every recorded screen is paused, stopped and destroyed. A RuntimeException from
                // one screen's teardown is swallowed so that the rest still close.
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
    }

    // ---- jobs

    @Test
    public void mineTabShowsMyWorksAndProfileAndOpensEntries() {
        // Each test uses its own phone number, so every test logs in as a fresh account.
        int me = user("13900000001", "Mine One", "Paints rivers.");
        // Twelve paid works: more than the ten the grid shows first, so loading more has something
        // to add.
        for (int i = 1; i <= 12; i++) work(me, "Work " + i, true);
        synchronized (server.store) {
            // Two entries end with this user's id and one begins with it. The header below counts
            // these as 2 fans and 1 followed.
            server.store.follows.addAll(Arrays.asList("1:" + me, "2:" + me, me + ":3"));
        }
        View tab = mineTab(open(MainActivity.class, null));
        // The header fills in after the server answers, so the test waits for both the work count
        // and the name.
        waitUntil(() -> "作品库 12".equals(text(tab, R.id.tv_products)) && "Mine One".equals(text(tab, R.id.tv_artist_name)));
        assertEquals("Paints rivers.|1|2", texts(tab, R.id.tv_artist_introduce, R.id.tv_attention_sum, R.id.tv_fans_sum));
        RecyclerView grid = tab.findViewById(R.id.rv_portfolio);
        // Only the first ten of the twelve works are in the grid before loading more; loading more
        // brings in the other two.
        assertEquals(10, grid.getAdapter().getItemCount());
        ((SmartRefreshLayout) tab.findViewById(R.id.refreshLayout)).autoLoadMore();
        waitUntil(() -> grid.getAdapter().getItemCount() == 12);

        click(item(grid, 0).findViewById(R.id.ll_collection_item));
        assertTrue(next("WorksDetailsActivity").hasExtra("data"));
        // Entries and the screens they start are paired by index. Each next() call also takes that
        // screen's intent off the queue, so the following match starts fresh.
        int[] entries = {R.id.iv_right_icon, R.id.rl_income_details, R.id.rl_all_order, R.id.rl_my_sell};
        String[] screens = {"SettingActivity", "InExDetailsActivity", "MyOrderActivity", "MySellActivity"};
        for (int i = 0; i < entries.length; i++) {
            click(tab, entries[i]);
            next(screens[i]);
        }
        click(tab, R.id.rl_personal_center);
        // The personal centre receives the loaded header data as a serializable extra, not just an
        // id.
        assertEquals("Mine One", ((MyIndexBean) next("PersonalCenterActivity").getSerializableExtra("data")).getName());
    }

    @Test
    public void personalCentreShowsMySettingsAndLedger() {
        int me = user("13900000002", "Centre Two", "Carves wood.");
        // One work is paid and one is not, which the centre shows as the 50% ledger text.
        work(me, "Chained", true);
        work(me, "Unpaid", false);
        PersonalCenterActivity c = centre("Centre Two");
        assertEquals("Carves wood.|" + account(me).address + "|未认证|50%",
                texts(c, R.id.tv_personal_introduce, R.id.tv_account_address, R.id.tv_verify_name, R.id.tv_ledger_text));
        // The artist-introduction row shows here, where the user has works. The name-edit test
        // sees it gone for a user with none.
        assertEquals(View.VISIBLE, c.findViewById(R.id.rl_artist_introduce).getVisibility());
    }

    @Test
    public void avatarIsPickedCroppedUploadedAndSaved() throws Exception {
        int me = user("13900000003", "Avatar Three", "");
        PersonalCenterActivity c = centre("Avatar Three");
        // Storage permission is granted before the tap, so the tap opens the picture selector
        // instead of asking for permission.
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        click(c, R.id.rl_avatar_layout);
        next("PictureSelectorActivity");
        LocalMedia picked = media(png("original", 0xFF0000));
        File cropped = png("cropped", 0x00FF00);
        // The picture is marked as cropped with its cut path pointing at a different, green file.
        // The byte check below proves that the crop, not the original, is what gets uploaded.
        picked.setCut(true);
        picked.setCutPath(cropped.getPath());
        gallery(picked);
        // The avatar changes to an uploaded file's address only after both the upload and the save
        // finish.
        waitUntil(() -> account(me).avatar.contains("/files/"));
        assertArrayEquals(Files.readAllBytes(cropped.toPath()), uploaded(account(me).avatar));
        // Saving the avatar leaves the name untouched.
        assertEquals("Avatar Three", account(me).name);
    }

    @Test
    public void nameAndIntroductionEditsAreSavedAndShown() {
        int me = user("13900000004", "Old Name", "Old intro");
        PersonalCenterActivity c = centre("Old Name");
        // Hidden for a user with no works.
        assertEquals(View.GONE, c.findViewById(R.id.rl_artist_introduce).getVisibility());
        click(c, R.id.rl_name_layout);
        Activity edit = open(PersonalChangeActivity.class, next("PersonalChangeActivity"));
        assertEquals("姓名|Old Name", texts(edit, R.id.tv_center_text, R.id.et_personal_name));
        // An empty name is refused with a toast before any request is made.
        type(edit, R.id.et_personal_name, "");
        click(edit, R.id.tv_right_text);
        assertEquals("请输入个人姓名", toast());
        type(edit, R.id.et_personal_name, "New Name");
        click(edit, R.id.tv_right_text);
        // A save that succeeds closes the editor. The centre then shows the new name once it
        // reloads.
        waitUntil(edit::isFinishing);
        assertEquals("保存成功", toast());
        waitUntil(() -> "New Name".equals(text(c, R.id.tv_name)));

        // The same editor screen opens in introduction mode. Its extras decide the title and which
        // field shows.
        click(c, R.id.rl_personal_introduce);
        Activity intro = open(PersonalChangeActivity.class, next("PersonalChangeActivity"));
        assertEquals("个人简介|Old intro", texts(intro, R.id.tv_center_text, R.id.et_personal_introduce));
        type(intro, R.id.et_personal_introduce, "New intro");
        // The counter follows the typed text: "New intro" is 9 characters, against a limit of 50.
        assertEquals("已输入9/50", text(intro, R.id.tv_sum));
        click(intro, R.id.tv_right_text);
        waitUntil(() -> "New intro".equals(text(c, R.id.tv_personal_introduce)));
        assertEquals("New Name|New intro", account(me).name + "|" + account(me).introduce);
    }

    @Test
    public void artistIntroductionTextAndPortraitAreSaved() throws Exception {
        int me = user("13900000005", "Artist Five", "A painter.");
        work(me, "Piece", true);
        click(centre("Artist Five"), R.id.rl_artist_introduce);
        Activity a = open(ArtistIntroActivity.class, next("ArtistIntroActivity"));
        type(a, R.id.et_artist_introduce, "Ink and water.");
        // "Ink and water." is 14 characters, against a limit of 500.
        assertEquals("已输入14/500", text(a, R.id.tv_sum));
        click(a, R.id.tv_right_text);
        // The text alone is refused while no portrait has been uploaded.
        assertEquals("请上传艺术家照片", toast());
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        click(a, R.id.iv_artist_portrait);
        next("PictureSelectorActivity");
        File portrait = png("portrait", 0x0000FF);
        // The file count is taken before picking, so the wait below detects the portrait's upload
        // rather than any earlier file.
        int files = server.store.files.size();
        gallery(media(portrait));
        waitUntil(() -> server.store.files.size() > files);
        settle();
        // Clearing the text after the portrait is uploaded shows that the text check applies on
        // its own.
        type(a, R.id.et_artist_introduce, ""); // the personal introduction does not stand in for it
        click(a, R.id.tv_right_text);
        assertEquals("请输入艺术家介绍", toast());
        type(a, R.id.et_artist_introduce, "Ink and water.");
        click(a, R.id.tv_right_text);
        waitUntil(a::isFinishing);
        assertEquals("Ink and water.", account(me).artistDesc);
        assertArrayEquals(Files.readAllBytes(portrait.toPath()), uploaded(account(me).artistImage));
    }

    @Test
    public void realNameCheckPassesFromMineTabAndPersonalCentre() {
        int first = user("13900000061", "Real One", "");
        View tab = mineTab(open(MainActivity.class, null));
        waitUntil(() -> "Real One".equals(text(tab, R.id.tv_artist_name)));
        // The user is not yet verified, so the publish tap starts the check. Verdict.next is null
        // here, so the check passes.
        click(tab, R.id.tv_to_publish);
        waitUntil(() -> UserInfo.Companion.getInstance().getVerifyStatus());
        assertEquals("认证成功", toast());
        assertTrue(account(first).auth);
        // Once verified, the same tap opens the chain form with its title and type extras.
        click(tab, R.id.tv_to_publish);
        Intent chain = next("AuthorWorksChainActivity");
        assertEquals("作者本人作品上链|BAIDU", chain.getStringExtra("title") + "|" + chain.getStringExtra("type"));

        // The user singleton is cleared, so the second account starts with no verification carried
        // over from the first.
        UserInfo.Companion.getInstance().clean();
        int second = user("13900000062", "Real Two", "");
        PersonalCenterActivity c = centre("Real Two");
        click(c, R.id.rl_real_name);
        // A verified user can no longer edit the name, which shows as the name row being disabled.
        waitUntil(() -> account(second).auth && !c.findViewById(R.id.rl_name_layout).isEnabled());
        assertEquals("已认证", text(c, R.id.tv_verify_name));
        assertTrue(UserInfo.Companion.getInstance().getVerifyStatus());
    }

    @Test
    public void newWorkGoesOnChainThroughWeChatSignInAndPayment() throws Exception {
        int me = user("13900000007", "Chain Seven", "");
        // Installed before the form opens, so the SDK finds WeChat present when the app asks it to
        // sign in or pay.
        installWeChat();
        MainActivity main = open(MainActivity.class, null);
        click(main, R.id.rb_add_button);
        // The add button opens a dialog of chain options. The author option in that dialog starts
        // the form.
        click(inDialog(R.id.tv_author_chain));
        AuthorWorksChainActivity form = open(AuthorWorksChainActivity.class, next("AuthorWorksChainActivity"));
        assertEquals("作者本人作品上链", text(form, R.id.tv_center_text));
        // The test waits for the ledger, so the form's server data is in before the pickers are
        // used.
        waitUntil(() -> "0%".equals(text(form, R.id.tv_ledger)));
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        click(form, R.id.iv_main_img);
        next("PictureSelectorActivity");
        File mainImage = png("main", 0x123456);
        gallery(media(mainImage));
        waitUntil(() -> "主图(1/1)".equals(text(form, R.id.tv_main_img)));
        // The first slot of the partial-image list is the one that adds pictures while none have
        // been picked.
        click(item(form.findViewById(R.id.rv_author_works), 0));
        next("PictureSelectorActivity");
        gallery(media(png("part1", 0x223344)), media(png("part2", 0x334455)));
        waitUntil(() -> "局部图（2/9)".equals(text(form, R.id.tv_partial_img)));
        type(form, R.id.et_works_name, "River Dawn");
        type(form, R.id.et_works_description, "Morning river.");
        int[] rows = {R.id.rl_works_classification, R.id.rl_works_theme, R.id.rl_creation_time, R.id.rl_works_shape};
        // These are wheel values, not store ids: classification 1 and theme 1 are saved as type 2
        // and child 22, as checked below.
        int[] picks = {1, 1, 2019, 2};
        for (int i = 0; i < rows.length; i++) {
            click(form, rows[i]);
            pick(picks[i]);
        }
        assertEquals("油画|静物|2019|数字",
                texts(form, R.id.tv_works_classification, R.id.tv_works_theme, R.id.tv_creation_time, R.id.tv_works_shape));
        type(form, R.id.et_long, "60");
        type(form, R.id.et_height, "90");
        type(form, R.id.et_count, "1");
        click(form, R.id.rb_price);
        type(form, R.id.et_sell_price, "3000");

        // The first apply starts the real-name check because the user is unverified. After it
        // passes, the second apply continues to WeChat sign-in, since the account has no openId.
        click(form, R.id.tv_apply_chain);
        waitUntil(() -> UserInfo.Companion.getInstance().getVerifyStatus());
        click(form, R.id.tv_apply_chain);
        // The sign-in request goes to the WeChat package. Its scope travels in the SDK's bundle
        // extra.
        assertEquals("snsapi_userinfo", next("com.tencent.mm").getStringExtra("_wxapi_sendauth_req_scope"));
        SendAuth.Resp answer = new SendAuth.Resp();
        answer.code = "wx-code-7";
        // The sign-in code is handed back through the app's WeChat entry screen. The server then
        // stores an openId and the pay dialog appears.
        open(WXEntryActivity.class, fromWeChat(WXEntryActivity.class, answer));
        waitUntil(() -> inDialog(R.id.tv_start_pay) != null);
        assertNotNull(account(me).openId);
        Store.Work w = server.store.works.get(server.store.works.size() - 1);
        // A fixed price is saved as price type 2, with the price formatted to two decimals: 3000
        // becomes 3000.00.
        assertEquals("River Dawn|Morning river.|2|22|2019|数字|60|90|2|3000.00", String.join("|", w.name, w.introduce,
                "" + w.typeId, "" + w.childId, w.year, w.shape, w.length, w.width, "" + w.priceType, w.price));
        assertArrayEquals(Files.readAllBytes(mainImage.toPath()), uploaded(w.image));
        assertEquals(2, w.images.split(",").length);

        click(inDialog(R.id.tv_start_pay));
        // The payment request's prepay id ends with the work's fee id, which ties the payment to
        // this work.
        assertTrue(next("com.tencent.mm").getStringExtra("_wxapi_payreq_prepayid").endsWith(w.feeId));
        synchronized (server.store) {
            // The work is marked paid before the payment answer arrives, as the server would after
            // being paid.
            w.chained = true;
        }
        // A default PayResp counts as success here: it toasts, and the chain form closes.
        open(WXPayEntryActivity.class, fromWeChat(WXPayEntryActivity.class, new PayResp()));
        assertEquals("支付成功", toast());
        assertTrue(form.isFinishing());
        // The main screen is started again, and its intent is delivered to the existing main
        // screen. That intent moves it to the mine tab, page 3.
        controller(main).newIntent(next("MainActivity"));
        assertTrue(((RadioButton) main.findViewById(R.id.rb_mine_page)).isChecked());
        assertEquals(3, ((ViewPager) main.findViewById(R.id.mainViewPager)).getCurrentItem());
    }

    @Test
    public void failedWorkGoesBackOnChainFromMySales() throws Exception {
        int me = user("13900000008", "Again Eight", "");
        Store.Work w = work(me, "Returned", false);
        synchronized (server.store) {
            // A returned work is off the shelf and carries a reason. The account is already
            // verified and signed in to WeChat, so applying goes straight to payment.
            w.reason = "blurred photo";
            w.shelf = 1;
            account(me).auth = true;
            account(me).openId = "o-eight";
        }
        UserInfo.Companion.getInstance().setVerifyStatus(true);
        installWeChat();
        Activity sales = open(MySellActivity.class, null);
        ((TabLayout) sales.findViewById(R.id.homeTab)).getTabAt(1).select();
        settle();
        Fragment offShelf = ((FragmentStatePagerAdapter) ((ViewPager) sales.findViewById(R.id.homeViewPager)).getAdapter()).getItem(1);
        RecyclerView list = offShelf.requireView().findViewById(R.id.rv_my_sell);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        click(item(list, 0).findViewById(R.id.tv_shelf_status));
        Intent again = next("AuthorWorksChainActivity");
        // A re-chain is marked by "1" in the chain extra. The form then loads the stored work by
        // its id.
        assertEquals("1", again.getStringExtra("chain"));
        AuthorWorksChainActivity form = open(AuthorWorksChainActivity.class, again);
        waitUntil(() -> "Returned".equals(text(form, R.id.et_works_name)));
        // Every field, both image counts and the ledger are filled from the stored work before
        // anything is typed.
        assertEquals("About Returned|国画|山水|2020|平面|50|70|主图(1/1)|局部图（2/9)|0%", texts(form, R.id.et_works_description,
                R.id.tv_works_classification, R.id.tv_works_theme, R.id.tv_creation_time, R.id.tv_works_shape, R.id.et_long,
                R.id.et_height, R.id.tv_main_img, R.id.tv_partial_img, R.id.tv_ledger));
        // No price button is tapped. The work is saved as price type 1 with the low and high
        // prices typed here.
        type(form, R.id.et_low_price, "800");
        type(form, R.id.et_height_price, "1200");
        type(form, R.id.et_remarks, "Second try");
        click(form, R.id.tv_apply_chain);
        waitUntil(() -> inDialog(R.id.tv_start_pay) != null);
        // Applying again clears the reason and leaves the work unpaid until the fee is paid.
        assertEquals("1|800.00|1200.00|Second try|null|false", String.join("|", "" + w.priceType, w.price, w.highPrice, w.remark,
                w.reason, "" + w.chained));
        click(inDialog(R.id.tv_start_pay));
        assertTrue(next("com.tencent.mm").getStringExtra("_wxapi_payreq_prepayid").endsWith(w.feeId));
    }

    // ---- rules

    @Test
    public void chainFormRefusesIncompleteOrWrongFields() {
        int me = user("13900000009", "Rules Nine", "");
        UserInfo.Companion.getInstance().setVerifyStatus(true);
        // Id 4 with no themes. A category stored in the store's type list is offered by the form's
        // classification picker.
        Store.Category bare = new Store.Category();
        bare.id = 4;
        bare.name = "篆刻";
        synchronized (server.store) {
            server.store.types.add(bare);
        }
        AuthorWorksChainActivity blank = open(AuthorWorksChainActivity.class, null);
        click(blank, R.id.rl_works_theme);
        // A theme cannot be chosen before a classification.
        assertEquals("请先选择作品分类", toast());
        // An empty form is refused first for its missing main image.
        refuses(blank, "请上传主图");
        // A classification without themes: confirming its empty theme picker picks nothing.
        waitUntil(() -> "0%".equals(text(blank, R.id.tv_ledger)));
        click(blank, R.id.rl_works_classification);
        // Wheel value 3 selects the theme-less category added above.
        pick(3);
        click(blank, R.id.rl_works_theme);
        pick(0);
        assertEquals("篆刻|请选择", texts(blank, R.id.tv_works_classification, R.id.tv_works_theme));

        Store.Work w = work(me, "Draft", false);
        // A re-chain form for an unpaid draft, loaded by id. Its refusals are then walked through
        // one by one.
        AuthorWorksChainActivity form = open(AuthorWorksChainActivity.class, new Intent(app, AuthorWorksChainActivity.class)
                .putExtra("chain", "1").putExtra("id", "" + w.id));
        waitUntil(() -> "Draft".equals(text(form, R.id.et_works_name)));
        // Two pictures and the slot that adds more.
        assertEquals(3, ((RecyclerView) form.findViewById(R.id.rv_author_works)).getAdapter().getItemCount());
        // Another classification clears the theme of the old one.
        click(form, R.id.rl_works_classification);
        pick(1);
        assertEquals("油画|请选择", texts(form, R.id.tv_works_classification, R.id.tv_works_theme));
        // After a classification change, the theme is the first field refused.
        refuses(form, "请选择作品题材");
        click(form, R.id.rl_works_theme);
        pick(0);
        click(form, R.id.rb_price);
        refuses(form, "请输入售卖价格");
        click(form, R.id.rb_negotiate);
        // Switching to negotiable asks for a low price, then a high one, and refuses a low price
        // above the high one: 900 against 500.
        refuses(form, "请输入最低价格");
        type(form, R.id.et_low_price, "900");
        refuses(form, "请输入最高价格");
        type(form, R.id.et_height_price, "500");
        refuses(form, "最低价必须低于最高价");
        // Emptied from the last checked field back, each field's own refusal shows.
        int[] fields = {R.id.et_count, R.id.et_height, R.id.et_long, R.id.et_works_description, R.id.et_works_name};
        String[] refusals = {"请输入件数", "请输入作品高度", "请输入作品长度", "请输入作品描述", "请输入作品名称"};
        for (int i = 0; i < fields.length; i++) {
            type(form, fields[i], "");
            refuses(form, refusals[i]);
        }
        // The first list slot is now a picture, so its delete button removes one of the two
        // partial images.
        click(item(form.findViewById(R.id.rv_author_works), 0).findViewById(R.id.tv_delete));
        assertEquals("局部图（1/9)", text(form, R.id.tv_partial_img));
        click(item(form.findViewById(R.id.rv_author_works), 0).findViewById(R.id.tv_delete));
        refuses(form, "请上传局部图");
        click(form, R.id.tv_mine_delete);
        assertEquals("主图(0/1)", text(form, R.id.tv_main_img));
        refuses(form, "请上传主图");
        // No apply was accepted, so the stored price and fee id are still the ones work() set.
        assertEquals("100|" + w.feeId, w.price + "|C" + w.id);
    }

    @Test
    public void realNameCheckThatFailsOrIsNotDoneShowsItsText() {
        // While the settings have not come (here they are refused: no one is logged in), the row does nothing.
        click(open(PersonalCenterActivity.class, new Intent(app, PersonalCenterActivity.class)), R.id.rl_real_name);
        int me = user("13900000011", "Fails Eleven", "");
        View tab = mineTab(open(MainActivity.class, null));
        waitUntil(() -> "Fails Eleven".equals(text(tab, R.id.tv_artist_name)));
        // Verdict now reports a failed audit for every check started until it is changed or reset.
        Verdict.next = RPResult.AUDIT_FAIL;
        click(tab, R.id.tv_to_publish);
        waitUntil(() -> "认证失败".equals(toast()));
        // The centre is reached from the same tab, so the failed check's state is what the centre
        // loads.
        PersonalCenterActivity c = centre(tab, "Fails Eleven");
        assertEquals("未认证", text(c, R.id.tv_verify_name));
        click(c, R.id.rl_real_name);
        waitUntil(() -> "认证失败".equals(text(c, R.id.tv_verify_name)));
        assertEquals("认证失败", toast());
        // An unfinished check returns the row to its unverified text.
        Verdict.next = RPResult.AUDIT_NOT;
        click(c, R.id.rl_real_name);
        waitUntil(() -> "未认证".equals(text(c, R.id.tv_verify_name)));
        // Neither the server account nor the local user is verified after the failed and
        // unfinished checks.
        assertFalse(account(me).auth || UserInfo.Companion.getInstance().getVerifyStatus());
    }

    @Test
    public void tracedWorkIsLockedAndRetriesAfterWeChatSignIn() throws Exception {
        int me = user("13900000010", "Buyer Ten", "");
        // Made by user 1 but owned by this user, with no fee id: the traced chain case.
        Store.Work w = work(1, "Bought", false);
        synchronized (server.store) {
            w.ownerId = me;
            w.feeId = null;
            account(me).auth = true;
        }
        UserInfo.Companion.getInstance().setVerifyStatus(true);
        installWeChat();
        // The traced form is marked by "2" in the chain extra and loads the work through
        // product_id.
        AuthorWorksChainActivity form = open(AuthorWorksChainActivity.class, new Intent(app, AuthorWorksChainActivity.class)
                .putExtra("title", "溯源上链").putExtra("type", "BAIDU").putExtra("chain", "2").putExtra("product_id", "" + w.id));
        waitUntil(() -> "Bought".equals(text(form, R.id.et_works_name)));
        // The work's fields and its main image cannot be changed in a traced chain.
        for (int id : new int[]{R.id.et_works_name, R.id.et_works_description, R.id.et_long, R.id.et_height, R.id.et_count, R.id.iv_main_img}) {
            assertFalse(form.findViewById(id).isEnabled());
        }
        assertEquals(View.GONE, item(form.findViewById(R.id.rv_author_works), 0).findViewById(R.id.tv_delete).getVisibility());
        // The dialog count is compared before and after the tap, which shows that the
        // classification tap opens no picker.
        int dialogs = ShadowDialog.getShownDialogs().size();
        click(form, R.id.rl_works_classification);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        click(form, R.id.rb_price);
        type(form, R.id.et_sell_price, "5000");

        click(form, R.id.tv_apply_chain);
        // The account has no openId, so applying asks WeChat to sign in. The save is retried after
        // the code comes back.
        next("com.tencent.mm");
        assertNull(account(me).openId);
        SendAuth.Resp answer = new SendAuth.Resp();
        answer.code = "wx-code-10";
        open(WXEntryActivity.class, fromWeChat(WXEntryActivity.class, answer));
        waitUntil(() -> inDialog(R.id.tv_start_pay) != null);
        assertNotNull(account(me).openId);
        assertEquals("2|5000.00|Bought", w.priceType + "|" + w.price + "|" + w.name);
        // The fee id is assigned only once the retried save succeeds.
        assertNotNull(w.feeId);
    }

    // ---- data

    /** Registers and logs in a user, names it on the server and returns its id. */
    private int user(String phone, String name, String introduce) {
        try {
            // The token that logIn returns is the key to the user's id in the store's token map.
            int id = server.store.tokens.get(logIn(phone));
            account(id).name = name;
            account(id).introduce = introduce;
            return id;
        } catch (Exception e) {
            // Any failure while logging in fails the test as an AssertionError.
            throw new AssertionError(e);
        }
    }

    /** A work made and held by the user; chained says its chain fee is paid. */
    private static Store.Work work(int owner, String name, boolean chained) {
        synchronized (server.store) {
            Store.Work w = new Store.Work();
            // Ids start at 5000 and grow with the list size. They stay unique as long as works are
            // only ever appended.
            w.id = 5000 + server.store.works.size();
            w.artistId = w.ownerId = owner;
            w.typeId = 1;
            w.childId = 11;
            w.name = name;
            w.introduce = "About " + name;
            w.image = "img/w.png";
            w.images = "img/p1.png,img/p2.png";
            w.length = "50";
            w.width = "70";
            w.year = "2020";
            w.shape = "平面";
            w.price = "100";
            w.created = System.currentTimeMillis();
            // The fee id is "C" followed by the work id; for example, the first work gets C5000.
            w.feeId = "C" + w.id;
            w.chained = chained;
            server.store.works.add(w);
            return w;
        }
    }

    /**
     * Searches users one by one under the store lock. A missing id fails the test.
     */
    private static Store.User account(int id) {
        synchronized (server.store) {
            for (Store.User u : server.store.users) if (u.id == id) return u;
        }
        throw new AssertionError("no user " + id);
    }

    /** The bytes the server holds for an uploaded file's address. */
    private static byte[] uploaded(String url) {
        synchronized (server.store) {
            // The key is the text after "/files/" (7 characters long). For "x/files/abc", indexOf
            // gives 1, and 1 + 7 = 8 starts the key at "abc".
            return server.store.files.get(url.substring(url.indexOf("/files/") + 7)).bytes;
        }
    }

    /** A small one-colour PNG file, as a picture in the phone's gallery. */
    private File png(String name, int rgb) throws Exception {
        // 4 by 4 pixels. Each of the 16 indexes maps to column i % 4 and row i / 4; for example,
        // index 5 is pixel (1, 1).
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 16; i++) image.setRGB(i % 4, i / 4, rgb);
        // Saved in the app's cache under the given name, so reusing a name overwrites the earlier
        // file.
        File file = new File(app.getCacheDir(), name + ".png");
        ImageIO.write(image, "png", file);
        return file;
    }

    private static LocalMedia media(File file) {
        LocalMedia m = new LocalMedia();
        // Path and real path are the same file, which is the file the app reads and uploads.
        m.setPath(file.getPath());
        m.setRealPath(file.getPath());
        m.setMimeType("image/png");
        return m;
    }

    /** The gallery's answer: the picked pictures handed to the callback the app gave PictureSelector. */
    private static void gallery(LocalMedia... picked) {
        // The app's result listener is held in a static field of PictureSelectionConfig. Calling
        // it directly hands over the picked media.
        PictureSelectionConfig.listener.onResult(new ArrayList<>(Arrays.asList(picked)));
        // Idling the main looper runs the work the app posts on receiving the pictures.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- WeChat: the host's part (WeChat installed, its answers delivered as it sends them)

    private void installWeChat() throws Exception {
        // Reads the signature the SDK keeps in a private field, so the installed package carries
        // exactly that signature.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        weChat.applicationInfo.metaData = new Bundle();
        // Pay-entry metadata on the fake WeChat application info.
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.pay.Entry");
        shadowOf(app.getPackageManager()).installPackage(weChat);
    }

    private Intent fromWeChat(Class<?> entry, BaseResp resp) {
        Bundle bundle = new Bundle();
        // The response is written in the SDK's own bundle form, which the entry screen reads back.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry.getName();
        // The content carries the app's WeChat app id.
        args.content = "weixin://sendresp?appid=" + WeiXinUtils.INSTANCE.getWxAppId();
        args.bundle = bundle;
        args.launchMode = 1;
        // The SDK starts the entry screen. next() then picks up that start intent, so the caller
        // can open the screen with it.
        MMessageActV2.send(app, args);
        return next(entry.getName());
    }

    // ---- screens

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the screen through create, start and resume. It is recorded for teardown
        // before any further work is done.
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        opened.add(c);
        settle();
        return c.get();
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> ActivityController<T> controller(T screen) {
        // Matched by identity, so only screens opened through open() are found.
        for (ActivityController<?> c : opened) if (c.get() == screen) return (ActivityController<T>) c;
        throw new AssertionError("not opened here");
    }

    /** Selects the mine tab of the main screen and returns the tab's view. */
    private static View mineTab(MainActivity main) {
        // Tapping the tab's radio button makes the main screen show the mine fragment.
        click(main, R.id.rb_mine_page);
        // The fragment is found by its type among all added fragments, not by its page position.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof MinePageFragment) return f.requireView();
        throw new AssertionError("no mine tab");
    }

    /** The personal centre as the user reaches it: the mine tab, then its header. */
    private PersonalCenterActivity centre(String name) {
        return centre(mineTab(open(MainActivity.class, null)), name);
    }

    private PersonalCenterActivity centre(View tab, String name) {
        // The header is waited for because the personal-centre tap passes on the loaded header
        // data.
        waitUntil(() -> name.equals(text(tab, R.id.tv_artist_name)));
        click(tab, R.id.rl_personal_center);
        PersonalCenterActivity c = open(PersonalCenterActivity.class, next("PersonalCenterActivity"));
        // A non-empty ledger text shows that the centre's settings request has answered.
        waitUntil(() -> name.equals(text(c, R.id.tv_name)) && !text(c, R.id.tv_ledger_text).isEmpty());
        return c;
    }

    /** The next screen started (waiting for it) whose class name ends with the name, or in that package. */
    private Intent next(String screen) {
        // A one-element array, so the lambda can hand out the match.
        Intent[] found = new Intent[1];
        waitUntil(() -> {
            // Intents are taken off the queue in order, and ones that do not match are dropped. A
            // later next() never sees intents that come before a match.
            for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
                if (i.getComponent() != null && (i.getComponent().getClassName().endsWith(screen)
                        || i.getComponent().getPackageName().equals(screen))) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Taps apply and checks the toast it leaves. This relies on the refusal toasting straight
     * away, within click's idle.
     */
    private static void refuses(AuthorWorksChainActivity form, String message) {
        click(form, R.id.tv_apply_chain);
        assertEquals(message, toast());
    }

    /** Turns the first wheel of the open picker to the value and confirms. */
    private static void pick(int value) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The newest shown dialog is taken as the picker that the last tap opened.
        Dialog picker = shown.get(shown.size() - 1);
        View root = picker.getWindow().getDecorView();
        // Only the first shown wheel is turned. Wheels after it keep their current values.
        find(root, NumberPicker.class, null).setValue(value);
        View confirm = root.findViewById(R.id.tv_filter_confirm);
        // Pickers without the confirm id are confirmed through their shown "确定" text view instead.
        click(confirm != null ? confirm : find(root, TextView.class, "确定"));
        // Confirming must close the picker; otherwise the next tap would land on a screen still
        // covered by it.
        assertFalse(picker.isShowing());
    }

    private static <V extends View> V find(View view, Class<V> type, String text) {
        // Searches depth first, parent before children, skipping views that are not shown. A
        // non-null text is compared on a cast to TextView, so it only suits TextView types.
        if (type.isInstance(view) && view.isShown() && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) return found;
        }
        return null;
    }

    /** A view in the topmost shown dialog that has it, or null. */
    private static View inDialog(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the newest dialog to the oldest and skips dialogs that are no longer
        // showing. The first one holding the id wins.
        for (int k = shown.size() - 1; k >= 0; k--) {
            View v = shown.get(k).isShowing() ? shown.get(k).getWindow().getDecorView().findViewById(id) : null;
            if (v != null) return v;
        }
        return null;
    }

    private static View item(RecyclerView list, int position) {
        if (list.findViewHolderForAdapterPosition(position) == null) {
            // A list not yet laid out has no bound holders, so it is measured 1080 wide with
            // unbounded height and laid out. This binds the requested row.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
            list.layout(0, 0, 1080, list.getMeasuredHeight());
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View root(Object screen) {
        // Views pass through unchanged, so the same helpers work on a tab's view and a toast's
        // view.
        return screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView() : (View) screen;
    }

    private static void click(Object screen, int id) {
        click(root(screen).findViewById(id));
    }

    /** A tap a while after the last one (the app and PictureSelector drop taps that come quickly). */
    private static void click(View view) {
        try {
            // Both classes keep a last-tap time and ignore taps that come too soon after it.
            // Zeroing them makes every tap count.
            for (String c : new String[]{"com.belrerel.framework.utils.AppUtilsKt", "com.luck.picture.lib.tools.DoubleUtils"}) {
                Field f = Class.forName(c).getDeclaredField("lastClickTime");
                f.setAccessible(true);
                f.set(null, 0L);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // One second of looper time passes before the tap, which also runs any delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Fails when a view is hidden or disabled, instead of a tap that would silently do
        // nothing.
        assertTrue("tap on a view that does not take taps", view.isShown() && view.isEnabled());
        view.performClick();
        // The tap's immediate follow-up posts run before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setText triggers the field's text watchers, such as the character counters checked above.
     */
    private static void type(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    private static String text(Object screen, int id) {
        return ((TextView) root(screen).findViewById(id)).getText().toString();
    }

    private static String texts(Object screen, int... ids) {
        StringBuilder b = new StringBuilder();
        // Texts are joined with "|" in the order of the ids given.
        for (int id : ids) b.append(b.length() == 0 ? "" : "|").append(text(screen, id));
        return b.toString();
    }

    /** The text of the last toast (the app's own toasts carry it in their layout). */
    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // Returns null when no toast has been shown. A toast with a custom view is read from its
        // tv_msg text; a plain one is read from its text.
        return t == null ? null : t.getView() != null ? text(t.getView(), com.belrerel.framework.R.id.tv_msg) : ShadowToast.getTextOfLatestToast();
    }
}
