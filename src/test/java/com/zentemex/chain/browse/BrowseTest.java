/*
 * Robolectric tests of the browsing screens against the shared BackendServer and its Store. Lists
 * are read through their adapters and laid-out view holders, and paging is driven with
 * SmartRefreshLayout's autoLoadMore and autoRefresh. The main looper's clock is advanced by hand
 * for animations and delayed posts. The server and its Store outlive each test, so keepServerData
 * saves the Store's list and update references before every test, and restoreServerData puts them
 * back afterwards. Helpers that add data swap in copied lists first, which is what lets the
 * restore undo them.
 */
package com.zentemex.chain.browse;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belrerel.framework.config.Constant;
import com.belrerel.framework.event.TypeEvent;
import com.belrerel.retrofit.entity.CollectionList;
import com.belrerel.retrofit.entity.UserInfo;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tencent.mmkv.MMKV;
import com.zentemex.chain.AppTestBase;
import com.zentemex.chain.R;
import com.zentemex.chain.ui.activity.ArtistDetailsActivity;
import com.zentemex.chain.ui.activity.ClassificationListActivity;
import com.zentemex.chain.ui.activity.MainActivity;
import com.zentemex.chain.ui.activity.SearchActivity;
import com.zentemex.chain.ui.activity.WebH5Activity;
import com.zentemex.chain.ui.activity.details.WorksDetailsActivity;
import com.zentemex.chain.ui.fragment.ArtistPageFragment;
import com.zentemex.chain.ui.fragment.CollectionFragment;
import com.zentemex.chain.ui.fragment.HomePageFragment;
import com.zentemex.chain.ui.fragment.NameSortFragment;
import com.zentemex.chain.ui.fragment.search.AuthorFragment;
import com.zentemex.chain.ui.fragment.search.CommodityFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The browse screens: home, recommendations, categories, artists and search. */
public class BrowseTest extends AppTestBase {

    /**
     * The store's lists and update as they were before the test; restoreServerData puts these same
     * objects back.
     */
    private List<Store.Banner> banners;
    private List<Store.Work> works;
    private List<Store.User> users;
    private Store.Update update;

    /** The server lives as long as this class; each test's changes to its data end with the test. */
    @Before
    public void keepServerData() {
        // Only references are saved, so a change is undone afterwards only if it replaces a list
        // with a copy, as addWorks, ownArtists and the banner test do.
        banners = server.store.banners;
        works = server.store.works;
        users = server.store.users;
        update = server.store.update;
    }

    @After
    public void restoreServerData() {
        // Restored under the store's lock, which the adding helpers also take.
        synchronized (server.store) {
            server.store.banners = banners;
            server.store.works = works;
            server.store.users = users;
            server.store.update = update;
        }
    }

