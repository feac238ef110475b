package com.velreren.papaqi.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velreren.papaqi.R;
import com.velreren.papaqi.http.api.TopicApi;
import com.velreren.papaqi.http.entity.ResponseEntity;
import com.velreren.papaqi.http.entity.TopicListEntity;
import com.velreren.papaqi.http.entity.TopicPageEntity;
import com.velreren.papaqi.http.entity.TopicSimpleEntity;
import com.velreren.papaqi.ui.fragment.TopicCreationDialog;
import com.velreren.papaqi.utils.DensityUtils;

import org.teldetix.datareact.DataEventBus;
import org.teldetix.datareact.DataReactEvent;
import org.teldetix.datareact.DataReactListener;
import org.velreren.net.callback.ResponseCallback;
import org.velreren.net.error.NetworkFailure;

import java.util.List;

/**
 * Adds a topic to the video being published: the recommended topics are listed, those matching
 * what the user types while typing, and one is chosen with a tap; or the user names a new one and
 * TopicCreationDialog creates it. A chosen topic is posted as "publish_choose_topic", as the
 * dialog posts a created one, which the publish page takes; this page then closes.
 */
public class AddTopicActivity extends PPQBaseActivity {

    private EditText name;
    private LinearLayout topicList;
    private TopicCreationDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        int pad = DensityUtils.dpToPx(this, 16);
        page.setPadding(pad, pad, pad, pad);
        name = new EditText(this);
        name.setHint(R.string.ppq_add_topic_hint);
        page.addView(name);
        Button create = new Button(this);
        create.setText(R.string.ppq_add_topic_create);
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = name.getText().toString().trim();
                if (!TextUtils.isEmpty(title)) {
                    dialog = new TopicCreationDialog(AddTopicActivity.this, R.style.Transparent2, title);
                    dialog.show();
                }
            }
        });
        page.addView(create);
        topicList = new LinearLayout(this);
        topicList.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(topicList);
        page.addView(scroll);
        setContentView(page);

        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                loadTopics(s.toString().trim());
            }
        });
        loadTopics("");

        DataEventBus.observe(new String[]{"publish_choose_topic"}, this, new DataReactListener<DataReactEvent>() {
            @Override
            public void onChanged(@Nullable DataReactEvent event) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                finish();
            }
        });
    }

    /** The recommended topics for no keyword, else the topics matching it. */
    private void loadTopics(final String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            TopicApi.fetchAutoRecommend(1, 20, new ResponseCallback<ResponseEntity<TopicListEntity>>() {
                @Override
                public void onResponse(ResponseEntity<TopicListEntity> response) {
                    if (response != null && response.isSuccess() && response.getData() != null
                            && TextUtils.isEmpty(name.getText().toString().trim())) {
                        showTopics(response.getData().getTopics());
                    }
                }

                @Override
                public void onErrorResponse(NetworkFailure error) {
                }
            });
        } else {
            TopicApi.fetchAutoSuggestion(keyword, new ResponseCallback<ResponseEntity<TopicPageEntity>>() {
                @Override
                public void onResponse(ResponseEntity<TopicPageEntity> response) {
                    // an answer for an older keyword is dropped
                    if (response != null && response.isSuccess() && response.getData() != null
                            && name.getText().toString().trim().equals(response.getData().getName())) {
                        showTopics(response.getData().getTopics());
                    }
                }

                @Override
                public void onErrorResponse(NetworkFailure error) {
                }
            });
        }
    }

    private void showTopics(List<TopicSimpleEntity> topics) {
        topicList.removeAllViews();
        int pad = DensityUtils.dpToPx(this, 12);
        for (final TopicSimpleEntity topic : topics) {
            TextView row = new TextView(this);
            row.setText(topic.getTopicName());
            row.setPadding(0, pad, 0, pad);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DataReactEvent<TopicSimpleEntity> event = new DataReactEvent<>("publish_choose_topic");
                    event.setData(topic);
                    DataEventBus.post(event);
                }
            });
            topicList.addView(row);
        }
    }
}
