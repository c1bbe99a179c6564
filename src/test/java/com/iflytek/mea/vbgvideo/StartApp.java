package com.iflytek.mea.vbgvideo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.iflytek.mea.vbgvideo.activity.SecondWelComeActivity;
import com.iflytek.mea.vbgvideo.activity.WelComeActvitiy;
import com.iflytek.qxul.vbgvideo.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The README's start: the app as its host starts it, from the launcher through the first-run guide to
 * MainActivity, against the stub server, with a PNG of each screen in target/screens/. Not part of the
 * test run (surefire leaves it out); run it with -Dtest=StartApp.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws IOException {
        WelComeActvitiy splash = start(WelComeActvitiy.class, new Intent());
        screenshot(splash, "1-splash");
        idleFor(1000);
        SecondWelComeActivity guide = next(splash, SecondWelComeActivity.class);
        screenshot(guide, "2-guide");
        ViewPager pager = guide.findViewById(R.id.viewPager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        idleFor(0);
        guide.findViewById(R.id.start_image).performClick();
        MainActivity main = next(guide, MainActivity.class);
        idleFor(3000);
        screenshot(main, "3-main");
    }

    private static void screenshot(Activity activity, String name) throws IOException {
        idleFor(500);
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
