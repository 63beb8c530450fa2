/*
 * Robolectric tests of the two start paths of SplashActivity. AppTestBase leaves the user logged
 * out before each test, and each test reads what the screen opened from the shadows' queues of
 * started intents.
 */
package com.zentemex.chain;

import android.content.Intent;
import android.view.View;

import com.belrerel.retrofit.entity.UserInfo;
import com.zentemex.chain.ui.activity.MainActivity;
import com.zentemex.chain.ui.activity.SplashActivity;
import com.zentemex.chain.ui.activity.user.LoginActivity;
import com.zentemex.chain.ui.activity.user.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashStartTest extends AppTestBase {

    @Test
    public void loggedOutSplashShowsRegisterAndLoginThatNavigate() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.ll_bottom_layout).getVisibility());

        splash.findViewById(R.id.tv_register).performClick();
        // getNextStartedActivity removes the intent it returns, so the login tap below reads its
        // own intent and not the register one.
        Intent register = shadowOf(app).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());

        splash.findViewById(R.id.tv_login).performClick();
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void storedTokenOpensMainActivity() {
        // The token is set before the activity is built so that its start-up sees a logged-in
        // user.
        UserInfo.Companion.getInstance().setToken("stored-token");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
