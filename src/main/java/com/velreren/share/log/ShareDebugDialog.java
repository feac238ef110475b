/*
 * Dialog fragment for editing a ShareParams by hand. newInstance puts the params in the arguments,
 * onCreate reads them back, and onCreateView fills four text fields and one radio choice from
 * them. Edits reach params only when confirm is pressed: repeal reloads the fields from params,
 * and cancel closes without writing. Every dismissal passes params to the listener, which
 * therefore receives the last confirmed values.
 */
package com.velreren.share.log;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.velreren.share.R;

import org.velreren.share.bean.ShareParams;

public class ShareDebugDialog extends DialogFragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    private Context context;
    private ShareParams params;
    /**
     * Plain field set through setListener and not kept in the arguments, so a fragment recreated
     * by the system has no listener until it is set again.
     */
    private ShareDebugListener listener;

    private EditText titleEdit;
    private EditText descEdit;
    private EditText urlEdit;
    private EditText imgUrlEdit;
    private RadioGroup typeGroup;
    private Button confirmButton;
    private Button cancelButton;
    private Button repealButton;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public static ShareDebugDialog newInstance(ShareParams params) {
        Bundle args = new Bundle();
        args.putParcelable("bean", params);
        ShareDebugDialog fragment = new ShareDebugDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the params stored by newInstance. A fragment created without newInstance has null
        // arguments and fails here.
        params = getArguments().getParcelable("bean");

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.ShareDebugDialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.debug_for_all_share, container, false);
        bindViews(view);
        selectShareType();
        return view;
    }

    public void setListener(ShareDebugListener listener) {
        this.listener = listener;
    }

    /**
     * Refreshes the fields, then checks the radio that matches the type string. shareType must be
     * non-null, since a switch on a null String throws NullPointerException; an unknown type
     * leaves the group as it is.
     */
    private void selectShareType() {
        fillFields();
        String shareType = params.getShareType();
        switch (shareType) {
            case "webpage":
                typeGroup.check(R.id.share_type_webpage);
                break;
            case "text":
                typeGroup.check(R.id.share_type_text);
                break;
            case "image":
                typeGroup.check(R.id.share_type_img);
                break;
            case "gif":
                typeGroup.check(R.id.share_type_gif);
                break;
            case "video":
                typeGroup.check(R.id.share_type_video);
                break;
        }
    }

    private void fillFields() {
        titleEdit.setText(params.getTitle());
        descEdit.setText(params.getDescription());
        urlEdit.setText(params.getUrl());
        imgUrlEdit.setText(params.getImgUrl());
    }

    private void bindViews(View view) {
        titleEdit = ((EditText) view.findViewById(R.id.share_debug_title));
        descEdit = ((EditText) view.findViewById(R.id.share_debug_des));
        urlEdit = ((EditText) view.findViewById(R.id.share_debug_url));
        imgUrlEdit = ((EditText) view.findViewById(R.id.share_debug_img_url));
        typeGroup = ((RadioGroup) view.findViewById(R.id.share_debug_share_type));
        cancelButton = (Button) view.findViewById(R.id.share_debug_cancel);
        confirmButton = ((Button) view.findViewById(R.id.share_debug_confirm));
        repealButton = ((Button) view.findViewById(R.id.share_debug_repeal));

        typeGroup.setOnCheckedChangeListener(this);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        repealButton.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {

    }

    @Override
    public void onClick(View v) {
        // Repeal discards typed changes by reloading from params, which still hold the last
        // confirmed values.
        int id = v.getId();
        if (id == R.id.share_debug_repeal) {
            fillFields();
        } else if (id == R.id.share_debug_confirm) {
            params.setTitle(titleEdit.getText().toString());
            params.setDescription(descEdit.getText().toString());
            params.setUrl(urlEdit.getText().toString());
            params.setImgUrl(imgUrlEdit.getText().toString());

            // Maps the checked radio back to the same strings selectShareType reads. With no radio
            // checked, getCheckedRadioButtonId returns -1 and the type is stored as an empty
            // string.
            String type = "";
            int checkedRadioButtonId = typeGroup.getCheckedRadioButtonId();
            if (checkedRadioButtonId == R.id.share_type_video) {
                type = "video";
            } else if (checkedRadioButtonId == R.id.share_type_webpage) {
                type = "webpage";
            } else if (checkedRadioButtonId == R.id.share_type_text) {
                type = "text";
            } else if (checkedRadioButtonId == R.id.share_type_img) {
                type = "image";
            } else if (checkedRadioButtonId == R.id.share_type_gif) {
                type = "gif";
            }
            params.setShareType(type);
            dismiss();
        } else if (id == R.id.share_debug_cancel) {
            dismiss();
        }
    }

    /**
     * Runs for confirm, cancel and any other dismissal, so the listener is called even when
     * nothing was edited.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        notifyDismiss(params);
    }

    private void notifyDismiss(ShareParams params) {
        if (listener != null) {
            listener.onShareParamsEdited(params);
        }
    }

}
