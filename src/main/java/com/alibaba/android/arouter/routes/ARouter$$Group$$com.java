/*
 * Registers the two routes of group "com", each mapping a path to a web activity. The root table
 * points "com" at this class, and ARouter calls loadInto with its route map when a path in this
 * group is first looked up.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.zentemex.chain.ui.activity.WebComActivity;
import com.zentemex.chain.ui.activity.WebH5Activity;

import java.util.Map;

/**
 * ARouter's route table of group "com", written by hand as arouter-compiler would generate it.
 */
public class ARouter$$Group$$com implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The path appears twice, as key and as argument, and its first segment matches the group
    // argument "com".
    atlas.put("/com/webview", RouteMeta.build(RouteType.ACTIVITY, WebComActivity.class, "/com/webview", "com", null, -1, -2147483648));
    atlas.put("/com/webh5", RouteMeta.build(RouteType.ACTIVITY, WebH5Activity.class, "/com/webh5", "com", null, -1, -2147483648));
  }
}
