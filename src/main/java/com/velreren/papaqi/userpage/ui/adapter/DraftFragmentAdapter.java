/*
 * Shows saved editor drafts as a three-column grid of cover thumbnails; tapping a cover opens the
 * draft, and the delete button removes it after a confirmation dialog. loadDrafts turns each draft
 * from the editor DAOs into a TextPairEntity holding the film id first and the thumbnail path of
 * its first section second. Binding tags each cover and delete button with its adapter position,
 * and the shared onClick reads that tag back to find the entry. refresh reloads from the DAOs, and
 * deleting the last draft finishes the hosting activity.
 */
package com.velreren.papaqi.userpage.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Outline;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.velreren.papaqi.R;
import com.velreren.papaqi.engine.access.EditorEngines;
import com.velreren.papaqi.statistics.a.PingbackBuilder;
import com.velreren.papaqi.userpage.entity.TextPairEntity;
import com.velreren.papaqi.utils.ConfirmDialog;
import com.velreren.papaqi.utils.FrescoLoader;
import com.velreren.papaqi.utils.LayoutUtils;
import com.velreren.papaqi.utils.PageNavigator;
import com.velreren.papaqi.videoeditor.VideoSectionManager;
import com.velreren.papaqi.videoeditor.entity.FilmEntity;
import com.velreren.papaqi.videoeditor.entity.VideoSection;

import java.util.ArrayList;
import java.util.List;

