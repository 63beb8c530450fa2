package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/**
 * ARouter's root table of this app: one entry a route group, written by hand as arouter-compiler
 * would generate it.
 */
public class ARouter$$Root$$app implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("com", ARouter$$Group$$com.class);
    routes.put("user", ARouter$$Group$$user.class);
    routes.put("ui", ARouter$$Group$$ui.class);
  }
}
