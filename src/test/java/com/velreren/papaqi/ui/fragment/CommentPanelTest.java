package com.velreren.papaqi.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.velreren.papaqi.PPQHomeActivity;
import com.velreren.papaqi.R;
import com.velreren.papaqi.http.api.CommentApi;
import com.velreren.papaqi.http.api.ContentApiJobsTest;
import com.velreren.papaqi.http.entity.CommentEntity;
import com.velreren.papaqi.http.entity.ResponseEntity;
import com.velreren.papaqi.http.entity.ResponseListEntity;
import com.velreren.papaqi.ui.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.ContentApiServer;

/** The comments panel of a feed (job 1.10): list, post, like, delete, report, reply. */
@RunWith(RobolectricTestRunner.class)
public class CommentPanelTest {

    @Rule
    public final Screens.ContentApi server = new Screens.ContentApi();

    /**
     * Signs the user in, opens the home feed and the comments of its first feed (2001), down to
     * the last row (the reply "Thanks Tom").
     */
    private static Dialog openPanel(long uid) throws Exception {
        Screens.login(uid);
        final PPQHomeActivity home = Robolectric.buildActivity(PPQHomeActivity.class).setup().get();
        assertTrue(Screens.waitFor(() -> Screens.text(home.getWindow().getDecorView()).contains("@Lina Park")));
        Screens.tap(home.findViewById(R.id.comment_image));
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && Screens.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Thanks Tom")));
        return ShadowDialog.getLatestDialog();
    }

    /** Writes in the keyboard box that the panel's input (or a tapped comment) opened, and sends it. */
    private static void send(String text) {
        Dialog keyboard = ShadowDialog.getLatestDialog();
        ((EditText) keyboard.findViewById(R.id.input_comment_edittext)).setText(text);
        Screens.tap(keyboard.findViewById(R.id.send_comment));
    }

    private static List<CommentEntity> comments() throws Exception {
        ContentApiJobsTest.Answer<ResponseEntity<ResponseListEntity<CommentEntity>>> answer = new ContentApiJobsTest.Answer<>();
        CommentApi.getComments(2001, 0, answer);
        return answer.await().getData().getDataList();
    }

    private static CommentEntity comment(String content) throws Exception {
        for (CommentEntity c : comments()) {
            if (content.equals(c.getContent())) {
                return c;
            }
        }
        return null;
    }

    /** The row of the panel's list that shows the text. */
    private static View row(Dialog panel, String text) {
        RecyclerView list = null;
        ViewGroup ptr = (ViewGroup) panel.findViewById(R.id.comments_ptr);
        for (int i = 0; i < ptr.getChildCount(); i++) {
            if (ptr.getChildAt(i) instanceof RecyclerView) {
                list = (RecyclerView) ptr.getChildAt(i);
            }
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.text(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void theCommentsOfAFeedAreListedAndANewOneIsPosted() throws Exception {
        Dialog panel = openPanel(1004);
        Screens.tap(panel.findViewById(R.id.input_comment_edittext));
        // the keyboard box is a bar across the bottom of the screen
        View box = (View) ShadowDialog.getLatestDialog().findViewById(R.id.input_comment_edittext).getParent();
        Rect seen = new Rect(), screen = new Rect(0, 0, box.getResources().getDisplayMetrics().widthPixels, box.getResources().getDisplayMetrics().heightPixels);
        assertTrue(box.getGlobalVisibleRect(seen) && seen.equals(new Rect(0, screen.bottom - box.getHeight(), screen.right, screen.bottom)));
        // its hint reads dark on the bar, as the typed text does
        int hint = ((EditText) box.findViewById(R.id.input_comment_edittext)).getCurrentHintTextColor();
        assertTrue(ColorUtils.calculateContrast(hint, ((ColorDrawable) box.getBackground()).getColor()) >= 4.5);
        send("Nice ride");
        assertTrue(Screens.waitFor(() -> comment("Nice ride") != null));
    }

    @Test
    public void backClosesTheKeyboardBoxWithItsKeyboard() throws Exception {
        Dialog panel = openPanel(1004);
        Screens.tap(panel.findViewById(R.id.input_comment_edittext));
        Dialog box = ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the keyboard comes up
        InputMethodManager keyboard = (InputMethodManager) box.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(Shadows.shadowOf(keyboard).isSoftInputVisible());
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(box.isShowing());
        assertFalse(Shadows.shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void anEmptyCommentIsNotSent() throws Exception {
        Dialog panel = openPanel(1004);
        int before = comments().size();
        Screens.tap(panel.findViewById(R.id.send_comment));
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(before, comments().size());
    }

    @Test
    public void aCommentIsLiked() throws Exception {
        Dialog panel = openPanel(1002);
        Screens.tap(row(panel, "Great moves!").findViewById(R.id.comment_like_iv));
        assertTrue(Screens.waitFor(() -> comment("Great moves!").getLikeCount() == 4));
    }

    @Test
    public void theWriterDeletesTheirComment() throws Exception {
        Dialog panel = openPanel(1002);
        Screens.tap(row(panel, "Great moves!").findViewById(R.id.comment_content_rl));
        Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.comment_menu_delete));
        assertTrue(Screens.waitFor(() -> comment("Great moves!") == null));
    }

    @Test
    public void anotherUsersCommentIsReported() throws Exception {
        Dialog panel = openPanel(1004);
        Screens.shown(row(panel, "Great moves!").findViewById(R.id.comment_content_rl)).performLongClick();
        Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.comment_menu_report));
        Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.comment_report_reason1));
        assertTrue(Screens.waitFor(() -> ContentApiServer.reportCount("comment", 4001) == 1));
    }

    @Test
    public void anotherUsersCommentIsAnswered() throws Exception {
        Dialog panel = openPanel(1004);
        Screens.tap(row(panel, "Great moves!").findViewById(R.id.comment_content_rl));
        send("Thank you");
        assertTrue(Screens.waitFor(() -> comment("Thank you") != null));
        assertEquals(4001, comment("Thank you").getQuotedId());
    }
}
