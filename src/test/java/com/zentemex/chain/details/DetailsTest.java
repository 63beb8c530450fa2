package com.zentemex.chain.details;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zentemex.chain.AppTestBase;
import com.zentemex.chain.R;
import com.zentemex.chain.ui.activity.ArtistDetailsActivity;
import com.zentemex.chain.ui.activity.LargeImgActivity;
import com.zentemex.chain.ui.activity.WorksCrCertActivity;
import com.zentemex.chain.ui.activity.details.WorksDetailsActivity;
import com.zentemex.chain.ui.fragment.BaseFragment;
import com.zentemex.chain.ui.fragment.CertifiedWorksFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Store;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Artist details, works details with its price page, the copyright certificate and the large images. */
public class DetailsTest extends AppTestBase {

    @Test
    public void artistDetailsShowsHeaderIntroAndPagedWorksThatOpenDetails() {
        // The store is edited while holding its lock, so these changes are not interleaved with
        // other code that synchronizes on it.
        synchronized (server.store) { // twelve works listed by artist 4, so the works tab has two pages
            // Ten works are added here. The count of 12 asserted below means the store already
            // lists two for artist 4, so the first page of 10 leaves 2 for load-more.
            for (int k = 0; k < 10; k++) {
                Store.Work w = new Store.Work();
                w.id = 900 + k; w.artistId = w.ownerId = 4; w.typeId = 1; w.childId = 12; w.name = "花鸟" + k;
                w.image = "img/w" + w.id + ".png"; w.price = "100"; w.chained = true; w.feeId = "C" + w.id;
                server.store.works.add(w);
            }
        }
        // Under Robolectric, navigation() only records the started intent, and start() picks that
        // intent up on the next line.
        ARouter.getInstance().build("/ui/artistDetailsActivity").withString("NAME", "王青禾").withString("id", "4").navigation();
        Activity a = start(ArtistDetailsActivity.class);
        // The header is filled once the server answers, so the test polls rather than asserting
        // right away.
        waitUntil(() -> "王青禾".equals(text(a, R.id.tv_artist_name)));
        assertEquals("王青禾", text(a, R.id.tv_center_text));
        assertEquals("工笔花鸟画家。", text(a, R.id.tv_artist_introduce));
        assertEquals("12", text(a, R.id.tv_works_sum));
        TabLayout tabs = a.findViewById(R.id.homeTab);
        // The works tab's custom title joins its label with the work count: "认证作品" plus 12.
        assertEquals("认证作品12", ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.tab_title)).getText().toString());
        // The intro page at tab 0 is the resumed fragment here.
        assertEquals("细笔写生，四时花鸟。", text(page(a), R.id.tv_introduce));

        tabs.getTabAt(1).view.performClick();
        // The works page gets a new view (the page itself kept): its list shows the works again.
        waitUntil(() -> ((RecyclerView) a.findViewById(R.id.rv_works_certified)).getAdapter() != null);
        FragmentManager fm = ((FragmentActivity) a).getSupportFragmentManager();
        Fragment works = fm.getFragments().stream().filter(f -> f instanceof CertifiedWorksFragment).findFirst().get();
        // Detach then attach destroys and rebuilds only the fragment's view, so the list below
        // must be found again in the activity.
        fm.beginTransaction().detach(works).commitNow();
        fm.beginTransaction().attach(works).commitNow();
        RecyclerView list = a.findViewById(R.id.rv_works_certified);
        // After the rebuild the list must be refilled with the first page of 10 before load-more
        // can be checked.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        ((SmartRefreshLayout) a.findViewById(R.id.refreshLayout)).autoLoadMore();
        // Each poll advances the main looper clock by 100 ms so delayed load-more callbacks can
        // run, until the second page brings the count to 12.
        waitUntil(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); return list.getAdapter().getItemCount() == 12; });

        // Without measure and layout the RecyclerView creates no child views, and getChildAt(0)
        // would be null.
        layout(list);
        list.getChildAt(0).findViewById(R.id.ll_collection_item).performClick();
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(WorksDetailsActivity.class.getName(), details.getComponent().getClassName());
        Activity d = Robolectric.buildActivity(WorksDetailsActivity.class, details).setup().get();
        // The name is read from the same first item that was clicked, so the title and the details
        // page must both match it.
        String name = text(list.getChildAt(0), R.id.rv_collection_name);
        assertEquals(name, text(d, R.id.tv_center_text));
        waitUntil(() -> name.equals(text(page(d), R.id.tv_works_name)));
    }

    @Test
    public void worksDetailsShowsWorkFollowsArtistCopiesChainNumberAndOpensArtistAndImages() throws Exception {
        // The token is kept so the follow can be checked in the store under this user's id.
        String token = logIn("13900000001");
        View p = openWork("101", "春山烟雨");
        assertEquals("林远山 《春山烟雨》", text(p, R.id.tv_author));
        // The price is shown with two decimals after a yen sign and a space.
        assertEquals("¥ 12000.00", text(p, R.id.tv_price));
        assertEquals("68cm*136cm", text(p, R.id.tv_specification));
        assertEquals("山水", text(p, R.id.tv_theme));
        // The work number is "NO" followed by the id padded to eight digits: 101 gives NO00000101.
        assertEquals("NO00000101", text(p, R.id.tv_work_number));
        // The image counter is current position plus one over the three images.
        assertEquals("1/3", text(p, R.id.tv_current_page));
        assertEquals(View.VISIBLE, p.findViewById(R.id.ll_buy_button).getVisibility());
        Activity a = works;
        TabLayout tabs = a.findViewById(R.id.homeTab);
        for (int k = 3; k >= 0; k--) { // every tab shows the work on its own page
            tabs.getTabAt(k).view.performClick();
            View shown = page(a);
            waitUntil(() -> "春山烟雨".equals(text(shown, R.id.tv_works_name)));
        }
        assertEquals(p, page(a));

        tap(p.findViewById(R.id.tv_attention));
        waitUntil(() -> "已关注".equals(text(p, R.id.tv_attention)));
        assertEquals("关注成功", toast());
        // The tokens map turns the token into a user id, and a follow is stored as
        // "userId:artistId", here artist 1.
        int me = server.store.tokens.get(token);
        assertTrue(server.store.follows.contains(me + ":1"));

        // The chain number is read from the screen before tapping, so the copied text can be
        // compared with it.
        String hash = text(p, R.id.tv_block_chain_number);
        assertTrue(hash.startsWith("0x"));
        tap(p.findViewById(R.id.tv_block_chain_number));
        assertEquals(hash, clip());
        assertEquals("已复制", toast());

        // "See more" opens the artist screen with the artist's NAME and id extras taken from the
        // work.
        tap(p.findViewById(R.id.tv_look_more));
        Intent artist = shadowOf(app).getNextStartedActivity();
        assertEquals(ArtistDetailsActivity.class.getName(), artist.getComponent().getClassName());
        assertEquals("林远山", artist.getStringExtra("NAME"));
        assertEquals("1", artist.getStringExtra("id"));

        ViewPager pics = p.findViewById(R.id.vp_pic);
        layout(pics);
        pics.setCurrentItem(1);
        assertEquals("2/3", text(p, R.id.tv_current_page));
        layout(pics);
        pics.getChildAt(1).performClick();
        // Jumping to 2 and back to 0 without smooth scrolling makes the adapter destroy pages, and
        // kept() then expects none of those views to be held.
        pics.setCurrentItem(2, false);
        pics.setCurrentItem(0, false);
        assertEquals(0, kept(pics)); // pages paged away from are let go
        Intent large = shadowOf(app).getNextStartedActivity();
        assertEquals(3, large.getStringArrayListExtra("imgList").size());
        Activity l = Robolectric.buildActivity(LargeImgActivity.class, large).setup().get();
        // The large-image screen opens at the clicked position, index 1, shown as 2/3.
        assertEquals("2/3", text(l, R.id.tv_current_page));
        ((ViewPager) l.findViewById(R.id.vp_pic)).setCurrentItem(2);
        assertEquals("3/3", text(l, R.id.tv_current_page));
        ((ViewPager) l.findViewById(R.id.vp_pic)).setCurrentItem(0, false);
        assertEquals(0, kept(l.findViewById(R.id.vp_pic)));
        l.findViewById(R.id.iv_back).performClick();
        // The back button finishes the large-image screen.
        assertTrue(l.isFinishing());

        ViewGroup works = p.findViewById(R.id.ll_works_layout);
        // The works layout holds three image views, and the third opens a list holding only its
        // own image.
        assertEquals(3, works.getChildCount());
        works.getChildAt(2).performClick();
        ArrayList<String> one = shadowOf(app).getNextStartedActivity().getStringArrayListExtra("imgList");
        assertEquals(1, one.size());
        assertTrue(one.get(0).endsWith("img/w101b.png"));
    }

    @Test
    public void certificateShowsFieldsTraceAndCopiesEachValue() {
        View p = openWork("101", "春山烟雨");
        // Tapping the certificate row starts the certificate screen, which the next line builds
        // from that intent.
        tap(p.findViewById(R.id.rlCopyRightCertificate));
        Activity c = Robolectric.buildActivity(WorksCrCertActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("版权证书", text(c, R.id.tv_center_text));
        assertEquals("名称:春山烟雨", text(c, R.id.tv_works_name));
        assertEquals("作者:林远山", text(c, R.id.tv_author_name));
        assertEquals("规格:68cm*136cm", text(c, R.id.tv_specification));
        assertFalse(text(c, R.id.tv_evidence_time).isEmpty());
        RecyclerView trace = c.findViewById(R.id.rv_traceability);
        // This work has a single trace record, its registration by the artist.
        assertEquals(1, trace.getAdapter().getItemCount());
        layout(trace);
        assertEquals("林远山 registered the work", text(trace.getChildAt(0), R.id.tv_works_description));
        // Each pair is a copy button and the TextView whose text that button should put on the
        // clipboard.
        int[][] copies = {{R.id.iv_copy_hash, R.id.tv_hash_value}, {R.id.iv_copy_cer, R.id.tv_evidence_value}, {R.id.iv_hspl_hash, R.id.tv_hspl_value}};
        for (int[] copy : copies) {
            c.findViewById(copy[0]).performClick();
            assertEquals(text(c, copy[1]), clip());
        }
        assertTrue(text(c, R.id.tv_hspl_value).startsWith("JD"));
        // The certificate's evidence value is the same chain number shown on the work's price
        // page.
        assertEquals(text(p, R.id.tv_block_chain_number), text(c, R.id.tv_evidence_value));
    }

    @Test
    public void loggedOutFixedPriceAndBuyerNegotiatedPrice() throws Exception {
        // No user is logged in yet, so the follow tap below must be refused.
        View fixed = openWork("101", "春山烟雨");
        assertEquals("一口价", text(fixed, R.id.tv_bargain));
        assertEquals(View.VISIBLE, fixed.findViewById(R.id.ll_buy_button).getVisibility());
        assertEquals(View.GONE, fixed.findViewById(R.id.rl_bargaining_price).getVisibility());
        assertEquals(View.GONE, fixed.findViewById(R.id.ll_direct_purchase).getVisibility());
        assertEquals(View.VISIBLE, fixed.findViewById(R.id.tv_direct_buy).getVisibility());
        assertTrue(fixed.findViewById(R.id.tv_direct_buy).isEnabled());
        tap(fixed.findViewById(R.id.tv_attention));
        waitUntil(() -> "please log in".equals(toast()));
        // The follow label stays unchanged after the refusal.
        assertEquals("+关注", text(fixed, R.id.tv_attention));

        String token = logIn("13900000002");
        View open = openWork("102", "溪山行旅");
        // Work 102 is priced by negotiation, so the bargaining row and the direct-purchase row
        // show in place of the plain buy button.
        assertEquals("议价", text(open, R.id.tv_bargain));
        assertEquals("沟通议价", text(open, R.id.tv_bargaining_price));
        assertEquals("当前¥8000.00", text(open, R.id.tv_direct_price));
        assertEquals(View.VISIBLE, open.findViewById(R.id.rl_bargaining_price).getVisibility());
        assertEquals(View.VISIBLE, open.findViewById(R.id.ll_direct_purchase).getVisibility());
        assertEquals(View.GONE, open.findViewById(R.id.tv_direct_buy).getVisibility());

        synchronized (server.store) { // the deposit is paid (billing is not rebuilt)
            // A deposit is stored as "userId:productId".
            server.store.deposits.add(server.store.tokens.get(token) + ":102");
        }
        // The price offer answers "1" in data, and reopening the work must then show the agreed
        // price of 9000.00.
        assertEquals("1", post("api/product/productPrice", "{\"productId\":\"102\",\"price\":\"9000\"}", token).get("data").getAsString());
        View agreed = openWork("102", "溪山行旅");
        assertEquals("议价成功", text(agreed, R.id.tv_bargaining_price));
        assertEquals("当前¥9000.00", text(agreed, R.id.tv_direct_price));
    }

    @Test
    public void ownerHasNoBuyBarAndPendingCertificateAndSoldWorkCannotBeBought() throws Exception {
        String owner = logIn("13900000003");
        get("api/user/getOpenId?code=owner", owner);
        post("api/product/chainPay", "{\"typeId\":\"1\",\"childId\":\"11\",\"name\":\"新荷\",\"mainImage\":\"img/new.png\","
                + "\"priceType\":\"2\",\"price\":\"500\"}", owner);
        // chainPay appends the new work to the store, so the last entry is the one just created.
        int id = server.store.works.get(server.store.works.size() - 1).id;
        View mine = openWork("" + id, "新荷");
        assertEquals("新荷", text(mine, R.id.tv_works_name));
        // The owner sees no buy bar on their own work.
        assertEquals(View.GONE, mine.findViewById(R.id.ll_buy_button).getVisibility());
        tap(mine.findViewById(R.id.rlCopyRightCertificate));
        Activity c = Robolectric.buildActivity(WorksCrCertActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The new work is not yet on the chain, so the evidence and hspl values show the pending
        // text while the hash already has a value.
        assertEquals("正在上链，请稍后", text(c, R.id.tv_hspl_value));
        assertEquals("正在上链，请稍后", text(c, R.id.tv_evidence_value));
        assertNotEquals("正在上链，请稍后", text(c, R.id.tv_hash_value));
        // The clipboard is seeded first so the test can show that copying a pending value leaves
        // it unchanged.
        clipboard().setPrimaryClip(ClipData.newPlainText("Label", "before"));
        c.findViewById(R.id.iv_hspl_hash).performClick();
        assertEquals("before", clip());

        String buyer = logIn("13900000004");
        String order = post("api/order/buy", "{\"productId\":\"103\",\"type\":\"1\"}", buyer).get("data").getAsString();
        synchronized (server.store) { // the order is paid (billing is not rebuilt)
            // The matching order is marked paid, which should take work 103 off sale.
            server.store.orders.stream().filter(o -> order.equals("" + o.id)).forEach(o -> o.paid = true);
        }
        View sold = openWork("103", "渔舟唱晚");
        TextView buy = sold.findViewById(R.id.tv_direct_buy);
        assertEquals(View.VISIBLE, sold.findViewById(R.id.ll_buy_button).getVisibility());
        assertEquals(View.VISIBLE, buy.getVisibility());
        // A sold work keeps the buy button visible but relabels and disables it.
        assertEquals("已下架", buy.getText().toString());
        assertFalse(buy.isEnabled());
    }

    /** A work opened by id with an empty name and no work passed loads by that id. */
    @Test
    public void worksOpenedByIdWithoutNameLoadsTheWork() {
        // An empty NAME leaves the screen to load the work by its id alone.
        ARouter.getInstance().build("/ui/WorksDetailsActivity").withString("id", "101").withString("NAME", "").navigation();
        View p = page(start(WorksDetailsActivity.class));
        waitUntil(() -> "春山烟雨".equals(text(p, R.id.tv_works_name)));
    }

    /** On a phone 360 dp wide each of the four tab titles shows whole, on one line. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void worksDetailsTabTitlesShowWholeOnANarrowScreen() {
        openWork("101", "春山烟雨");
        TabLayout tabs = works.findViewById(R.id.homeTab);
        String[] titles = {"作品价格", "作品信息", "版权信息", "购买须知"};
        for (int k = 0; k < 4; k++) {
            TextView title = tabs.getTabAt(k).getCustomView().findViewById(R.id.tab_title);
            assertEquals(titles[k], title.getText().toString());
            assertEquals(titles[k], 1, title.getLineCount());
            // The measured text width must fit in the view's width less its left and right
            // padding.
            assertTrue(titles[k], title.getPaint().measureText(titles[k]) <= title.getWidth() - title.getTotalPaddingLeft() - title.getTotalPaddingRight());
        }
    }

    /** The works details screen that openWork opened last. */
    private Activity works;

    /** Opens a work as the app's routes do (id and NAME) and waits for its price page to show it. */
    private View openWork(String id, String name) {
        ARouter.getInstance().build("/ui/WorksDetailsActivity").withString("id", id).withString("NAME", name).navigation();
        Activity a = works = start(WorksDetailsActivity.class);
        assertEquals(name, text(a, R.id.tv_center_text));
        // The works details screen must build all four tabs before its pages are read.
        assertEquals(4, ((TabLayout) a.findViewById(R.id.homeTab)).getTabCount());
        View p = page(a);
        waitUntil(() -> name.equals(text(p, R.id.tv_works_name)));
        // The test waits for pending work to finish after the name appears, so later taps and
        // reads see a steady screen.
        settle();
        return p;
    }

    private Activity start(Class<? extends Activity> type) {
        // The route must have started the expected activity, or the assertion below fails.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The view of the fragment the pager shows. */
    private static View page(Activity a) {
        // The first resumed BaseFragment is taken as the shown page, and the method fails if no
        // page is resumed.
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (f instanceof BaseFragment && f.isResumed()) {
                return f.requireView();
            }
        }
        throw new AssertionError("no page shown");
    }

    /** How many destroyed page views the pager's adapter still holds. */
    private static int kept(ViewPager pager) throws Exception {
        // The adapter's private convertView list is read by reflection to count the page views it
        // keeps.
        Field f = pager.getAdapter().getClass().getDeclaredField("convertView");
        f.setAccessible(true);
        return ((List<?>) f.get(pager.getAdapter())).size();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void layout(View v) {
        // The size is fixed at 1080x1920 with exact specs, so the result does not depend on the
        // screen setup.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    /** A user's tap: the app ignores taps within half a second of the last one. */
    private static void tap(View v) {
        try {
            // 510 ms is just over the 500 ms within which the app ignores a second tap.
            Thread.sleep(510);
        } catch (InterruptedException e) {
            // An interrupted sleep becomes an assertion failure instead of being ignored.
            throw new AssertionError(e);
        }
        v.performClick();
        // Work started by the click runs before the caller asserts.
        settle();
    }

    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // The app's toasts use a custom view, so the text is read from its tv_msg. The method
        // returns null when no toast has been shown.
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.tv_msg)).getText().toString();
    }

    private ClipboardManager clipboard() {
        return (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private String clip() {
        // Only the first item of the primary clip is read, which is where the app's copy puts the
        // text.
        return clipboard().getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static void get(String path, String token) throws Exception {
        // The response is closed and its body ignored; only the server-side effect of the call
        // matters.
        new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + path).header("token", token).build()).execute().close();
    }
}
