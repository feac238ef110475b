package com.velreren.papaqi.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.velreren.papaqi.R;
import com.velreren.papaqi.http.entity.TopicSimpleEntity;
import com.velreren.papaqi.ui.Screens;
import com.velreren.papaqi.utils.PageNavigator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.teldetix.datareact.DataEventBus;

import java.util.ArrayList;
import java.util.List;

/** Topics (job 1.15): a topic is chosen or created on the server and handed to the publish page. */
@RunWith(RobolectricTestRunner.class)
public class AddTopicActivityTest {

    @Rule
    public final Screens.ContentApi server = new Screens.ContentApi();

    private final List<TopicSimpleEntity> chosen = new ArrayList<>();

    /** The page's name field, create button and topic list, opened as the app opens it. */
    private ViewGroup open() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PageNavigator.openAddTopic(from);
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        AddTopicActivity page = Robolectric.buildActivity(AddTopicActivity.class, next).setup().get();
        // The publish page that opened it takes the topic.
        FragmentActivity publish = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DataEventBus.observe(new String[]{"publish_choose_topic"}, publish,
                event -> chosen.add((TopicSimpleEntity) event.getData()));
        return (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void anExistingTopicIsFoundByWhatIsTypedAndChosen() throws Exception {
        ViewGroup fields = open();
        ViewGroup topics = (ViewGroup) ((ViewGroup) fields.getChildAt(2)).getChildAt(0);
        assertTrue(Screens.waitFor(() -> Screens.text(topics).equals("dance\ncats\nskate\n")));

        ((EditText) fields.getChildAt(0)).setText("ca");
        assertTrue(Screens.waitFor(() -> Screens.text(topics).equals("cats\n")));
        topics.getChildAt(0).performClick();

        assertTrue(Screens.waitFor(((Activity) fields.getContext())::isFinishing));
        assertEquals("cats", chosen.get(0).getTopicName());
        assertEquals(502, chosen.get(0).getCreateTime());
    }

    @Test
    public void aNewTopicIsCreatedAndChosen() throws Exception {
        Screens.login(1001);
        ViewGroup fields = open();
        ((EditText) fields.getChildAt(0)).setText("parkour");
        fields.getChildAt(1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_topic_description)).setText("Jumps over walls");
        Screens.tap(dialog.findViewById(R.id.tv_create));

        assertTrue(Screens.waitFor(((Activity) fields.getContext())::isFinishing));
        assertFalse(dialog.isShowing());
        assertEquals("parkour", chosen.get(0).getTopicName());
        // The server's id: the parser keeps it under createTime, where the publish page reads it.
        assertTrue(chosen.get(0).getCreateTime() > 0);
    }
}
