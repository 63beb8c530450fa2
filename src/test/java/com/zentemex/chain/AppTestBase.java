package com.zentemex.chain;

import android.app.Application;
import android.os.Looper;

import com.belrerel.framework.config.Constant;
import com.belrerel.retrofit.entity.UserInfo;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mmkv.MMKV;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What every app test shares: the backend stand-in on this machine, the app pointed at it through
 * its own setting (MMKV domain_url), a logged-out user, and a way to wait for the server's answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static BackendServer server;
    protected Application app;

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = BackendServer.start();
        }
    }

    @Before
    public void pointAppAtServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MMKV.defaultMMKV().encode(Constant.DOMAIN_URL, server.baseUrl());
        UserInfo.Companion.getInstance().clean();
        // ARouter keeps the context of the first application it saw; each test has a new one.
        Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(null, app);
    }

    /** Runs the main looper until the condition holds (the server answers on other threads). */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in 10 s");
    }

    /** Lets the pending answers of the server arrive. */
    protected static void settle() {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Registers a user on the server directly and logs the app in as that user. */
    protected String logIn(String phone) throws Exception {
        post("api/sendMessage/sendAccessMessage", "{\"phone\":\"" + phone + "\",\"type\":\"1\"}", null);
        JsonObject answer = post("api/user/register",
                "{\"phone\":\"" + phone + "\",\"verfiCode\":\"" + server.lastCode(phone) + "\"}", null);
        String token = answer.getAsJsonObject("data").get("token").getAsString();
        UserInfo.Companion.getInstance().setToken(token);
        return token;
    }

    /** A POST to the server outside the app, for a test's own set-up. */
    protected static JsonObject post(String path, String json, String token) throws Exception {
        Request.Builder request = new Request.Builder().url(server.baseUrl() + path)
                .post(RequestBody.create(MediaType.parse("application/json"), json));
        if (token != null) {
            request.header("token", token);
        }
        String body = new OkHttpClient().newCall(request.build()).execute().body().string();
        return JsonParser.parseString(body).getAsJsonObject();
    }
}
