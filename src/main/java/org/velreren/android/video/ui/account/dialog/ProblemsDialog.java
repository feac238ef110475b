package org.velreren.android.video.ui.account.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/** A list of "problems receiving the code" choices; a tap goes to the item click listener. */
public class ProblemsDialog extends Dialog {
    private final ListView list;

    public ProblemsDialog(Activity activity) {
        super(activity);
        list = new ListView(activity);
        setContentView(list);
    }

    public void setProblems(String[] problems) {
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, problems));
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        list.setOnItemClickListener(listener);
    }
}
