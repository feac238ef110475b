package org.velreren.android.video.ui.account.editinfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.iqiyi.passportsdk.PassportManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.velreren.android.video.ui.account.PassportPages;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** Job 2.7: a signed-in user picks a picture on the edit page (actionid 2), crops it and uploads it. */
@RunWith(RobolectricTestRunner.class)
public class AvatarEditTest {
    private static final String PHONE = "13712345679";
    @Rule
    public final PassportPages pages = new PassportPages();

    @Test
    public void pickCropAndUploadAvatar() throws Exception {
        pages.login(PHONE);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(app, PhoneAccountActivity.class).putExtra("actionid", 2);
        PhoneAccountActivity page = Robolectric.buildActivity(PhoneAccountActivity.class, intent).setup().get();
        page.findViewById(R.id.avatar_layout).performClick();
        View menu = shadowOf(app).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.avatar_popup_menu_choice_two).performClick();

        // The gallery answers with the picked file; the crop app then writes its square into the output.
        ShadowActivity.IntentForResult picker = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        File picked = new File(app.getCacheDir(), "picked.png");
        png(picked, 40);
        shadowOf(page).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadowOf(page).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        File cropped = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        png(cropped, 20);
        shadowOf(page).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        PassportPages.waitFor("icon changed", () -> !pages.server.iconOf("86", PHONE).isEmpty());
        String icon = pages.server.iconOf("86", PHONE);
        PassportPages.waitFor("user's icon", () -> icon.equals(PassportManager.getCurrentUser().getLoginResponse().icon));
        try (InputStream in = new URL(icon).openStream()) {
            assertArrayEquals(Files.readAllBytes(cropped.toPath()), readAll(in));
        }
    }

    @Test
    public void aNewNicknameIsSaved() throws Exception {
        pages.login(PHONE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneAccountActivity.class).putExtra("actionid", 2);
        PhoneAccountActivity page = Robolectric.buildActivity(PhoneAccountActivity.class, intent).setup().get();
        EditText nickname = (EditText) page.findViewById(R.id.et_nickname);
        assertEquals("user5679", nickname.getText().toString());
        assertFalse(page.getTopRightButton().isEnabled());
        nickname.setText("Rooftop Runner");
        page.getTopRightButton().performClick();
        PassportPages.waitFor("nickname saved", () -> "Rooftop Runner".equals(pages.server.nicknameOf("86", PHONE)));
    }

    private static void png(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
