/*
 * Copies the "title" and "id" string extras from the launching Intent into an AddAddressActivity
 * when ARouter's inject is called on it.
 */
package com.zentemex.chain.ui.activity.address;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class AddAddressActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object object) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        // The cast throws ClassCastException if inject is given any other type.
        AddAddressActivity result = (AddAddressActivity) object;
        result.title = result.getIntent().getStringExtra("title");
        result.id = result.getIntent().getStringExtra("id");
    }
}
