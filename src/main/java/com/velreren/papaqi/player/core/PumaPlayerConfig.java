/*
 * Sets up the native media player and its P2P module. initPlayer builds parameters with
 * createPlayerParams and passes them with the application instance to PumaPlayer; initP2pModule
 * separately configures cache limits and platform values for the P2P module. createPlayerParams
 * maps native library names to files in the app's native library directory, creates config and
 * data directories on external storage, copies three asset files into an irdeto_config
 * subdirectory on a background thread, and fills fixed platform and device fields.
 */
package com.velreren.papaqi.player.core;

import android.os.Environment;

import com.norvabex.player.mctoplayer.MctoPlayerP2PParams;
import com.norvabex.player.mctoplayer.MctoPlayerParams;
import com.norvabex.player.mctoplayer.PumaPlayer;
import com.velreren.papaqi.PPQApplication;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.DeviceInfo;
import com.velreren.papaqi.utils.file.FileUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONStringer;
import org.velreren.basecore.thread.ThreadUtils;

public class PumaPlayerConfig {

    public static void initPlayer() {
        MctoPlayerParams params = createPlayerParams();
        PumaPlayer.InitializeMctoPlayer(params, PPQApplication.getInstance());
    }

    public static void initP2pModule() {
        MctoPlayerP2PParams p2pParams = new MctoPlayerP2PParams();
        p2pParams.max_cache_size = 1024 * 1024;
        p2pParams.type = 0;
        p2pParams.platform = 6;
        p2pParams.platform_code = "2_22_222";
        /** 缓存文件大小上限为2G */
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // The trailing L makes the last multiplication long, giving 2,147,483,648; in int
            // arithmetic it would overflow to -2,147,483,648. Without mounted storage the field
            // keeps its default.
            p2pParams.max_cache_file_size = 2 * 1024 * 1024 * 1024L;
        } else {
            AppLogger.logDebug("PumaPlayerConfig",
                    "sdcard not found or read only!");
        }
        boolean ret = PumaPlayer.InitializeMctoP2PModule(p2pParams,
                PPQApplication.getInstance());

        // A failed initialization is only logged; the caller is not told.
        if (ret != true) {
            AppLogger.logDebug("PumaPlayerConfig",
                    "hcdn InitilizeP2PModule Failed!");
        }
    }

    public static MctoPlayerParams createPlayerParams() {
        MctoPlayerParams params = new MctoPlayerParams();
        // Ends with a slash so each library file name can be appended directly.
        String soDirPath = PPQApplication.getInstance().getApplicationInfo().nativeLibraryDir + "/";
        JSONStringer libPath = new JSONStringer();
        try {
            // Keys are the library names the player asks for, values the files to load; libcurl.so
            // and liblivenet5.so point to files with other names. On JSONException the stack trace
            // is printed and module_path_json keeps its default.
            libPath
                    .object()
                    .key("libffmpeg-armv6-vfp.so")
                    .value(soDirPath + "libffmpeg-armv6-vfp.so")

                    .key("libffmpeg-armv7-neon.so")
                    .value(soDirPath + "libffmpeg-armv7-neon.so")

                    .key("libWasabiJni.so")
                    .value(soDirPath + "libWasabiJni.so")

                    .key("libchinadrm.so")
                    .value(soDirPath + "libchinadrm.so")

                    .key("libcurl.so")
                    .value(soDirPath + "libmctocurl.so")

                    .key("libmcto_media_player.so")
                    .value(soDirPath + "libmcto_media_player.so")

                    .key("libmediacodec.so")
                    .value(soDirPath + "libmediacodec.so")

                    .key("libsf_23.so").value(soDirPath + "libsf_23.so")

                    .key("libsf_40.so").value(soDirPath + "libsf_40.so")

                    .key("libsf_43.so").value(soDirPath + "libsf_43.so")

                    .key("libdolby_n.so").value(soDirPath + "libdolby_n.so")

                    .key("libHCDNClientNet.so")
                    .value(soDirPath + "libHCDNClientNet.so")

                    .key("liblivenet5.so").value(soDirPath + "liblivenet6.so")

                    .key("libvodnet.so").value(soDirPath + "libvodnet.so")

                    .key("libqsd.so").value(soDirPath + "libqsd.so")

                    .key("libaudio3d_jni.so")
                    .value(soDirPath + "libaudio3d_jni.so").endObject();

            // module_path_json is assigned inside the log argument, so removing this log call
            // would also drop the library path mapping.
            AppLogger.logDebug("PumaPlayerConfig",
                    params.module_path_json = libPath.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // log
        {
            params.log_path_file = "";
        }

        // config configdirectory
        {
            params.config_root_directory = Environment
                    .getExternalStorageDirectory()
                    + "/PPQ/config_root_directory/";

            File configDir = new File(params.config_root_directory);
            if (!configDir.exists()) {
                // mkdirs also creates the missing PPQ parent; an existing directory is left
                // untouched.
                configDir.mkdirs();
                AppLogger.logDebug("PumaPlayerConfig",
                        "p2p cache dir created:" + params.config_root_directory);
            }

            final String irdetoConfigDir = params.config_root_directory
                    + "irdeto_config/";
            File dir = new File(irdetoConfigDir);
            if (!dir.exists()) {
                dir.mkdirs();
                AppLogger.logDebug("PumaPlayerConfig", "irdeto_config dir created:"
                        + irdetoConfigDir);
            }

            // The copy runs on a background thread, so createPlayerParams returns before the three
            // files are in place.
            ThreadUtils.execute(new Runnable() {

                @Override
                public void run() {
                    FileUtils.copyAssetFile("armeabi", "acv.dat", irdetoConfigDir);
                    FileUtils.copyAssetFile("armeabi", "cdrm_asset.dat", irdetoConfigDir);
                    FileUtils.copyAssetFile("armeabi", "cdrm_config.dat", irdetoConfigDir);
                }
            });
        }

        // Same pattern as the config directory: the path is built from external storage and
        // created if missing.
        params.data_root_directory = Environment
                .getExternalStorageDirectory()
                + "/PPQ/data_root_directory/";

        File configDir = new File(params.data_root_directory);
        if (!configDir.exists()) {
            configDir.mkdirs();
            AppLogger.logDebug("PumaPlayerConfig",
                    "p2p cache dir created:" + params.data_root_directory);
        }

        // The platform value 6 matches the one given to the P2P module; the fields that follow are
        // constants except device_id, read from DeviceInfo.
        params.platform = 6;

        // 平台代码
        params.platform_code = "02023001010000000000";

        // 日志控制台输出
        params.print_in_console = true;

        // 设备id
        params.device_id = DeviceInfo.getDeviceId();

        // p1id
        params.p1_id = 226;

        // p2id
        params.p2_id = 2013;

        // 内存占用
        params.max_memory_size = 4 * 1024 * 1024;

        // json格式字符串保存扩展信息
        {
            // extend_info is set to an empty JSON object string.
            String extendInfo = "{}";
            params.extend_info = extendInfo;
        }
        return params;
    }
}
