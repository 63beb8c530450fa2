/*
 * Registers group "user", which holds the login and register screens under "/user/login" and
 * "/user/register". The root table maps "user" here, and ARouter loads these two entries the first
 * time a path in the group is looked up.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.zentemex.chain.ui.activity.user.LoginActivity;
import com.zentemex.chain.ui.activity.user.RegisterActivity;

import java.util.Map;

/**
 * ARouter's route table of group "user", written by hand as arouter-compiler would generate it.
 */
public class ARouter$$Group$$user implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/user/login", RouteMeta.build(RouteType.ACTIVITY, LoginActivity.class, "/user/login", "user", null, -1, -2147483648));
    atlas.put("/user/register", RouteMeta.build(RouteType.ACTIVITY, RegisterActivity.class, "/user/register", "user", null, -1, -2147483648));
  }
}
