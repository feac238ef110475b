package com.velreren.papaqi.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.BV.LinearGradient.LinearGradientView;
import com.airbnb.lottie.LottieAnimationView;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.velreren.papaqi.R;
import com.velreren.papaqi.react.reflectmodule.PPQReactSaveViewModule;
import com.velreren.papaqi.react.view.RNLoadingView;
import com.velreren.papaqi.userpage.ui.activity.UserPageActivity;
import com.velreren.papaqi.utils.PageNavigator;
import com.velreren.qyreact.QYReactManager;
import com.velreren.qyreact.base.QYReactHost;
import com.velreren.qyreact.modules.IQYReactPackageProvider;
import com.velreren.qyreact.modules.QYEventModule;
import com.velreren.qyreact.modules.QYReactPackageManager;
import com.velreren.qyreact.modules.StartNativePageModule;
import com.velreren.qyreact.server.PatchServer;
import com.velreren.qyreact.utils.QYReactPatchManager;
import com.velreren.qyreact.view.gif.ReactGifView;
import com.velreren.qyreact.view.pulltorefresh.ReactPullToRefreshLayout;
import com.velreren.qyreact.view.recyclerlistview.ReactRecyclerView;
import com.velreren.qyreact.view.scroll.QYReactHorizontalScrollView;
import com.velreren.qyreact.view.scroll.QYReactScrollView;
import com.velreren.qyreact.view.textinput.QYReactEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.velreren.basecore.thread.ThreadUtils;
import org.velreren.basecore.widget.CircleLoadingView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import standin.ContentApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PPQReactPageTest {
    private Application app;
    private final List<Object> answers = new ArrayList<>();
    private final Promise promise = new PromiseImpl(args -> answers.add(args[0]), args -> answers.add(args[0]));
    private final String statsHost = System.getProperty("ppq.stats.host");
    private final String patchHost = System.getProperty("ppq.rnpatch.host");

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // PPQApplication.onCreate runs once per process in the app but before every test here, and
        // each run registers its package provider again: keep the one this test's start registered.
        List<IQYReactPackageProvider> providers = QYReactPackageManager.getProvider();
        providers.subList(0, providers.size() - 1).clear();
        // React's UI queue asks for every next frame; paused, frames run only as the test moves the clock.
        ShadowChoreographer.setPaused(true);
        // 2 s after the start, PPQApplication's bundle check keeps only the base bundle the APK ships
        // (none here): the bundles are put in place after it ran.
        CountDownLatch checked = new CountDownLatch(1);
        ThreadUtils.executeDelayed(checked::countDown, 2100, "");
        checked.await();
        // The page's split bundle and the base one, as the bundle check leaves them (QYReactPatchTest).
        write("base", "__BUNDLE_SPLITED__=2;__BUNDLE_VERSION__=1;var base=1;");
        write("rnmiho", "__BUNDLE_SPLITED__=1;__BUNDLE_VERSION__=3;var page=1;");
    }

    private void write(String id, String body) throws Exception {
        File bundle = new File(QYReactManager.getFilePath(app, id));
        bundle.getParentFile().mkdirs();
        Files.write(bundle.toPath(), body.getBytes(StandardCharsets.UTF_8));
    }

    private static void await(Check check) throws Exception {
        for (int i = 0; i < 400 && !check.done(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue("timed out", check.done());
    }

    interface Check {
        boolean done();
    }

    private ActivityController<PPQBaseReactActivity> pageController;

    @After
    public void tearDown() {
        // The user leaves the page: the host stays for the next page, paused.
        if (pageController != null) {
            pageController.pause().stop().destroy();
        }
        System.setProperty("ppq.stats.host", statsHost);
        ContentApiServer.stop();
        System.setProperty("ppq.rnpatch.host", patchHost);
        PatchServer.stop();
        QYReactPatchManager.getInstance(app).removePendingPatch("rnmiho");
        // The bundle folder is the first test's for the whole run (QYReactPatchManager keeps it).
        new File(QYReactManager.getFilePath(app, "base")).delete();
        new File(QYReactManager.getFilePath(app, "rnmiho")).delete();
    }

    /** Opens the topic page as the app does and waits until its React context is up. */
    private PPQBaseReactActivity openTopicPage() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PageNavigator.openTopicDetail(from, "42", "cats");
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(1, shadowOf(from).getNextStartedActivityForResult().requestCode);
        pageController = Robolectric.buildActivity(PPQBaseReactActivity.class, started).setup();
        PPQBaseReactActivity page = pageController.get();
        // (a page that fetches its bundle shows its loading view first)
        await(() -> context() != null && page.getReactView().getChildAt(0) instanceof ReactRootView
                && ((ReactRootView) page.getReactView().getChildAt(0)).getRootViewTag() != 0);
        return page;
    }

    private static ReactContext context() {
        QYReactHost host = QYReactHost.getReactHostByBizId("rnmiho");
        return host == null ? null : host.getReactInstanceManager().getCurrentReactContext();
    }

    @Test
    public void topicDetailOpensTheReactPageWithItsProps() throws Exception {
        ContentApiServer.start();
        System.setProperty("ppq.stats.host", ContentApiServer.host());
        PPQBaseReactActivity page = openTopicPage();
        // the page's start is reported to the pingback server
        await(() -> ContentApiServer.pingbackCount("qos_rn") == 1);
        Bundle props = page.getLaunchOptions();
        assertEquals("RNTopicDetail", props.getString("pageName"));
        assertEquals(42L, props.getLong("tagId"));
        assertEquals("cats", props.getString("tagName"));
        assertFalse(props.getBundle("userInfo").getBoolean("isLogin"));
        assertEquals("02023001010000000000", props.getBundle("baselineInfo").getString("qypid"));
        // The React view got them, with its id for the page's events.
        assertEquals(page.getReactView().getUniqueID(), props.getString("uniqueID"));
        assertTrue(page.getReactView().getChildAt(0) instanceof ReactRootView);
    }

    @Test
    public void anUpdateFailingItsSignatureLeavesThePageOnItsBundle() throws Exception {
        // The bundle check finds version 4 on the mobile network, which doesn't download it; the page fetches it.
        System.setProperty("ppq.rnpatch.host", PatchServer.start());
        PatchServer.publish("rnmiho", 4, "__BUNDLE_SPLITED__=1;__BUNDLE_VERSION__=4;var page=4;".getBytes(StandardCharsets.UTF_8), "999");
        QYReactManager.checkBundle(app, "qyid", "1017");
        await(() -> QYReactPatchManager.getInstance(app).getPendingPatchVersion("rnmiho") == 4);
        write("base", "__BUNDLE_SPLITED__=2;__BUNDLE_VERSION__=1;var base=1;"); // the check drops it, as in setUp
        openTopicPage();
        String bundle = new String(Files.readAllBytes(new File(QYReactManager.getFilePath(app, "rnmiho")).toPath()), StandardCharsets.UTF_8);
        assertEquals("__BUNDLE_SPLITED__=1;__BUNDLE_VERSION__=3;var page=1;", bundle);
    }

    @Test
    public void aPageThatCannotFetchItsBundleShowsItsFailure() throws Exception {
        new File(QYReactManager.getFilePath(app, "rnmiho")).delete();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PageNavigator.openTopicDetail(from, "42", "cats");
        pageController = Robolectric.buildActivity(PPQBaseReactActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        PPQBaseReactActivity page = pageController.get();
        // the patch server doesn't answer: the page tells so, and its loading screen doesn't hide it
        String failed = page.getString(com.velreren.qyreact.R.string.phone_loading_data_fail);
        await(() -> ((ViewGroup) page.getReactView().getChildAt(0)).getChildAt(0) instanceof TextView
                && failed.equals(((TextView) ((ViewGroup) page.getReactView().getChildAt(0)).getChildAt(0)).getText().toString()));
        assertFalse(page.getDialog().isShowing());
    }

    private void emit(PPQBaseReactActivity page, String module, String action, Object... params) {
        context().getNativeModule(QYEventModule.class).emit(page.getReactView().getUniqueID(),
                JavaOnlyMap.of("module", module, "action", action, "params", JavaOnlyMap.of(params)), promise);
        // The page runs it on the UI thread: a frame lets a pending layout pass go first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    public void jsActionsReachTheirScreens() throws Exception {
        PPQBaseReactActivity page = openTopicPage();
        emit(page, "Redirect", "jumpProfileHome", "uid", 7);
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(UserPageActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("7", started.getStringExtra("key_uid"));

        emit(page, "Common", "showToast", "msg", "saved");
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertEquals("saved", toast.getText().toString());

        assertTrue(page.getDialog().isShowing());
        emit(page, "Common", "hidePageLoading");
        assertFalse(page.getDialog().isShowing());

        emit(page, "Common", "registObserver", "key", "kPPQFollowStateNotifination");
        assertTrue(page.watchFollowState);

        emit(page, "Share", "shareTopicDetail", "tagId", 42, "tagName", "cats", "shareUrl", "http://127.0.0.1/t/42");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(3, answers.size());
    }

    @Test
    public void nativeModulesOfBothPackagesAnswerTheBridge() throws Exception {
        PPQBaseReactActivity page = openTopicPage();
        StartNativePageModule starter = context().getNativeModule(StartNativePageModule.class);
        starter.startNativePage(UserPageActivity.class.getName(), JavaOnlyMap.of("key_uid", "9"), promise);
        assertEquals("9", shadowOf(page).getNextStartedActivity().getStringExtra("key_uid"));
        assertEquals(1, answers.size());
        starter.startNativePage("com.velreren.papaqi.NoSuchActivity", new JavaOnlyMap(), promise);
        assertEquals(2, answers.size());
        // a script that passes no params
        starter.startNativePage(UserPageActivity.class.getName(), null, promise);
        assertEquals(UserPageActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertEquals(3, answers.size());
    }

    @Test
    public void aCancelledResultReachesTheBridge() throws Exception {
        PPQBaseReactActivity page = openTopicPage();
        List<Integer> results = new ArrayList<>();
        context().addActivityEventListener(new BaseActivityEventListener() {
            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                results.add(resultCode);
            }
        });
        emit(page, "Redirect", "jumpRNPage", "pageName", "RNTopicDetail");
        // the user backs out of the page it opened
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(List.of(Activity.RESULT_CANCELED), results);
    }

    @Test
    public void viewManagersCreateTheViewsJsAsksFor() throws Exception {
        PPQBaseReactActivity page = openTopicPage();
        UIManagerModule ui = context().getNativeModule(UIManagerModule.class);
        int root = ((ReactRootView) page.getReactView().getChildAt(0)).getRootViewTag();
        String[] names = {"RCTLoadingView", "QYRNLoadingView", "RNGifView", "QYRNCircleLoadingView", "QYPullToRefreshLayout",
                "QYReactRecyclerView", "QYScrollView", "QYHorizontalScrollView", "QYAndroidTextInput", "LottieAnimationView",
                "BVLinearGradient"};
        JavaOnlyArray tags = new JavaOnlyArray();
        JavaOnlyArray indices = new JavaOnlyArray();
        for (int i = 0; i < names.length; i++) {
            ui.createView(100 + 2 * i, names[i], root, JavaOnlyMap.of());
            tags.pushInt(100 + 2 * i);
            indices.pushInt(i);
        }
        ui.manageChildren(root, null, null, tags, indices, null);
        ui.onBatchComplete();
        List<View> views = new ArrayList<>();
        ui.addUIBlock(manager -> {
            for (int i = 0; i < names.length; i++) {
                views.add(manager.resolveView(100 + 2 * i));
            }
        });
        context().getNativeModule(PPQReactSaveViewModule.class).saveViewWithTag(100, promise);
        ui.onBatchComplete();
        await(() -> answers.size() == 1);
        Class<?>[] kinds = {CircleLoadingView.class, RNLoadingView.class, ReactGifView.class, CircleLoadingView.class,
                ReactPullToRefreshLayout.class, ReactRecyclerView.class, QYReactScrollView.class,
                QYReactHorizontalScrollView.class, QYReactEditText.class, LottieAnimationView.class, LinearGradientView.class};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], kinds[i], views.get(i).getClass());
        }
        // JS shows a tip at the saved view (it has no size here: the bubble waits for a layout pass)
        emit(page, "Common", "showArrowToast", "viewTag", 100, "msg", "Tap to join");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        page.getWindow().getDecorView().requestLayout();
        await(() -> page.findViewById(R.id.ppq_guide_text) != null && page.findViewById(R.id.ppq_guide_text).isShown());
        assertEquals("Tap to join", ((TextView) page.findViewById(R.id.ppq_guide_text)).getText().toString());
    }
}
