/*
 * Exercises the photo review screen: opening it from the record tab or from a review list, picking
 * an image that uploads at once, rating and sending text, and reading the posted review back. pick
 * passes a temp file to the activity through the result of its GET_CONTENT request, send types
 * text and presses the send button, and newest confirms the success dialog and reads the first row
 * of the ReviewActivity that opens. pick and send both detect completion by comparing toast counts
 * or the latest dialog with what existed before the click, so each needs the action to produce a
 * new toast or dialog.
 */
package com.jalrodex.myaudience.biz.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.jalrodex.myaudience.R;
import com.jalrodex.myaudience.biz.view.LoadingListView;
import com.jalrodex.myaudience.support.AppTest;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CaptureTest extends AppTest {
    /**
     * Base64 of the image bytes that pick writes to a file, so the upload has a real picture to
     * send.
     */
    private static final String PNG =
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==";

    private static CaptureActivity forEvent(String eventid, String title) {
        return Robolectric.buildActivity(CaptureActivity.class,
                new Intent().putExtra("eventid", eventid).putExtra("title", title)).setup().get();
    }

    /** Picks a photo from the gallery as the picker would return it; the upload starts at once. */
    private static void pick(CaptureActivity capture) throws Exception {
        assertEquals("上传成功", pick(capture, Base64.getDecoder().decode(PNG)));
        assertNotNull(thumbnail(capture));
    }

    /** Picks a file with the given content and returns what the upload then tells. */
    private static String pick(CaptureActivity capture, byte[] content) throws Exception {
        // The file is written fresh on every call, and deleteOnExit removes it when the test JVM
        // exits.
        File file = File.createTempFile("photo", ".png");
        file.deleteOnExit();
        Files.write(file.toPath(), content);
        capture.findViewById(R.id.map_library).performClick();
        ShadowActivity shadow = shadowOf(capture);
        // Tapping map_library must request a result with ACTION_GET_CONTENT, and the test answers
        // that request directly with a file Uri.
        Intent request = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        // Counting toasts instead of reading the latest text lets the wait end on a new toast even
        // when its text matches the previous one.
        int toasts = ShadowToast.shownToastCount();
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        return ShadowToast.getTextOfLatestToast();
    }

    private static Bitmap thumbnail(CaptureActivity capture) {
        Drawable shown = ((ImageView) capture.findViewById(R.id.select_image)).getDrawable();
        // Returns null when the ImageView has no drawable, which happens after img_del clears the
        // picked photo.
        return shown == null ? null : ((BitmapDrawable) shown).getBitmap();
    }

    private static String send(CaptureActivity capture, String text) {
        ((EditText) capture.findViewById(R.id.msg_content)).setText(text);
        int toasts = ShadowToast.shownToastCount();
        // The wait ends on either a new dialog or a new toast; a toast is read first, and
        // otherwise the message of the newest dialog is returned.
        Dialog before = ShadowDialog.getLatestDialog();
        capture.findViewById(R.id.show_comments_back_original).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before || ShadowToast.shownToastCount() > toasts);
        if (ShadowToast.shownToastCount() > toasts) {
            return ShadowToast.getTextOfLatestToast();
        }
        return String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
    }

    /** The first row of the review list shown, once loaded. */
    private static Map<String, Object> first(ReviewActivity review) {
        // The list lives in ReviewActivity's current child activity, and its adapter only becomes
        // a HeaderViewListAdapter once loaded, so reading item 0 earlier would not give a review
        // row.
        LoadingListView list = review.getLocalActivityManager().getCurrentActivity().findViewById(R.id.hot_elv);
        waitFor(() -> list.getListView().getAdapter() instanceof HeaderViewListAdapter);
        return (Map<String, Object>) list.getListView().getAdapter().getItem(0);
    }

    /** Confirms the posted dialog and returns the newest review in the list it opens. */
    private static Map<String, Object> newest(CaptureActivity capture) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling runs the click handling that starts ReviewActivity before next looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        return first(next(capture, ReviewActivity.class));
    }

    @Test
    public void postsPhotoReviewThatTheEventListShows() throws Exception {
        AudienceMainActivity main = Robolectric.buildActivity(AudienceMainActivity.class).setup().get();
        main.getTabHost().setCurrentTabByTag(AudienceMainActivity.RECORD_SPEC);
        CaptureActivity tab = (CaptureActivity) main.getLocalActivityManager().getCurrentActivity();
        // While logged out the record tab shows only the no_log panel, and its text opens
        // LoginActivity.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.no_log).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.capture_all).getVisibility());
        tab.findViewById(R.id.no_log_txt).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf((Activity) tab).getNextStartedActivity().getComponent().getClassName());

        login(USER, PASSWORD);
        ReviewActivity review = Robolectric.buildActivity(ReviewActivity.class,
                new Intent().putExtra("eventid", "101").putExtra("type", "1")).setup().get();
        assertEquals("101", first(review).get("eventid"));
        review.findViewById(R.id.show_comments_back_original).performClick();
        CaptureActivity capture = next(review, CaptureActivity.class);
        assertEquals(View.VISIBLE, capture.findViewById(R.id.capture_all).getVisibility());
        pick(capture);
        ((RatingBar) capture.findViewById(R.id.rating_bar)).setRating(4);
        assertEquals("点评成功", send(capture, "演出很精彩"));
        assertEquals("", ((EditText) capture.findViewById(R.id.msg_content)).getText().toString());

        Map<String, Object> row = newest(capture);
        assertEquals("演出很精彩", row.get("content"));
        // A rating of 4 on the bar comes back in the stored row as starlevel "8.0".
        assertEquals("8.0", row.get("starlevel"));
        assertTrue(((String) row.get("path")).endsWith(".png"));
    }

    @Test
    public void refusesReviewsMissingWhatTheyNeed() throws Exception {
        login(USER, PASSWORD);
        // Without an eventid the screen refuses to post without a photo, event 101 accepts a post
        // without a photo but not without text, and event 173 requires a photo even when text is
        // given.
        CaptureActivity general = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        assertEquals("请先选择或者自拍一张照片", send(general, "没有照片"));
        assertEquals("请添加文字评论", send(forEvent("101", "夏夜露天音乐会"), ""));

        CaptureActivity needsPhoto = forEvent("173", "摄影比赛");
        assertEquals("请先选择图片", send(needsPhoto, "文字"));
        pick(needsPhoto);
        // Deleting the thumbnail must also drop the upload, so the send is refused again.
        needsPhoto.findViewById(R.id.img_del).performClick();
        assertNull(thumbnail(needsPhoto));
        assertEquals("请先选择图片", send(needsPhoto, "文字"));
    }

    @Test
    public void deletedOrPostedPhotoIsNotSentAgain() throws Exception {
        login(USER, PASSWORD);
        // A photo that is deleted, already posted, or followed by a failed upload must not be
        // attached to the next post, which shows up as an empty picid in the newest row.
        CaptureActivity capture = forEvent("105", "当代青年艺术展");
        pick(capture);
        capture.findViewById(R.id.img_del).performClick();
        assertEquals("点评成功", send(capture, "只有文字"));
        Map<String, Object> text = newest(capture);
        assertEquals("只有文字", text.get("content"));
        assertEquals("", text.get("picid"));

        pick(capture);
        assertEquals("点评成功", send(capture, "带图"));
        assertFalse(((String) newest(capture).get("picid")).isEmpty());
        assertEquals("点评成功", send(capture, "再说一句"));
        text = newest(capture);
        assertEquals("再说一句", text.get("content"));
        assertEquals("", text.get("picid"));

        pick(capture);
        // Non-image bytes fail to upload, and the earlier successful pick is not sent either.
        assertEquals("上传失败，请重试", pick(capture, "not a picture".getBytes()));
        assertEquals("点评成功", send(capture, "换了一张"));
        assertEquals("", newest(capture).get("picid"));
    }
}
