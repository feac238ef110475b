/*
 * Hooks AvatarEditHelper calls on upload results, nickname input, save-button refresh and picker
 * cancellation.
 */
package org.velreren.android.video.ui.account.editinfo;

public interface AvatarEditCallback {

    void onSuccess();

    void onAvatarPathChanged(String avatarPath);

    void onComplete();

    void updateSaveButton();

    void onNicknameInput(String nickname);

    void onCancel();
}
