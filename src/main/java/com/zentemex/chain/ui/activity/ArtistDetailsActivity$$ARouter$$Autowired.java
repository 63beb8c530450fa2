/*
 * ARouter injector: inject casts the target to ArtistDetailsActivity, looks up
 * SerializationService, and copies the intent extras "NAME" and "id" into its name and userId
 * fields.
 */
package com.zentemex.chain.ui.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class ArtistDetailsActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        ArtistDetailsActivity substitute = (ArtistDetailsActivity) target;
        substitute.name = substitute.getIntent().getStringExtra("NAME");
        substitute.userId = substitute.getIntent().getStringExtra("id");
    }
}