    @Test
    public void homeLoadsSettingsBannerAdsAndUpdateAndOpensSearch() throws Exception {
        String phone = "13800000001";
        // Logs in so that the home screen loads for a user, who is then marked verified on the
        // server.
        logIn(phone);
        synchronized (server.store) {
            // The server reports this user as verified, and the app keeps that as its verify
            // status, which is checked below.
            user(phone).auth = true;
            // An update with version code 2 and status on makes the main screen show the update
            // prompt.
            Store.Update v = server.store.update = new Store.Update();
            v.versionCode = "2";
            v.status = true;
            v.content = "修复若干问题";
            v.url = "http://127.0.0.1/app.apk";
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = fragment(main.getSupportFragmentManager(), HomePageFragment.class).requireView();
        // The banner widget's first child is its ViewPager.
        ViewPager banner = (ViewPager) ((ViewGroup) home.findViewById(R.id.banner)).getChildAt(0);
        // Ready when three banner pages exist and at least one of them is laid out as a child.
        waitUntil(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 3 && banner.getChildCount() > 0);
        assertTrue(UserInfo.Companion.getInstance().getVerifyStatus());

        // The update prompt shows the server's log once; its button opens the download address.
        waitUntil(() -> updateDialogs().size() == 1);
        settle();
        assertEquals(1, updateDialogs().size());
        AlertDialog update = updateDialogs().iterator().next();
        assertEquals("修复若干问题", ((TextView) update.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(View.VISIBLE, update.findViewById(R.id.tv_cancel).getVisibility());
        assertTrue(shadowOf(update).isCancelableOnTouchOutside());
        update.findViewById(R.id.tv_update).performClick();
        // The update button starts an ACTION_VIEW intent for the download address and closes the
        // prompt.
        Intent download = next();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://127.0.0.1/app.apk", download.getDataString());
        assertFalse(update.isShowing());

        banner.getChildAt(0).performClick();
        // The first banner opens works details, with the work's id and name as string extras.
        assertOpens(next(), WorksDetailsActivity.class, "101", "春山烟雨");
        // The ad gets its listener only after its data arrives.
        waitUntil(() -> home.findViewById(R.id.iv_advertising_two).hasOnClickListeners());
        home.findViewById(R.id.iv_advertising_two).performClick();
        assertOpens(next(), ArtistDetailsActivity.class, "3", "艺术家陈晓岚");

        // tap clears the double-tap guard first.
        tap(home.findViewById(R.id.iv_right_icon));
        assertEquals(SearchActivity.class.getName(), next().getComponent().getClassName());

        // A forced update has no cancel and does not close on a touch outside.
        synchronized (server.store) {
            // With the update now forced, a new main screen asks again and shows a second prompt.
            server.store.update.isForceUpdate = true;
        }
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> updateDialogs().size() == 2);
        // The second update dialog found is the one from the new screen.
        AlertDialog forced = updateDialogs().get(1);
        assertEquals(View.GONE, forced.findViewById(R.id.tv_cancel).getVisibility());
        assertFalse(shadowOf(forced).isCancelableOnTouchOutside());
    }

    @Test
    public void recommendedArtistsGridOpensArtistDetails() {
        // No login here: the recommended artists also load for a logged-out user.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = main.findViewById(R.id.rv_famous);
        // Four recommended artists come from the store's data.
        waitUntil(() -> rows(grid) == 4);
        View first = row(grid, 0);
        assertEquals("林远山", text(first, R.id.tv_famous_name));
        // The item layout inside the row carries the click listener.
        first.findViewById(R.id.ll_famous_item).performClick();
        assertOpens(next(), ArtistDetailsActivity.class, "1", "林远山");
    }

    @Test
    public void recommendedWorksPageRefreshReloadAndOpenDetails() {
        // Three more works on sale. The list puts the newest, the last one added, first.
        addWorks(3, 11);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomePageFragment home = fragment(main.getSupportFragmentManager(), HomePageFragment.class);
        // Selecting the tab below needs the home fragment's view.
        waitUntil(() -> home.isResumed());
        ((TabLayout) home.requireView().findViewById(R.id.homeTab)).getTabAt(1).select();
        // Tab 1 holds a CollectionFragment in the home fragment's child manager.
        View page = fragment(home.getChildFragmentManager(), CollectionFragment.class).requireView();
        RecyclerView list = page.findViewById(R.id.rv_collection);
        SmartRefreshLayout refresh = page.findViewById(R.id.refreshLayout);
        // The first page holds ten works.
        waitUntil(() -> rows(list) == 10);
        assertEquals("新作13", text(row(list, 0), R.id.rv_collection_name));

        // Registered after the first page, so only later inserts are recorded.
        List<String> inserted = insertions(list);
        loadMore(refresh);
        // The second page brings the remaining two, inserted at position 10 with a count of 2.
        waitUntil(() -> rows(list) == 12);
        assertEquals(List.of("10+2"), inserted);
        loadMore(refresh);
        // With every work loaded, another pull only shows the end toast and adds no row.
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
        assertEquals(12, rows(list));

        // A refresh reloads page 1, which cuts the list back to ten rows.
        refresh.autoRefresh();
        animate();
        waitUntil(() -> rows(list) == 10);

        // One more work makes 13 in all: a page of 10 and then 3.
        addWorks(1, 20);
        loadMore(refresh);
        waitUntil(() -> rows(list) == 13);
        // TypeEvent 5 on the EventBus makes this list reload from page 1, giving ten rows led by
        // the work just added.
        EventBus.getDefault().post(new TypeEvent(5));
        waitUntil(() -> "新作20".equals(text(row(list, 0), R.id.rv_collection_name)));
        assertEquals(10, rows(list));

        // Row 1 is now the previously newest work; its details intent carries the CollectionList
        // as a serializable extra.
        row(list, 1).findViewById(R.id.ll_collection_item).performClick();
        Intent details = next();
        assertEquals(WorksDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("新作13", ((CollectionList) details.getSerializableExtra("data")).getName());
    }

    @Test
    public void categoriesShowChildrenAndListTheirWorks() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The classification tab shows parent categories and the children of the selected parent.
        main.findViewById(R.id.rb_classification_page).performClick();
        RecyclerView parents = main.findViewById(R.id.rv_parent);
        RecyclerView children = main.findViewById(R.id.rv_child);
        // Three parents; the first one is selected and has three children.
        waitUntil(() -> rows(parents) == 3 && rows(children) == 3);
        assertEquals("山水", text(row(children, 0), R.id.tv_child_name));

        // Selecting the second parent swaps in its two children.
        row(parents, 1).performClick();
        waitUntil(() -> rows(children) == 2);
        View landscape = row(children, 0);
        assertEquals("风景", text(landscape, R.id.tv_child_name));
        landscape.performClick();
        // A child opens ClassificationListActivity with the child's id 21 and a title extra, which
        // becomes the list screen's heading.
        Intent open = next();
        assertEquals(ClassificationListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(21, open.getIntExtra("id", 0));
        assertEquals("油画", open.getStringExtra("title"));

        ClassificationListActivity list = Robolectric.buildActivity(ClassificationListActivity.class, open).setup().get();
        assertEquals("油画", ((TextView) list.findViewById(R.id.tv_center_text)).getText().toString());
        RecyclerView works = list.findViewById(R.id.rv_classification_list);
        // Category 21 holds one work, id 106.
        waitUntil(() -> rows(works) == 1);
        row(works, 0).findViewById(R.id.ll_collection_item).performClick();
        Intent details = next();
        assertEquals(WorksDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(106, ((CollectionList) details.getSerializableExtra("data")).getId());
    }

    @Test
    public void artistsSortedByNameAndByWorksFollowAndOpen() throws Exception {
        String phone = "13800000005";
        logIn(phone);
        // The store records each follow as a userId:artistId string.
        int me = user(phone).id;
        ArtistPageFragment artists = artistsTab();
        // Argument 1 selects the name-sorted list and 2 the list sorted by works. Each is a
        // NameSortFragment, told apart by its index argument.
        RecyclerView byName = sortList(artists, 1);
        waitUntil(() -> rows(byName) == 4);
        assertEquals("陈晓岚", text(row(byName, 0), R.id.tv_artist));

        ((TabLayout) artists.requireView().findViewById(R.id.homeTab)).getTabAt(1).select();
        RecyclerView byWorks = sortList(artists, 2);
        waitUntil(() -> rows(byWorks) == 4);
        View top = row(byWorks, 0);
        assertEquals("林远山", text(top, R.id.tv_artist));
        // The top artist by works offers a link to its three works.
        assertEquals("查看更多3幅作品", text(top, R.id.tv_look_more));

        // Follow goes to the server. The row rebinds with the followed label, and the store gains
        // the pair.
        top.findViewById(R.id.tv_attention).performClick();
        waitUntil(() -> "已关注".equals(text(row(byWorks, 0), R.id.tv_attention)));
        assertTrue(server.store.follows.contains(me + ":1"));
        assertEquals("关注成功", toastText());
        // A second tap on the same button unfollows.
        row(byWorks, 0).findViewById(R.id.tv_attention).performClick();
        waitUntil(() -> "+关注".equals(text(row(byWorks, 0), R.id.tv_attention)));
        assertFalse(server.store.follows.contains(me + ":1"));

        // Tapping the row itself opens the artist's details.
        row(byWorks, 0).performClick();
        assertOpens(next(), ArtistDetailsActivity.class, "1", "林远山");
    }

    /** A further page is reported as inserted rows; the artists tab comes back whole when its view is rebuilt. */
    @Test
    public void furtherPagesInsertRowsAndArtistsTabSurvivesNewView() {
        // Eleven works named from 40 to 50 in child category 11.
        addWorks(11, 40);
        ownArtists(11); // fifteen artists in all
        // Category 11 then holds 13 works: a page of 10, then 3.
        Intent open = new Intent(app, ClassificationListActivity.class).putExtra("id", 11).putExtra("title", "山水");
        ClassificationListActivity category = Robolectric.buildActivity(ClassificationListActivity.class, open).setup().get();
        RecyclerView works = category.findViewById(R.id.rv_classification_list);
        waitUntil(() -> rows(works) == 10);
        // Recording starts after the first page.
        List<String> inserted = insertions(works);
        loadMore(category.findViewById(R.id.refreshLayout));
        waitUntil(() -> rows(works) == 13);
        assertEquals(List.of("10+3"), inserted);

        ArtistPageFragment artists = artistsTab();
        waitUntil(() -> rows(sortList(artists, 1)) == 10);
        // Detaching and then attaching through the parent manager rebuilds the artists fragment's
        // view while keeping the fragment.
        FragmentManager fm = artists.getParentFragmentManager();
        fm.beginTransaction().detach(artists).commitNow();
        fm.beginTransaction().attach(artists).commitNow();
        waitUntil(() -> artists.isResumed());
        // The rebuilt view still has exactly two tabs and two pages, not doubled ones.
        assertEquals(2, ((TabLayout) artists.requireView().findViewById(R.id.homeTab)).getTabCount());
        assertEquals(2, ((ViewPager) artists.requireView().findViewById(R.id.homeViewPager)).getAdapter().getCount());
        RecyclerView byName = sortList(artists, 1);
        waitUntil(() -> rows(byName) == 10);
        inserted = insertions(byName);
        // With 15 artists by name, the first page holds 10 and the other 5 are inserted at
        // position 10.
        loadMore(fragmentOf(artists, 1).requireView().findViewById(R.id.refreshLayout));
        waitUntil(() -> rows(byName) == 15);
        assertEquals(List.of("10+5"), inserted);
    }

    /** The inserted ranges the list's adapter reports from now on, as "start+count". */
    private static List<String> insertions(RecyclerView list) {
        // The returned list is live: the observer appends to it as inserts happen.
        List<String> seen = new ArrayList<>();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                seen.add(start + "+" + count);
            }
        });
        return seen;
    }

    @Test
    public void searchSavesKeywordAndFindsWorksAndArtists() throws Exception {
        String phone = "13800000009";
        logIn(phone);
        // Search history is stored as one string with a comma before each keyword.
        MMKV.defaultMMKV().encode("search_history", ",溪");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView history = search.findViewById(R.id.rv_history_record);
        waitUntil(() -> rows(history) == 1);
        // Tapping a saved keyword fills the box and searches for it.
        row(history, 0).performClick();
        assertEquals("溪", ((EditText) search.findViewById(R.id.et_search_content)).getText().toString());
        // Advances the clock so the search's delayed work runs.
        animate();
        RecyclerView works = search.findViewById(R.id.rv_commodity);
        // One work matches the saved keyword.
        waitUntil(() -> rows(works) == 1);

        EditText box = search.findViewById(R.id.et_search_content);
        box.setText("山");
        // An Enter key-up in the box starts the search. The keyword is appended to the history,
        // and a loading dialog shows until the answer arrives.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(",溪,山", MMKV.defaultMMKV().getString("search_history", ""));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        animate();
        // Two works match, and the dialog closes with the answer.
        waitUntil(() -> rows(works) == 2 && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("溪山行旅", text(row(works, 0), R.id.tv_works_name));
        row(works, 0).performClick();
        // The id and name travel as string extras.
        assertOpens(next(), WorksDetailsActivity.class, "102", "溪山行旅");

        ((TabLayout) search.findViewById(R.id.homeTab)).getTabAt(1).select();
        animate();
        RecyclerView authors = search.findViewById(R.id.rv_author);
        // One artist matches the keyword.
        waitUntil(() -> rows(authors) == 1);
        assertEquals("林远山", text(row(authors, 0), R.id.tv_artist));
        row(authors, 0).findViewById(R.id.tv_attention).performClick();
        waitUntil(() -> "已关注".equals(text(row(authors, 0), R.id.tv_attention)));
        // Following from the search results reaches the same store entry as the artists tab.
        assertTrue(server.store.follows.contains(user(phone).id + ":1"));
        row(authors, 0).performClick();
        assertOpens(next(), ArtistDetailsActivity.class, "1", "林远山");
    }

    // ---- the rules the jobs rest on

    @Test
    public void adLinksToOtherPagesOpenTheWebPage() {
        // A copy of the banners keeps the store's original list intact for the restore.
        synchronized (server.store) {
            server.store.banners = new ArrayList<>(server.store.banners);
            // Leaves b3 as the only type-1 banner and adds one whose url is not an address.
            server.store.banners.removeIf(b -> b.type.equals("1") && !b.id.equals("b3"));
            Store.Banner shop = new Store.Banner();
            shop.name = "店铺";
            shop.url = "native_shop_7";
            // The banner is added after the removal, so its unset type is never compared.
            server.store.banners.add(shop);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = fragment(main.getSupportFragmentManager(), HomePageFragment.class).requireView();
        ViewPager banner = (ViewPager) ((ViewGroup) home.findViewById(R.id.banner)).getChildAt(0);
        // Two banners, two pages.
        waitUntil(() -> banner.getChildCount() == 2);
        Set<String> opened = new HashSet<>();
        // The checks do not rely on page order: each click's title and URL go into a set.
        for (int i = 0; i < 2; i++) {
            banner.getChildAt(i).performClick();
            Intent web = next();
            assertEquals(WebH5Activity.class.getName(), web.getComponent().getClassName());
            opened.add(web.getStringExtra("title") + " " + web.getStringExtra("url"));
        }
        Set<String> expected = new HashSet<>();
        // b3 opens the server's page path for its id, and the shop entry opens WebH5Activity with
        // its raw url.
        expected.add("平台公告 " + server.baseUrl() + "page/b3");
        expected.add("店铺 native_shop_7");
        assertEquals(expected, opened);
    }

    /** A new keyword starts at page 1: the pages the last keyword loaded go, on both tabs. */
    @Test
    public void newKeywordReplacesPagedSearchResults() {
        // Eleven works named from 30 to 40, each with a new artist of its own. The keyword below
        // is the first character that both kinds of new name share, so it matches eleven of each.
        addWorks(11, 30);
        ownArtists(11);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText box = search.findViewById(R.id.et_search_content);
        TabLayout tabs = search.findViewById(R.id.homeTab);
        box.setText("新");
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        animate();
        RecyclerView works = search.findViewById(R.id.rv_commodity);
        // Ten of the eleven matching works are on the first page.
        waitUntil(() -> rows(works) == 10);
        List<String> inserted = insertions(works);
        // The CommodityFragment's root view is its SmartRefreshLayout.
        loadMore((SmartRefreshLayout) fragment(search.getSupportFragmentManager(), CommodityFragment.class).requireView());
        waitUntil(() -> rows(works) == 11);
        // One more row, inserted at position 10.
        assertEquals(List.of("10+1"), inserted);
        tabs.getTabAt(1).select();
        animate();
        RecyclerView authors = search.findViewById(R.id.rv_author);
        waitUntil(() -> rows(authors) == 10);
        loadMore((SmartRefreshLayout) fragment(search.getSupportFragmentManager(), AuthorFragment.class).requireView());
        // Likewise for artists: 10 rows, then 11.
        waitUntil(() -> rows(authors) == 11);

        // A new keyword resets both tabs to their first page.
        box.setText("山");
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        animate();
        // Only one artist and two works match the new keyword, so pages left from the old one
        // would show as extra rows.
        waitUntil(() -> rows(authors) == 1 && "林远山".equals(text(row(authors, 0), R.id.tv_artist)));
        tabs.getTabAt(0).select();
        animate();
        waitUntil(() -> rows(works) == 2 && "溪山行旅".equals(text(row(works, 0), R.id.tv_works_name)));
    }

    @Test
    public void lastPageShowsEndMessageWithoutLoadingMore() {
        // Category 21 has a single work, so its first page is also its last.
        Intent open = new Intent(app, ClassificationListActivity.class).putExtra("id", 21).putExtra("title", "油画");
        ClassificationListActivity list = Robolectric.buildActivity(ClassificationListActivity.class, open).setup().get();
        RecyclerView works = list.findViewById(R.id.rv_classification_list);
        waitUntil(() -> rows(works) == 1);
        // Asking for more there only shows the end toast; settle confirms that no late rows
        // arrive.
        loadMore(list.findViewById(R.id.refreshLayout));
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals(1, rows(works));

        ShadowToast.reset();
        ArtistPageFragment artists = artistsTab();
        // Four artists fill one short page.
        RecyclerView byName = sortList(artists, 1);
        waitUntil(() -> rows(byName) == 4);
        loadMore(fragmentOf(artists, 1).requireView().findViewById(R.id.refreshLayout));
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals(4, rows(byName));
    }

    @Test
    public void historyExpandsAtTenDeletesRowsAndClears() {
        // Builds eleven keywords, kwa to kwk, each four characters long with its comma.
        StringBuilder stored = new StringBuilder();
        for (char c = 'a'; c <= 'k'; c++) {
            stored.append(",kw").append(c);
        }
        MMKV.defaultMMKV().encode("search_history", stored.toString());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView history = search.findViewById(R.id.rv_history_record);
        TextView clear = search.findViewById(R.id.tv_clear_record);
        // Ten of the eleven are shown, and the button offers to expand.
        waitUntil(() -> rows(history) == 10);
        assertEquals("展开全部搜索历史", clear.getText().toString());

        // 11 entries: the first tap only expands.
        tap(clear);
        // Expanded to all eleven, the button now offers clearing, and storage is unchanged.
        waitUntil(() -> rows(history) == 11);
        assertEquals("清除搜索记录历史", clear.getText().toString());
        assertEquals(stored.toString(), MMKV.defaultMMKV().getString("search_history", ""));

        row(history, 0).findViewById(R.id.iv_search_close_icon).performClick();
        // The close icon of row 0 drops the first stored keyword: substring(4) removes its four
        // characters, the comma and kwa. Ten are left, so the button offers to expand again.
        assertEquals(stored.substring(4), MMKV.defaultMMKV().getString("search_history", ""));
        assertEquals("展开全部搜索历史", clear.getText().toString());
        // Nine are left, so the button offers clearing.
        row(history, 0).findViewById(R.id.iv_search_close_icon).performClick();
        assertEquals("清除搜索记录历史", clear.getText().toString());

        // Under 10 entries the tap clears at once.
        tap(clear);
        // With fewer than ten entries, the tap empties the history and hides the button.
        assertEquals("", MMKV.defaultMMKV().getString("search_history", ""));
        assertEquals(View.GONE, clear.getVisibility());

        // Searching with an empty box shows a prompt instead.
        tap(search.findViewById(R.id.iv_search_icon));
        assertEquals("请输入搜索内容", toastText());

        // A keyword inside a saved one is saved too; emptying the box after a search shows the history again.
        View panel = search.findViewById(R.id.history_record);
        EditText box = search.findViewById(R.id.et_search_content);
        // kw is contained in kwa, yet it is still saved as an entry of its own.
        for (String keyword : new String[]{"kwa", "kw"}) {
            box.setText(keyword);
            tap(search.findViewById(R.id.iv_search_icon));
        }
        assertEquals(",kwa,kw", MMKV.defaultMMKV().getString("search_history", ""));
        // A search hides the history panel; emptying the box shows it again with both keywords.
        assertEquals(View.GONE, panel.getVisibility());
        box.setText("");
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(2, rows(history));
    }

    /** A search list's pull or further page ends on every answer, the first one too; a failed page is asked again. */
    @Test
    public void searchIndicatorsEndOnFirstAnswerAndOnFailure() throws Exception {
        // Eleven more works give the search results two pages.
        addWorks(11, 30);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        tap(search.findViewById(R.id.iv_search_icon));
        animate();
        SmartRefreshLayout worksPull = (SmartRefreshLayout) fragment(search.getSupportFragmentManager(), CommodityFragment.class).requireView();
        SmartRefreshLayout authorsPull = (SmartRefreshLayout) fragment(search.getSupportFragmentManager(), AuthorFragment.class).requireView();
        RecyclerView works = search.findViewById(R.id.rv_commodity);
        // autoRefresh returns true when a refresh starts.
        assertTrue(worksPull.autoRefresh());
        animate();
        waitUntil(() -> rows(works) == 10);
        // The refresh indicator ends on the first answer too.
        waitEnded(worksPull);

        EditText box = search.findViewById(R.id.et_search_content);
        box.setText("新");
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        animate();
        // The newest matching work heads the first page of ten.
        waitUntil(() -> rows(works) == 10 && "新作40".equals(text(row(works, 0), R.id.tv_works_name)));
        String closed;
        // A closed port: the next request fails at the connection.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
        MMKV.defaultMMKV().encode(Constant.DOMAIN_URL, closed);
        // The failed page still ends the indicator.
        loadMore(worksPull);
        waitEnded(worksPull);
        MMKV.defaultMMKV().encode(Constant.DOMAIN_URL, server.baseUrl());
        // With the server back, the same page is requested again and brings the eleventh row.
        loadMore(worksPull);
        waitUntil(() -> rows(works) == 11);

        // The authors tab then refreshes against the closed port, and its indicator must end too.
        MMKV.defaultMMKV().encode(Constant.DOMAIN_URL, closed);
        ((TabLayout) search.findViewById(R.id.homeTab)).getTabAt(1).select();
        animate();
        assertTrue(authorsPull.autoRefresh());
        animate();
        waitEnded(authorsPull);
    }

    // ---- helpers

    private static Store.User user(String phone) {
        // get throws NoSuchElementException when no user has the phone.
        return server.store.users.stream().filter(u -> phone.equals(u.phone)).findFirst().get();
    }

    /** Puts n more works on sale, named 新作<from>..., the last one newest. */
    private void addWorks(int n, int from) {
        synchronized (server.store) {
            server.store.works = new ArrayList<>(server.store.works);
            for (int k = 0; k < n; k++) {
                Store.Work w = new Store.Work();
                // Ids follow from the arguments: addWorks(3, 11) gives ids 511, 512 and 513 with
                // fee ids C511 to C513.
                w.id = 500 + from + k;
                // Every added work is by and owned by user 1, in type 1 and child category 11,
                // chained and priced 100.
                w.artistId = w.ownerId = 1;
                w.typeId = 1;
                w.childId = 11;
                w.name = "新作" + (from + k);
                w.price = "100";
                w.feeId = "C" + w.id;
                w.chained = true;
                server.store.works.add(w);
            }
        }
    }

    /** Each of the last n works gets an artist of its own: 新家0, 新家1, … */
    private static void ownArtists(int n) {
        synchronized (server.store) {
            server.store.users = new ArrayList<>(server.store.users);
            for (int k = 0; k < n; k++) {
                Store.User a = new Store.User();
                // Artist ids start at 700. Artist 700 takes the last work, 701 the one before it,
                // and so on backwards.
                a.id = 700 + k;
                a.name = "新家" + k;
                server.store.users.add(a);
                server.store.works.get(server.store.works.size() - 1 - k).artistId = a.id;
            }
        }
    }

    private static <T extends Fragment> T fragment(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static Fragment fragmentOf(ArtistPageFragment artists, int sortBy) {
        for (Fragment f : artists.getChildFragmentManager().getFragments()) {
            // The index argument tells the two sort lists apart.
            if (f instanceof NameSortFragment && f.requireArguments().getInt("index") == sortBy) {
                return f;
            }
        }
        throw new AssertionError("no list " + sortBy);
    }

    /** The artists tab of a new main screen. */
    private static ArtistPageFragment artistsTab() {
        // Each call builds a new main screen, so the tab comes with freshly loaded lists.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_artist_page).performClick();
        ArtistPageFragment artists = fragment(main.getSupportFragmentManager(), ArtistPageFragment.class);
        waitUntil(() -> artists.isResumed());
        return artists;
    }

    private static RecyclerView sortList(ArtistPageFragment artists, int sortBy) {
        return fragmentOf(artists, sortBy).requireView().findViewById(R.id.rv_artist_sort);
    }

    /** Rows with data (the adapters show one placeholder row for an empty list). */
    private static int rows(RecyclerView list) {
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        // View type 2 at position 0 marks the placeholder row of an empty list, which counts as
        // zero rows.
        return adapter == null || adapter.getItemCount() == 0 || adapter.getItemViewType(0) == 2 ? 0 : adapter.getItemCount();
    }

    private static View row(RecyclerView list, int position) {
        // Measuring and laying out at 1080 by 4000 px creates view holders for the positions that
        // fit. For a position outside that area the lookup returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        CharSequence text = ((TextView) row.findViewById(id)).getText();
        // Null text stays null instead of becoming the string "null".
        return text == null ? null : text.toString();
    }

    private static void assertOpens(Intent intent, Class<?> screen, String id, String name) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getStringExtra("id"));
        assertEquals(name, intent.getStringExtra("NAME"));
    }

    private Intent next() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Consumes the next queued intent and fails with a message if there is none.
        assertTrue("no screen opened", intent != null);
        return intent;
    }

    private static List<AlertDialog> updateDialogs() {
        List<AlertDialog> found = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Update prompts are the AlertDialogs that hold a tv_update view.
            if (d instanceof AlertDialog && d.findViewById(R.id.tv_update) != null) {
                found.add((AlertDialog) d);
            }
        }
        return found;
    }

