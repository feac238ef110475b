package org.teldetix.datareact;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.teldetix.datareact.annotation.DataSubscribe;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataEventBusTest {

    public static class PageFragment extends LifecycleFragment {
        final List<String> received = new ArrayList<>();

        @DataSubscribe(dataType = {"fol_or"}, priority = 1)
        public void dataReact(DataReactEvent event) {
            received.add("annotated:" + event.getData());
            event.setConsumed(true);
        }
    }

    private static class Recorder implements DataReactListener<DataReactEvent> {
        final List<String> received = new ArrayList<>();
        boolean onMainThread = true;

        @Override
        public void onChanged(DataReactEvent event) {
            onMainThread &= Looper.myLooper() == Looper.getMainLooper();
            received.add(event.getType());
        }
    }

    private ActivityController<FragmentActivity> controller;

    private PageFragment startPage() {
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        PageFragment fragment = new PageFragment();
        controller.get().getSupportFragmentManager().beginTransaction().add(fragment, "page").commitNow();
        return fragment;
    }

    @Test
    public void loginEventsPostedFromAnyThreadReachTheStartedPageOnTheMainThread() throws Exception {
        PageFragment page = startPage();
        Recorder recorder = new Recorder();
        DataEventBus.observe(new String[]{"ppq_login_success", "ppq_logout"}, page, recorder);

        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                DataEventBus.post(new DataReactEvent<>("ppq_login_success"));
            }
        });
        worker.start();
        worker.join();
        ShadowLooper.idleMainLooper();
        DataEventBus.post(new DataReactEvent<>("ppq_logout"));
        DataEventBus.post(new DataReactEvent<>("other"));

        assertEquals("[ppq_login_success, ppq_logout]", recorder.received.toString());
        assertTrue(recorder.onMainThread);

        controller.pause().stop().destroy();
        DataEventBus.post(new DataReactEvent<>("ppq_logout"));
        assertEquals(2, recorder.received.size());
    }

    @Test
    public void stoppedPageGetsMissedEventsWhenStartedAndKeyedListenersOnlyTheirId() {
        PageFragment page = startPage();
        Recorder all = new Recorder();
        Recorder keyed = new Recorder();
        DataEventBus.observe(new String[]{"delete_feed_in_list"}, page, all);
        DataEventBus.observeByKey(new String[]{"user_page_pub_feed_data"}, "42", page, keyed);

        controller.pause().stop();
        DataEventBus.post(new DataReactEvent<>("delete_feed_in_list"));
        assertEquals(0, all.received.size());
        controller.start().resume();
        assertEquals(1, all.received.size());

        DataEventBus.post(new DataReactEvent<>("user_page_pub_feed_data", "7", true));
        DataEventBus.post(new DataReactEvent<>("user_page_pub_feed_data", "42", true));
        assertEquals(1, keyed.received.size());
    }

    @Test
    public void annotatedSubscriberRunsFirstByPriorityAndConsumingStopsTheRest() {
        PageFragment page = startPage();
        Recorder later = new Recorder();
        DataEventBus.observe(new String[]{"fol_or"}, page, later);
        DataEventBus.register(page, page);

        DataEventBus.post(new DataReactEvent<>("fol_or", null, "u1"));

        assertEquals("[annotated:u1]", page.received.toString());
        assertEquals(0, later.received.size());
    }
}
