package com.velreren.papaqi.ui.comment;

import com.velreren.papaqi.http.entity.CommentEntity;

/**
 * What the comment lists and menus ask of the page that shows them: reply to a comment (like)
 * or act on it from its menu (dislike: delete or report), and whether commenting is open.
 * The flag tells whether the inner (replied-to) comment was meant.
 */
public interface CommentListener {

    void onCommentLike(CommentEntity comment, boolean isForInnerComment);

    void onCommentDislike(CommentEntity comment, boolean isForInnerComment);

    boolean isCommentEnabled();
}
