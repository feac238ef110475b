package org.velreren.basecore.widget.ptr;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.velreren.basecore.widget.cropview.CropImageView;
import org.velreren.basecore.widget.ptr.internal.PtrAbstractLayout;
import org.velreren.basecore.widget.ptr.widget.PtrSimpleRecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 7.9: a pull down refreshes a list, a pull up loads more, and completing resets it. */
@RunWith(RobolectricTestRunner.class)
public class PtrSimpleRecyclerViewTest {
    private final List<String> heard = new ArrayList<>();
    private long downTime;

    private static class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText("item " + position);
        }

        @Override
        public int getItemCount() {
            return 30;
        }
    }

    private void touch(View view, int action, int y) {
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = SystemClock.uptimeMillis();
        }
        // y in dp, as the list's pull distances are
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 50,
                y * view.getResources().getDisplayMetrics().density, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private void drag(View view, int fromY, int toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromY);
        for (int i = 1; i <= 10; i++) {
            touch(view, MotionEvent.ACTION_MOVE, fromY + (toY - fromY) * i / 10);
        }
        touch(view, MotionEvent.ACTION_UP, toY);
        animate();
    }

    /** Lets a second pass; the scroll animation posts itself at the current time, so time moves on by hand. */
    private static void animate() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int t = 0; t < 1000; t += 10) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            for (int i = 0; i < 50 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
        }
    }

    @Test
    public void pullsRefreshAndLoad() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PtrSimpleRecyclerView list = new PtrSimpleRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new Adapter());
        list.setOnRefreshListener(new PtrAbstractLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                heard.add("refresh");
            }

            @Override
            public void onLoadMore() {
                heard.add("load");
            }
        });
        float dp = activity.getResources().getDisplayMetrics().density;
        activity.setContentView(list, new ViewGroup.LayoutParams((int) (480 * dp), (int) (800 * dp)));
        animate();

        drag(list, 100, 400);
        assertEquals("[refresh]", heard.toString());
        assertEquals(PtrAbstractLayout.Status.PTR_STATUS_REFRESHING, list.getStatus());

        list.refreshComplete();
        animate();
        assertEquals(PtrAbstractLayout.Status.PTR_STATUS_INIT, list.getStatus());

        // A short pull doesn't refresh.
        drag(list, 100, 150);
        assertEquals("[refresh]", heard.toString());

        list.getContentView().scrollToPosition(29);
        animate();
        drag(list, 700, 200);
        assertEquals("[refresh, load]", heard.toString());
        assertEquals(PtrAbstractLayout.Status.PTR_STATUS_LOADING, list.getStatus());
    }

    /** The crop view shows the picture it crops (Robolectric's native graphics draw it). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cropViewShowsItsPicture() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CropImageView crop = new CropImageView(activity);
        Bitmap picture = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        crop.setImageBitmap(picture);
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        page.addView(new View(activity), 200, 50); // a title above the crop view
        page.addView(crop, 200, 200);
        activity.setContentView(page);
        shadowOf(Looper.getMainLooper()).idle();
        View root = crop.getRootView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        int[] at = new int[2];
        crop.getLocationInWindow(at);
        assertEquals(Color.RED, screen.getPixel(at[0] + 100, at[1] + 100));
        // the crop frame lies on the picture
        assertEquals(0, crop.getChildAt(0).getTop());
    }

    /** A picture set after the first one is shown fitted too, and cropped whole. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cropViewFitsANewPicture() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CropImageView crop = new CropImageView(activity);
        crop.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        activity.setContentView(crop, new ViewGroup.LayoutParams(200, 200));
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap picture = Bitmap.createBitmap(50, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        crop.setImageBitmap(picture);
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap screen = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        crop.draw(new Canvas(screen));
        assertEquals(Color.BLUE, screen.getPixel(140, 190));
        Bitmap cropped = crop.getCropImage();
        assertEquals(50, cropped.getWidth());
        assertEquals(100, cropped.getHeight());
    }
}
