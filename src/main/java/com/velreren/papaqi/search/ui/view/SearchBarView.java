/*
 * Wraps an inflated search bar layout with an EditText, a delete icon and a cancel label, and
 * reports user actions through SearchBarListener. A host must call setupSearchBar after
 * construction to choose the hint, register the listener and wire the three controls; until then
 * none of them react. Typing toggles the delete icon and reports an emptied field as onClear. An
 * enter key on non-empty text reports onSearch with the current text.
 */
package com.velreren.papaqi.search.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velreren.papaqi.R;

public class SearchBarView extends RelativeLayout {
    private TextView cancelSearchView;
    private ImageView deleteView;
    private EditText editText;

    private SearchBarListener searchListener;

    public SearchBarView(Context context) {
        super(context);
        initView(context);
    }

    public SearchBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SearchBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Every constructor runs this, so the three child fields are set before any other method. The
     * layout is inflated straight into this view as its parent.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.ppq_search_bar, this);
        cancelSearchView = (TextView) findViewById(R.id.ppq_cancel_search);
        deleteView = (ImageView) findViewById(R.id.iv_delete);
        editText = (EditText) findViewById(R.id.et_search);
    }


    /**
     * Mode 0 and mode 1 choose different hints, and any other mode keeps the layout's own hint.
     * The listener is stored in a field for the key handler and is captured directly by the other
     * two handlers.
     */
    public void setupSearchBar(int mode, final SearchBarListener searchBarListener,
                               OnClickListener onClickListener) {
        if (mode == 0) {
            editText.setHint(R.string.ppq_search_all_hint_text);
        } else if (mode == 1) {
            editText.setHint(R.string.ppq_search_material_hint);
        }
        this.searchListener = searchBarListener;
        cancelSearchView.setOnClickListener(onClickListener);
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored while the icon is hidden. Setting empty text also fires the
                // watcher below, which makes its own onClear call before the one here.
                if (deleteView.getVisibility() == VISIBLE) {
                    editText.setText("");
                    searchBarListener.onClear();
                }
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, including programmatic setText, so the icon's visibility
                // always follows whether the field has any text.
                if (TextUtils.isEmpty(s)) {
                    deleteView.setVisibility(INVISIBLE);
                    searchBarListener.onClear();
                } else {
                    deleteView.setVisibility(VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning false leaves the key event unconsumed, so the EditText still handles
                // the key itself.
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && !TextUtils.isEmpty(editText.getText().toString())) {
                    searchListener.onSearch(editText.getText().toString());
                }
                return false;
            }
        });
    }

    public String getText() {
        return editText.getText().toString();
    }

    public EditText getEditText() {
        return editText;
    }


    public interface SearchBarListener {

        void onSearch(String s);

        void onClear();
    }


}
