package com.velreren.papaqi.versionupgrade;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.velreren.papaqi.R;
import com.velreren.papaqi.utils.LogFileWriter;
import com.velreren.papaqi.utils.prefs.AppPrefs;

import java.io.File;

/**
 * Offers an upgrade. "Upgrade" installs the package already downloaded when it is there and valid,
 * else opens its address. A forced upgrade (type 2) can't be put off; putting off a chosen one
 * stores its version so that it is not offered again.
 */
public class UpgradeTipDialogFragment extends DialogFragment {

    private static final String KEY_ENTITY = "key_upgrade_entity";
    private static final String KEY_LOCAL_APK_VALID = "key_local_apk_valid";

    public static UpgradeTipDialogFragment newInstance(VersionUpgradeEntity entity, boolean localApkValid) {
        UpgradeTipDialogFragment fragment = new UpgradeTipDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_ENTITY, entity);
        args.putBoolean(KEY_LOCAL_APK_VALID, localApkValid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final VersionUpgradeEntity entity = getArguments().getParcelable(KEY_ENTITY);
        final boolean localApkValid = getArguments().getBoolean(KEY_LOCAL_APK_VALID);
        boolean forced = entity.getType() == 2;
        setCancelable(!forced);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.ppq_upgrade_title, entity.getTargetVersion()))
                .setMessage(entity.getMsg())
                .setPositiveButton(R.string.ppq_upgrade_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        upgrade(entity, localApkValid);
                    }
                });
        if (!forced) {
            builder.setNegativeButton(R.string.ppq_upgrade_later, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppPrefs.setUpgradeVersion(getActivity(), entity.getTargetVersion());
                }
            });
        }
        final AlertDialog dialog = builder.create();
        if (forced) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            upgrade(entity, localApkValid);
                        }
                    });
                }
            });
        }
        return dialog;
    }

    private void upgrade(VersionUpgradeEntity entity, boolean localApkValid) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (localApkValid) {
            File apk = new File(LogFileWriter.getDownloadDir(getActivity()), "upgrade.apk");
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        } else {
            intent.setData(Uri.parse(entity.getUrl()));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
