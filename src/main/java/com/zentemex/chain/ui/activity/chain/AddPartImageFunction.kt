/*
 * An RxJava BiFunction that ignores the Long argument and returns the LocalMedia unchanged,
 * including null.
 */
package com.zentemex.chain.ui.activity.chain

import com.luck.picture.lib.entity.LocalMedia

import io.reactivex.rxjava3.functions.BiFunction

object  AddPartImageFunction : BiFunction<LocalMedia?, Long?, LocalMedia?> {
    override fun apply(localMedia: LocalMedia?, index: Long?): LocalMedia? {
        return localMedia
    }
}
