/*
 * Registers the eighteen activity routes of group "ui": the main screen and the address, artist,
 * works, order and account screens. The root table maps "ui" to this class, and ARouter calls
 * loadInto with its route map the first time a "/ui/..." path is looked up. A screen missing here
 * cannot be reached by path. Each key is "/ui/" plus a name, and each entry repeats that key as
 * its path argument and "ui" as its group.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.zentemex.chain.ui.activity.ArtistDetailsActivity;
import com.zentemex.chain.ui.activity.ArtistIntroActivity;
import com.zentemex.chain.ui.activity.ClassificationListActivity;
import com.zentemex.chain.ui.activity.LargeImgActivity;
import com.zentemex.chain.ui.activity.MainActivity;
import com.zentemex.chain.ui.activity.SearchActivity;
import com.zentemex.chain.ui.activity.SettingActivity;
import com.zentemex.chain.ui.activity.WorksCrCertActivity;
import com.zentemex.chain.ui.activity.address.AddAddressActivity;
import com.zentemex.chain.ui.activity.address.AddressManagerActivity;
import com.zentemex.chain.ui.activity.chain.AuthorWorksChainActivity;
import com.zentemex.chain.ui.activity.details.WorksDetailsActivity;
import com.zentemex.chain.ui.activity.order.InExDetailsActivity;
import com.zentemex.chain.ui.activity.order.MyOrderActivity;
import com.zentemex.chain.ui.activity.order.MySellActivity;
import com.zentemex.chain.ui.activity.order.OrderDetailsActivity;
import com.zentemex.chain.ui.activity.user.BackUpPvActivity;
import com.zentemex.chain.ui.activity.user.PersonalCenterActivity;

import java.util.Map;

/**
 * ARouter's route table of group "ui", written by hand as arouter-compiler would generate it.
 */
public class ARouter$$Group$$ui implements IRouteGroup {
  /**
   * Only puts entries into the given map. A second call puts the same keys again, each put
   * replaces the earlier value with an equal one, and the resulting map stays the same.
   */
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Each entry is an activity route with a null parameter-type map. The trailing -1 and the int
    // minimum are passed unchanged for every route in these tables.
    atlas.put("/ui/MainActivity", RouteMeta.build(RouteType.ACTIVITY, MainActivity.class, "/ui/MainActivity", "ui", null, -1, -2147483648));
    // Lookups go by key, so the order of the puts does not matter. From here on the keys run in
    // code-point order, which is why the lower-case key comes last.
    atlas.put("/ui/AddAddressActivity", RouteMeta.build(RouteType.ACTIVITY, AddAddressActivity.class, "/ui/AddAddressActivity", "ui", null, -1, -2147483648));
    atlas.put("/ui/AddressManagerActivity", RouteMeta.build(RouteType.ACTIVITY, AddressManagerActivity.class, "/ui/AddressManagerActivity", "ui", null, -1, -2147483648));
    atlas.put("/ui/ArtistIntroActivity", RouteMeta.build(RouteType.ACTIVITY, ArtistIntroActivity.class, "/ui/ArtistIntroActivity", "ui", null, -1, -2147483648));
    // An ARouter injector class in this program fills AuthorWorksChainActivity from the extras
    // "title", "type", "chain", "product_id" and "id". Callers that reach this path pass those
    // extras.
    atlas.put("/ui/AuthorWorksChainActivity", RouteMeta.build(RouteType.ACTIVITY, AuthorWorksChainActivity.class, "/ui/AuthorWorksChainActivity", "ui", null, -1, -2147483648));
    atlas.put("/ui/BackUpPvActivity", RouteMeta.build(RouteType.ACTIVITY, BackUpPvActivity.class, "/ui/BackUpPvActivity", "ui", null, -1, -2147483648));
    atlas.put("/ui/ClassificationListActivity", RouteMeta.build(RouteType.ACTIVITY, ClassificationListActivity.class, "/ui/ClassificationListActivity", "ui", null, -1, -2147483648));
    atlas.put("/ui/InExDetailsActivity", RouteMeta.build(RouteType.ACTIVITY, InExDetailsActivity.class, "/ui/InExDetailsActivity", "ui", null, -1, -2147483648));
    atlas.put("/ui/LargeImgActivity", RouteMeta.build(RouteType.ACTIVITY, LargeImgActivity.class, "/ui/LargeImgActivity", "ui", null, -1, -2147483648));
    atlas.put("/ui/MyOrderActivity", RouteMeta.build(RouteType.ACTIVITY, MyOrderActivity.class, "/ui/MyOrderActivity", "ui", null, -1, -2147483648));
    atlas.put("/ui/MySellActivity", RouteMeta.build(RouteType.ACTIVITY, MySellActivity.class, "/ui/MySellActivity", "ui", null, -1, -2147483648));
    atlas.put("/ui/OrderDetailsActivity", RouteMeta.build(RouteType.ACTIVITY, OrderDetailsActivity.class, "/ui/OrderDetailsActivity", "ui", null, -1, -2147483648));
    atlas.put("/ui/PersonalCenterActivity", RouteMeta.build(RouteType.ACTIVITY, PersonalCenterActivity.class, "/ui/PersonalCenterActivity", "ui", null, -1, -2147483648));
    atlas.put("/ui/SearchActivity", RouteMeta.build(RouteType.ACTIVITY, SearchActivity.class, "/ui/SearchActivity", "ui", null, -1, -2147483648));
    atlas.put("/ui/SettingActivity", RouteMeta.build(RouteType.ACTIVITY, SettingActivity.class, "/ui/SettingActivity", "ui", null, -1, -2147483648));
    atlas.put("/ui/WorksCrCertActivity", RouteMeta.build(RouteType.ACTIVITY, WorksCrCertActivity.class, "/ui/WorksCrCertActivity", "ui", null, -1, -2147483648));
    atlas.put("/ui/WorksDetailsActivity", RouteMeta.build(RouteType.ACTIVITY, WorksDetailsActivity.class, "/ui/WorksDetailsActivity", "ui", null, -1, -2147483648));
    // This key starts with a lower-case a, although the class name does not. The map is looked up
    // by exact string, so "/ui/ArtistDetailsActivity" would not find this entry.
    atlas.put("/ui/artistDetailsActivity", RouteMeta.build(RouteType.ACTIVITY, ArtistDetailsActivity.class, "/ui/artistDetailsActivity", "ui", null, -1, -2147483648));
  }
}