public class DraftFragmentAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private Context context;
    private List<TextPairEntity> entities = new ArrayList<>();
    private int itemWidth, itemHeight;
    /**
     * This is the cell height-to-width ratio, 4:3 portrait, so a 318px wide cell is 424px tall
     * after the int cast.
     */
    private float aspectRatio = 1.3333334F;

    public DraftFragmentAdapter(Context context) {
        this.context = context;
        entities = loadDrafts();
        // Three columns share the screen width minus 42dp of total margins. For example, on a
        // 1080px screen where 42dp is 126px, each cell is (1080 - 126) / 3 = 318px wide.
        itemWidth = (LayoutUtils.getScreenWidth() - LayoutUtils.dpToPxTyped(context, 42))/3;
        itemHeight = (int) (itemWidth * aspectRatio);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching it gives the root
        // RecyclerView.LayoutParams, which the next line's cast needs. The width and height are
        // then forced to the computed cell size.
        View itemView = LayoutInflater.from(context).inflate(R.layout.draft_box_list_item_layout, parent, false);
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        layoutParams.height = itemHeight;
        layoutParams.width = itemWidth;
        itemView.setLayoutParams(layoutParams);
        return new DraftItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DraftItemViewHolder cHolder = (DraftItemViewHolder) holder;
        String imageUrl = entities.get(position).getSecondText();
        // Thumbnail paths are local file paths, so the file scheme is prepended before the path is
        // handed to the image loader.
        imageUrl = "file://" + imageUrl;
        FrescoLoader.loadImage((DraweeView)cHolder.coverView, imageUrl);

        cHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // These position tags are what onClick uses to find the entry. They are rewritten on every
        // bind because recycled holders move between positions.
        cHolder.coverView.setTag(position);
        cHolder.deleteButton.setTag(position);
        cHolder.coverView.setOnClickListener(this);
        cHolder.deleteButton.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return entities.size();
    }

    private List<TextPairEntity> loadDrafts() {
        List<TextPairEntity> ret = new ArrayList<>();
        // A draft with no video sections is skipped, so the list can be shorter than the number of
        // drafts.
        List<FilmEntity> drafts = EditorEngines.DraftDao.getAllDrafts();
        List<VideoSection> sections = null;
        for (FilmEntity draft : drafts) {
            sections = EditorEngines.FilmDao.getSectionsByFilmId(draft.getFilmId());
            if (sections != null && sections.size() > 0) {
                TextPairEntity pair = new TextPairEntity();
                pair.setSecondText(sections.get(0).getThumbnailPath());
                pair.setFirstText(draft.getFilmId());
                ret.add(pair);
            }
        }
        return ret;
    }

    /**
     * The same list instance is refilled rather than replaced, and then every row is redrawn.
     */
    public void refresh() {
        entities.clear();
        entities.addAll(loadDrafts());
        notifyDataSetChanged();
    }
    @Override
    public void onClick(final View v) {
        // Both cases rely on the position tag that onBindViewHolder set on the clicked view.
        switch (v.getId()) {
            case R.id.iv_delete:
                new ConfirmDialog.DialogBuilder()
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(true)
                        .setTitle(context.getResources().getString(R.string.ppq_draft_box_delete_warning))
                        .setMessage(context.getResources().getString(R.string.ppq_dialog_description))
                        .setButtons(new String[]{
                                context.getResources().getString(R.string.video_edit_op_delete),
                                context.getResources().getString(R.string.ppq_cancel)
                        })
                        .setButtonColors(new int[]{
                                context.getResources().getColor(R.color.ppq_confirm_dialog_left_color_666666),
                                context.getResources().getColor(R.color.ppq_color_FFD924)
                        })
                        .setButtonEnabled(new boolean[]{
                                false, true
                        })
                        .setClickListener(new ConfirmDialog.DialogClickListener() {
                            @Override
                            public void onClick(Context context, int which) {
                                // The index follows the button array: 0 is delete and 1 is cancel,
                                // and cancel does nothing.
                                switch (which) {
                                    case 0:
                                        // The film id is read before the row is removed. The tag
                                        // holds the position from the last bind, and the full
                                        // notifyDataSetChanged below rebinds every row so that
                                        // later tags match the shortened list.
                                        VideoSectionManager.deleteFilm(entities.get( (int)v.getTag()).getFirstText());
                                        entities.remove((int)v.getTag());
                                        notifyDataSetChanged();
                                        if (entities.size() <= 0) {
                                            // The context checked here is the one the dialog
                                            // callback receives, not the adapter's field. The
                                            // screen closes only when that context is an activity.
                                            if(context instanceof Activity) {
                                                ((Activity) context).finish();
                                            }
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }).show(context);
                break;
            case R.id.iv_draft_cover:
                // The click statistic is reported before navigating.
                new PingbackBuilder().setBusiness("act").setType("20").setRseat("draft_wk").report();
                // Opens the capture screen for this draft, passing its film id from the first text
                // slot.
                PageNavigator.openReactionCaptureDraft(context, entities.get((int) v.getTag()).getFirstText());
                break;

        }
    }

    /**
     * The list is emptied without any notify call, so the caller must trigger a redraw.
     */
    public void clear() {
        entities.clear();
    }

    /**
     * Caches the cover, delete button and root views, and rounds the cover corners by 5dp once per
     * holder.
     */
    class DraftItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView deleteButton;
        private SimpleDraweeView coverView;
        private View root;
        private ViewOutlineProvider outlineProvider;
        public DraftItemViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            deleteButton = (ImageView) itemView.findViewById(R.id.iv_delete);
            coverView = (SimpleDraweeView)itemView.findViewById(R.id.iv_draft_cover);
            final int radius = LayoutUtils.dpToPxTyped(itemView.getContext(), 5);

            // The test is strictly greater than LOLLIPOP, so Lollipop itself takes the else
            // branch, where the image hierarchy's RoundingParams draw the corners with a
            // zero-width border.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                outlineProvider = new ViewOutlineProvider() {
                    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void getOutline(View view, Outline outline) {
                        // The outline is computed from the view's size at each call, so it follows
                        // the cell size set in onCreateViewHolder.
                        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                    }
                };
                coverView.setOutlineProvider(outlineProvider);
                coverView.setClipToOutline(true);
            } else {
                RoundingParams params = new RoundingParams();
                params.setBorder(itemView.getResources().getColor(R.color.ppq_white), 0);
                params.setCornersRadius(radius);
                coverView.getHierarchy().setRoundingParams(params);
            }

        }
    }
}
