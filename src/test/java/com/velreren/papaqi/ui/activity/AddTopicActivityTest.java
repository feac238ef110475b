package com.velreren.papaqi.ui.activity;

import static org.junit.Assert.assertEquals;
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

/** Topics (job 1.15): a new topic is created on the server and handed to the publish page. */
@RunWith(RobolectricTestRunner.class)
public class AddTopicActivityTest {

    @Rule
    public final Screens.ContentApi server = new Screens.ContentApi();

    @Test
    public void aNewTopicIsCreatedAndChosen() throws Exception {
        Screens.login(1001);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PageNavigator.openAddTopic(from);
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        final AddTopicActivity page = Robolectric.buildActivity(AddTopicActivity.class, next).setup().get();
        final List<TopicSimpleEntity> chosen = new ArrayList<>();
        // The publish page that opened it takes the topic.
        FragmentActivity publish = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DataEventBus.observe(new String[]{"publish_choose_topic"}, publish,
                event -> chosen.add((TopicSimpleEntity) event.getData()));

        ViewGroup form = (ViewGroup) page.findViewById(android.R.id.content);
        ViewGroup fields = (ViewGroup) form.getChildAt(0);
        ((EditText) fields.getChildAt(0)).setText("parkour");
        fields.getChildAt(1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_topic_description)).setText("Jumps over walls");
        dialog.findViewById(R.id.tv_create).performClick();

        assertTrue(Screens.waitFor(page::isFinishing));
        assertEquals("parkour", chosen.get(0).getTopicName());
        // The server's id: the parser keeps it under createTime, where the publish page reads it.
        assertTrue(chosen.get(0).getCreateTime() > 0);
    }
}