    /** A tap the app's double-tap guard lets through (it drops taps within 500 ms of the last). */
    private static void tap(View view) {
        try {
            // Zeroing the guard's lastClickTime field by reflection lets the tap through at once,
            // instead of sleeping past the 500 ms.
            java.lang.reflect.Field last = Class.forName("com.belrerel.framework.utils.AppUtilsKt").getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        view.performClick();
    }

    /** Pulls up to load more, as a user's drag would, once the last indicator has gone. */
    private static void loadMore(SmartRefreshLayout layout) {
        // Runs the clock first so any previous indicator has ended, because autoLoadMore returns
        // false when it does not start a load.
        animate();
        assertTrue(layout.autoLoadMore());
        animate();
    }

    /** Waits, the clock running, until the layout's pull or load-more indicator has gone. */
    private static void waitEnded(SmartRefreshLayout layout) {
        waitUntil(() -> {
            // Each poll moves the clock 50 ms, so indicator animations finish while waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return layout.getState() == RefreshState.None;
        });
    }

    /** Runs the main looper's clock on by a second (animations and delayed posts). */
    private static void animate() {
        // Twenty steps of 50 ms make one second of looper time.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static String toastText() {
        // Expects the latest toast to carry the custom view; a plain toast, or none, makes this
        // throw.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_msg)).getText().toString();
    }
}
