/*
 * Lets an implementer resolve strings, drawables, colors and system services from the Context
 * returned by getContext(). Each method reads getContext() at call time, so that Context must be
 * available whenever any of them is called.
 */
package com.belrerel.framework.action;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

/**
 * 资源 API
 */
public interface ResourcesAction {

    /**
     * 获取上下文
     */
    Context getContext();

    /**
     * 获取全局 Resources 对象
     */
    default Resources getResources() {
        return getContext().getResources();
    }

    /**
     * 获取常见类型资源
     */
    default String getString(int id) {
        return getContext().getString(id);
    }

    /**
     * The arguments fill the string's format specifiers, so "%1$d items" with 3 gives "3 items".
     */
    default String getString(@StringRes int id, Object... formatArgs) {
        return getResources().getString(id, formatArgs);
    }

    default Drawable getDrawable(@DrawableRes int id) {
        // ContextCompat uses the theme-aware drawable lookup on newer platforms and falls back on
        // older ones.
        return ContextCompat.getDrawable(getContext(), id);
    }

    default int getColor(@ColorRes int id) {
        return ContextCompat.getColor(getContext(), id);
    }

    /**
     * 获取系统服务
     */
    default <S> S getSystemService(@NonNull Class<S> serviceClass) {
        // Gives a typed service by class, or null when the Context has no service of that class.
        return ContextCompat.getSystemService(getContext(), serviceClass);
    }
}
