/*
 * Shows the saved drafts in a three-column grid and lets the user wipe them all from the title
 * bar. onCreateView builds the list and its adapter, and onResume asks the adapter to refresh each
 * time the screen comes back. The title bar's right button opens a confirm dialog, and its delete
 * button (index 0) runs deleteAllDrafts. That method deletes the film of every draft, empties the
 * adapter and then finishes the host activity.
 */
package com.velreren.papaqi.userpage.ui.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velreren.papaqi.R;
import com.velreren.papaqi.engine.access.EditorEngines;
import com.velreren.papaqi.ui.view.CommonTitleBar;
import com.velreren.papaqi.userpage.ui.adapter.DraftBoxItemDecoration;
import com.velreren.papaqi.userpage.ui.adapter.DraftFragmentAdapter;
import com.velreren.papaqi.utils.ConfirmDialog;
import com.velreren.papaqi.videoeditor.VideoSectionManager;
import com.velreren.papaqi.videoeditor.entity.FilmEntity;

import java.util.List;

public class DraftBoxFragment extends Fragment {

    private RecyclerView recyclerView;
    /**
     * Created in onCreateView, so onResume and the dialog callback rely on the view having been
     * built first.
     */
    private DraftFragmentAdapter adapter;
    private CommonTitleBar titleBar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.draft_box_fragment_layout, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_draft_list);
        titleBar = (CommonTitleBar) view.findViewById(R.id.title_bar);
        adapter = new DraftFragmentAdapter(getContext());
        // Three columns, scrolling vertically, not reversed.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DraftBoxItemDecoration());
        recyclerView.setAdapter(adapter);
        setupTitleBar();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is set in onCreateView, which runs before onResume, so it exists by the time
        // this refresh is called.
        adapter.refresh();
    }

    private void setupTitleBar() {
        titleBar.setRightText("");
        titleBar.setTitleText(getResources().getString(R.string.ppq_draft_box));
        titleBar.getCenterView().setTextColor(getResources().getColor(R.color.pp_color_222222));
        titleBar.setLeftText("");
        titleBar.setRightText(getResources().getString(R.string.ppq_draft_box_clear));
        titleBar.getRightView().setTextColor(getResources().getColor(R.color.ppq_color_666666));
        titleBar.getRightView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmDialog.DialogBuilder builder = new ConfirmDialog.DialogBuilder();
                // The dialog cannot be dismissed by tapping outside it, so the user must pick one
                // of its buttons.
                builder.setCancelable(false).setShowTitle(true);
                builder.setMessage(getResources().getString(R.string.ppq_draft_box_clear_all_warning));
                builder.setTitle(getResources().getString(R.string.ppq_dialog_description));

                // Button order matters: index 0 is delete and index 1 is cancel, and the click
                // listener below switches on that index. The colour and bold arrays follow the
                // same order, so cancel is drawn bold.
                builder.setButtonTexts(new String[]{getResources().getString(R.string.video_edit_op_delete),
                        getResources().getString(R.string.ppq_cancel)})
                        .setButtonColors(new int[]{getResources().getColor(R.color.ppq_confirm_dialog_left_color_666666),
                                getResources().getColor(R.color.ppq_color_FFD924)})
                        .setButtonBold(new boolean[]{false, true})
                        .setClickListener(new ConfirmDialog.DialogClickListener() {
                            @Override
                            public void onClick(Context context, int which) {
                                // Only index 0 acts; cancel and any other index do nothing here.
                                switch (which) {
                                    case 0:
                                        deleteAllDrafts();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        })
                        .show(getContext());
            }
        });
        titleBar.getDivider().setBackgroundColor(getResources().getColor(R.color.ppq_white));
        titleBar.getDivider().setMinimumHeight(2);
        titleBar.getLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The left arrow behaves like the system back key.
                getActivity().onBackPressed();
            }
        });
        titleBar.setTitleTextStyle(Typeface.DEFAULT);
        Drawable drawable = getResources().getDrawable(R.drawable.icon_back_black);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first; without bounds the arrow would have no size to draw in.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        titleBar.getLeftView().setCompoundDrawables(drawable, null, null, null);
    }

    private void deleteAllDrafts() {
        List<FilmEntity> filmEntities = EditorEngines.DraftDao.getDrafts();
        // Walks backwards so that remove(i) never shifts an index not yet visited; with 3 drafts
        // it deletes indices 2, 1 and 0 in turn. An empty list skips the loop.
        for (int i = filmEntities.size() - 1; i >= 0; i--) {
            VideoSectionManager.deleteFilm(filmEntities.get(i).getFilmId());
            filmEntities.remove(i);
        }
        // The adapter is emptied and redrawn separately from the local list returned by the DAO.
        adapter.clear();
        adapter.notifyDataSetChanged();
        // After clearing, the whole screen closes instead of showing an empty grid.
        getActivity().finish();
    }
}
