/*
 * Gives an implementer typed reads from one Bundle it returns from getBundle(), with no crash when
 * that Bundle is missing. Each getter calls getBundle() up to twice per read, so it should return
 * the same instance each time. When getBundle() is null, a getter returns its default: 0, false or
 * null. The one-argument numeric getters pass 0 on to their two-argument overloads.
 */
package com.belrerel.framework.action;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Bundle API
 */
public interface BundleAction {

    /**
     * 获取 Int 类型的值
     */
    default int getInt(String key) {
        return getInt(key, 0);
    }

    /**
     * Bundle.getInt also returns defaultValue when the key is absent or holds another type, so
     * callers cannot tell a missing key from a stored default.
     */
    default int getInt(String key, int defaultValue) {
        return getBundle() != null ? getBundle().getInt(key, defaultValue) : defaultValue;
    }

    /**
     * 获取 Long 类型的值
     */
    default long getLong(String key) {
        return getLong(key, 0);
    }

    /**
     * The int default widens to long, so getLong("k", 5) returns 5L when "k" is absent.
     */
    default long getLong(String key, int defaultValue) {
        return getBundle() == null ? defaultValue : getBundle().getLong(key, defaultValue);
    }

    /**
     * 获取 Float 类型的值
     */
    default float getFloat(String key) {
        return getFloat(key, 0);
    }

    /**
     * The default is an int widened to float, so a fractional default cannot be passed.
     */
    default float getFloat(String key, int defaultValue) {
        return getBundle() == null ? defaultValue : getBundle().getFloat(key, defaultValue);
    }

    /**
     * 获取 Double 类型的值
     */
    default double getDouble(String key) {
        return getDouble(key, 0);
    }

    /**
     * As with getFloat, the int default widens to double, for example 3 becomes 3.0.
     */
    default double getDouble(String key, int defaultValue) {
        return getBundle() == null ? defaultValue : getBundle().getDouble(key, defaultValue);
    }

    /**
     * 获取 Boolean 类型的值
     */
    default boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    default boolean getBoolean(String key, boolean defaultValue) {
        return getBundle() != null ? getBundle().getBoolean(key, defaultValue) : defaultValue;
    }

    /**
     * 获取 String 类型的值
     */
    default String getString(String key) {
        // There is no default overload, so a missing key and a missing Bundle both give null.
        return getBundle() == null ? null : getBundle().getString(key);
    }

    /**
     * 获取 Parcelable 类型的值
     */
    default <P extends Parcelable> P getParcelable(String key) {
        // P is inferred from the caller's assignment, so a stored Parcelable of another class
        // fails there rather than here.
        return getBundle() == null ? null : getBundle().getParcelable(key);
    }

    /**
     * 获取 Serializable 类型的值
     */
    @SuppressWarnings("unchecked")
    default <S extends Serializable> S getSerializable(String key) {
        // The cast is unchecked, so a stored Serializable of the wrong type throws
        // ClassCastException at the caller's assignment.
        return getBundle() == null ? null : (S) getBundle().getSerializable(key);
    }

    /**
     * 获取 ArrayList<String> 类型的值
     */
    default ArrayList<String> getStringArrayList(String key) {
        return getBundle() == null ? null : getBundle().getStringArrayList(key);
    }

    /**
     * 获取 ArrayList<Int> 类型的值
     */
    default ArrayList<Integer> getIntegerArrayList(String key) {
        return getBundle() == null ? null : getBundle().getIntegerArrayList(key);
    }

    /**
     * 获取 Bundle
     */
    Bundle getBundle();

}
