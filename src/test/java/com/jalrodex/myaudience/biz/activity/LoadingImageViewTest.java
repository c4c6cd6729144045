/*
 * Follows the poster of the first recommended event through three sources: the server, then the
 * in-memory bitmap cache of AudienceApplication, then the file under Constant.FILE_TMP_IMG. The
 * poster path is read from the home data carried in the HOME_SPEC bundle of the intent from
 * MainTabsTest.welcome. Both caches are cleared for that path first, so the first load has to come
 * from the server.
 */
package com.jalrodex.myaudience.biz.activity;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.jalrodex.myaudience.R;
import com.jalrodex.myaudience.biz.app.AudienceApplication;
import com.jalrodex.myaudience.biz.model.HomeInfoModel;
import com.jalrodex.myaudience.biz.task.HeadlineInfoTask;
import com.jalrodex.myaudience.biz.util.Constant;
import com.jalrodex.myaudience.biz.view.HorizontalListView;
import com.jalrodex.myaudience.support.AppTest;
import com.jalrodex.myaudience.util.model.ModelUtils;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadingImageViewTest extends AppTest {
    /** The poster on the home tab's first recommended event. */
    private static Bitmap poster(AudienceMainActivity main) {
        HorizontalListView recommend = main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.recommend_list);
        Drawable d = ((ImageView) recommend.getChildAt(0).findViewById(R.id.img)).getDrawable();
        // Returns null while the ImageView holds no bitmap drawable, so callers keep waiting.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    /**
     * The centre pixel lets two separately decoded bitmaps be compared without needing the same
     * object.
     */
    private static int centre(Bitmap b) {
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void homePosterLoadsFromTheServerThenFromTheCaches() {
        Intent intent = MainTabsTest.welcome();
        Map<String, Object> data = (Map<String, Object>) intent.getBundleExtra(AudienceMainActivity.HOME_SPEC)
                .getSerializable(HeadlineInfoTask.HEADLINES);
        String path = (String) ModelUtils.getListMapValue(data, HomeInfoModel.PARAM_RECOMMOND_EVENTS).get(0).get("poster");
        AudienceApplication app = (AudienceApplication) RuntimeEnvironment.getApplication();
        // The cached file name is FILE_TMP_IMG plus the last segment of the poster path, so a path
        // ending in a.jpg maps to FILE_TMP_IMG + "a.jpg".
        File cached = new File(Constant.FILE_TMP_IMG + new File(path).getName());
        app.deleteBitmapCache(path);
        cached.delete();

        AudienceMainActivity fromServer = MainTabsTest.open(intent);
        int width = (int) fromServer.getResources().getDimension(R.dimen.list_item_img_width);
        // Waiting for a width equal to list_item_img_width means the scaled poster has arrived,
        // not just any drawable.
        waitFor(() -> poster(fromServer) != null && poster(fromServer).getWidth() == width);
        Bitmap first = poster(fromServer);
        assertTrue(cached.isFile());

        server.down();
        // With the server down, a new main screen shows the very same Bitmap object with no wait,
        // so it must come from the memory cache.
        assertSame(first, poster(MainTabsTest.open(intent)));

        // With only the memory cache cleared, the poster must be decoded again from the file: a
        // new object with the same centre pixel.
        app.deleteBitmapCache(path);
        AudienceMainActivity fromFile = MainTabsTest.open(intent);
        waitFor(() -> poster(fromFile) != null && poster(fromFile) != first && centre(poster(fromFile)) == centre(first));
    }
}
