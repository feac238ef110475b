package com.velreren.papaqi.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.velreren.papaqi.R;
import com.velreren.papaqi.ui.fragment.TopicCreationDialog;
import com.velreren.papaqi.utils.DensityUtils;

import org.teldetix.datareact.DataEventBus;
import org.teldetix.datareact.DataReactEvent;
import org.teldetix.datareact.DataReactListener;

/**
 * Adds a topic to the video being published: the user names it and TopicCreationDialog creates
 * it. The dialog posts "publish_choose_topic" with the topic, which the publish page takes; this
 * page then closes.
 */
public class AddTopicActivity extends PPQBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        int pad = DensityUtils.dpToPx(this, 16);
        page.setPadding(pad, pad, pad, pad);
        final EditText name = new EditText(this);
        name.setHint(R.string.ppq_add_topic_hint);
        page.addView(name);
        Button create = new Button(this);
        create.setText(R.string.ppq_add_topic_create);
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = name.getText().toString().trim();
                if (!TextUtils.isEmpty(title)) {
                    new TopicCreationDialog(AddTopicActivity.this, R.style.Transparent2, title).show();
                }
            }
        });
        page.addView(create);
        setContentView(page);

        DataEventBus.observe(new String[]{"publish_choose_topic"}, this, new DataReactListener<DataReactEvent>() {
            @Override
            public void onChanged(@Nullable DataReactEvent event) {
                finish();
            }
        });
    }
}
