package com.pelnerix.taiwanhighspeedrail;

import android.widget.TextView;

import com.pelnerix.taiwanhighspeedrail.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;

/**
 * The start, not a test: does the device's part. With the stand-in server running and
 * jie.http.base pointing at it, it launches MainActivity as a device does, prints the home
 * screen's menu titles and writes a screenshot to target/home.png.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "+w411dp-h891dp")
public class StartApp extends RailTestSupport {

    @Test
    public void start() throws IOException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        long end = System.currentTimeMillis() + 2000;
        waitUntil("the remote config", () -> System.currentTimeMillis() > end);
        System.out.println("Home screen: " + activity.getTitle());
        for (TextView textView : textViews(activity.getWindow().getDecorView())) {
            if (textView.getId() == com.evsafen.ui.R.id.titleTextView) {
                System.out.println("  " + textView.getText());
            }
        }
        screenshot(activity, "target/home.png");
        System.out.println("Screenshot: target/home.png");
    }
}
