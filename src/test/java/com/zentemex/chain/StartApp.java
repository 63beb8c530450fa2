/*
 * Starts a BackendServer and stores its base URL under Constant.DOMAIN_URL in MMKV so the app's
 * requests go to it. It then builds SplashActivity through its whole start-up and reports what
 * happened without asserting anything. The report is the activity the splash opened, if any, the
 * visible texts that printTexts gathers, and a PNG rendering of the window's decor view.
 */
package com.zentemex.chain;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrerel.framework.config.Constant;
import com.tencent.mmkv.MMKV;
import com.zentemex.chain.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not part of the test run): starts the backend stand-in, points the
 * app at it, creates the application under Robolectric, launches SplashActivity, prints the texts
 * that the screen shows and writes a picture of it to target/splash.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start();
        MMKV.defaultMMKV().encode(Constant.DOMAIN_URL, server.baseUrl());
        System.out.println("Backend stand-in: " + server.baseUrl());
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // peek leaves the intent queued; null means the splash started nothing.
        Intent next = shadowOf(splash).peekNextStartedActivity();
        if (next != null) {
            System.out.println("SplashActivity opened " + next.getComponent().getClassName());
        }
        View root = splash.getWindow().getDecorView();
        System.out.println("Screen texts:");
        printTexts(root);
        // The class's NATIVE graphics mode makes Canvas drawing produce real pixels; the bitmap
        // takes the decor view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target directory must already
        // exist.
        try (FileOutputStream out = new FileOutputStream("target/splash.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/splash.png");
        server.stop();
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Children are visited in order, which gives a depth-first listing of the screen's
            // texts.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
