package com.jalrodex.myaudience.biz.view;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

import com.jalrodex.myaudience.biz.app.AudienceApplication;
import com.jalrodex.myaudience.biz.util.Constant;
import com.jalrodex.myaudience.support.AppTest;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadingImageViewTest extends AppTest {
    private static final String POSTER = "poster/event_101.png";
    /** The solid colour the stand-in gives the first event's poster. */
    private static final int POSTER_COLOUR = 0xff285aa0;

    private LinearLayout root;

    private LoadingImageView load(String path) {
        LoadingImageView view = new LoadingImageView(root.getContext());
        root.addView(view);
        view.setLoadingDrawable(path, "120*160");
        return view;
    }

    private static Bitmap bitmapOf(LoadingImageView view) {
        Drawable d = view.getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    @Test
    public void loadsFromTheServerThenFromTheCaches() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new LinearLayout(activity);
        activity.setContentView(root);
        AudienceApplication app = (AudienceApplication) activity.getApplication();
        app.deleteBitmapCache(POSTER);

        LoadingImageView first = load(POSTER);
        waitFor(() -> bitmapOf(first).getHeight() == 160);
        assertEquals(POSTER_COLOUR, bitmapOf(first).getPixel(60, 80));
        File cached = new File(Constant.FILE_TMP_IMG + "event_101.png");
        assertTrue(cached.isFile());

        server.stop();
        LoadingImageView second = load(POSTER);
        assertSame(bitmapOf(first), bitmapOf(second));

        app.deleteBitmapCache(POSTER);
        LoadingImageView third = load(POSTER);
        waitFor(() -> bitmapOf(third).getHeight() == 160);
        assertEquals(POSTER_COLOUR, bitmapOf(third).getPixel(60, 80));
    }
}
