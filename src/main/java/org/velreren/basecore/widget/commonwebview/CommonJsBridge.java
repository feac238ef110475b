/*
 * Bridges a WebView page's JavaScript to native code. The page calls invoke with a JSON message,
 * which is parsed, checked and dispatched by its "type" on the UI thread to abstract hooks that
 * subclasses implement. Native results go back to the page through callJsMethod, which loads a
 * javascript: URL carrying a type/response JSON envelope. The class also runs image selection
 * itself: permissions are checked, a system activity is launched, and the host activity must
 * forward its result and permission callbacks here so the flow moves on to crop, decode and base64
 * delivery. setContext and setWebViewHost must be called first.
 */
package org.velreren.basecore.widget.commonwebview;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.uri.UriUtils;
import org.velreren.basecore.storage.StorageUtils;
import org.velreren.basecore.utils.BitmapUtils;
import org.velreren.basecore.utils.StringUtils;
import org.velreren.basecore.utils.WebViewLogUtils;
import org.velreren.basecore.widget.commonwebview.helper.ToastUtils;
import com.iqiyi.webview.config.ConfigSource;
import com.iqiyi.webview.config.DualConfig;
import com.iqiyi.webview.config.WebConfig;

/**
 * Subclasses supply the page-specific actions. context must be an Activity for the dispatch,
 * permission and startActivityForResult paths, since each of them casts it.
 */
public abstract class CommonJsBridge extends EmptyWebViewHelper {

    private static final String TAG = "CommonJsBridge";

    /**
     * Fixed once at class load. It chooses between the legacy crop-in-picker gallery flow (request
     * 1) and the document pick followed by a separate crop (requests 2 and 3). It also decides
     * whether the crop output size is set.
     */
    private static final boolean isKitKatOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

    /**
     * Single-column projection used by getPathFromContentUri, which reads column 0 of the cursor
     * as this column.
     */
    private static final String DATA_PROJECTION[] = {"_data"};

    /**
     * Both stay null until setContext and setWebViewHost are called. invoke and handleMessage drop
     * every message while either one is null.
     */
    protected Context context;
    protected CommonWebView webViewHost;

    /**
     * The hooks below are called from handleMessage on the UI thread. Request payloads may be null
     * when the message has no "request" object.
     */
    protected abstract void initPage();
    protected abstract void login(String returnUrl);
    protected abstract void loadPage(JSONObject json);
    protected abstract void share(JSONObject json);
    protected abstract void scanQrCode();
    protected abstract void setTitle(String title);
    protected abstract void showPagePingback();
    protected abstract void showSectionPingback(int index);
    public abstract String getCurrentUrl();

    protected abstract void dismissLoading();

    protected abstract void closePage(JSONObject json);

    /**
     * Entry point exposed to page JavaScript. WebView calls it on a background thread, so the
     * parsed message is posted to the Activity's UI thread before dispatch. Messages that fail to
     * parse are dropped. When the host has the bridge disabled, only share and share-data messages
     * still get through.
     */
    @JavascriptInterface
    public void invoke(String message) {
        if (context == null || webViewHost == null) {
            DebugLog.v(TAG, "javaScript will not invoke");
            if (WebViewLogUtils.isLogEnabled(context))
                WebViewLogUtils.writeLog("javaScript will not invoke", "webview_log", context, WebViewLogUtils.getLogTime(), "");
            return;
        }
        DebugLog.v(TAG, "json = ", message);
        final JSONObject json= parseJson(message);
        if(WebViewLogUtils.isLogEnabled(context) && webViewHost.isRecordLogEnabled())
            WebViewLogUtils.writeLog(message, "webview_log", context, WebViewLogUtils.getLogTime(), "");
        if (json != null) {
            if (webViewHost.isJsBridgeEnabled() || isShareMessage(json)) {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleMessage(json);
                    }
                });
            }
        }
    }

    /**
     * Re-checks both references because they may have been cleared between posting and running.
     * Most types pass the nested "request" object, possibly null, to a hook. A few read top-level
     * keys instead (title, card, data, baseUrl, markId, index). Unknown types are ignored.
     */
    private void handleMessage(JSONObject json) {
        if (context == null || webViewHost == null) {
            DebugLog.d(TAG, "mActivity == null || mCommonWebViewNew == null javaScript will not invoke");
            return;
        }
        String type = json.optString("type");
        if (StringUtils.isEmpty(type)) {
            DebugLog.v(TAG, "type is empty");
            return;
        }
        DebugLog.v(TAG, "json = ", json);
        JSONObject jsonObject = json.optJSONObject("request");

        switch (type) {
            case "JSBRIDGE_INIT_PAGE":
                initPage();
                break;
            case "JSBRIDGE_LOGIN":
                String returnUrl = null;
                if (jsonObject != null) returnUrl = jsonObject.optString("returnUrl");
                login(returnUrl);
                break;
            case "JSBRIDGE_SHARE":
                share(jsonObject);
                break;
            case "JSBRIDGE_SHARE_DATA":
                shareData(jsonObject);
                break;
            case "JSBRIDGE_CHARGE":
                charge(jsonObject);
                break;
            case "JSBRIDGE_SCAN_QRCODE":
                scanQrCode();
                break;
            case "JSBRIDGE_UPLOAD_VIDEO":
                uploadVideo(jsonObject);
                break;
            case "JSBRIDGE_SYNC_USER":
                syncUser(jsonObject);
                break;
            case "JSBRIDGE_LOAD_PAGE":
                loadPage(jsonObject);
                break;
            case "JSBRIDGE_SHOW_MENU":
                showMenu(jsonObject);
                break;
            case "JSBRIDGE_HIDE_MENU":
                hideMenu(jsonObject);
                break;
            case "JSBRIDGE_CLOSE_PAGE":
                closePage(jsonObject);
                break;
            case "JSBRIDGE_SET_TITLE":
                setTitle(json.optString("title"));
                break;
            case "JSBRIDGE_SYNC_DATA":
                syncData(jsonObject);
                break;
            case "handle_card_click":
                onCardClick(json.optJSONObject("card"), json.optJSONObject("data"));
                break;
            case "http_request":
                httpRequest(json.optString("baseUrl"));
                break;
            case "build_url":
                buildUrl(json.optString("baseUrl"));
                break;
            case "mark_icon_url":
                markIconUrl(json.optString("markId"));
                break;
            case "show_page_pingback":
                showPagePingback();
                break;
            case "show_section_pingback":
                // optInt yields 0 when "index" is missing or not numeric.
                showSectionPingback(json.optInt("index"));
                break;
            case "close":
                close();
                break;
            case "dismiss_loading":
                dismissLoading();
                break;
            case "JSBRIDGE_STATUS_APP":
                statusApp(jsonObject);
                break;
            case "JSBRIDGE_DOWNLOAD_APP":
                downloadApp(jsonObject);
                break;
            case "JSBRIDGE_OPEN_APP":
                openApp(jsonObject);
                break;
            case "JSBRIDGE_INSTALL_APP":
                installApp(jsonObject);
                break;
            case "JSBRIDGE_STATUS_PLUGIN":
                statusPlugin(jsonObject);
                break;
            case "JSBRIDGE_DOWNLOAD_PLUGIN":
                downloadPlugin(jsonObject);
                break;
            case "JSBRIDGE_SELECT_IMAGE":
                // A missing request or mode 0 opens the gallery; any other mode, for example 1,
                // opens the camera.
                if(jsonObject == null || jsonObject.optInt("mode") == 0) {
                    openGallery();
                } else {
                    openCamera();
                }
                break;
            case "JSBRIDGE_SET_GOBACK":
                // mode 0 disables going back in the page and any non-zero mode enables it. Without
                // a request the setting is left unchanged.
                if (jsonObject != null && webViewHost != null)
                    webViewHost.setGoBackEnabled(jsonObject.optInt("mode") == 0 ? false : true);
                break;
            case "JSBRIDGE_ROUTER":
                if (jsonObject != null)
                    openRouter(context, jsonObject.optString("url"), new DualConfig(new WebConfig() {}, new WebConfig() {}));
                break;
            case "JSBRIDGE_OPEN_VOICE_SEARCH":
                // Voice search needs an Activity; with any other Context the message is ignored.
                if (webViewHost != null && context instanceof Activity)
                    openVoiceSearch(webViewHost.getWebView(), (Activity) context);
                break;
            case "JSBRIDGE_STOP_RECORD_AUDIO":
                stopRecordAudio();
                break;
            case "JSBRIDGE_INQUIRE_APK_ISEXISTS":
                inquireApkExists(jsonObject);
                break;
            case "JSBRIDGE_OPEN_OPPO_APPSTORE":
                openOppoAppStore(jsonObject);
                break;
            case "JSBRIDGE_SEND_H5_AD_CLICK_PINGBACK":
                sendAdClickPingback();
                break;
            case "JSBRIDGE_INTERACT_WITH_HTML":
                interactWithHtml();
                break;
            case "JSBRIDGE_OPEN_GYROSCOPE":
                openGyroscope(jsonObject);
                break;
            case "JSBRIDGE_STOP_GYROSCOPE":
                stopGyroscope();
                break;
            case "JSBRIDGE_OPEN_PLAYER":
                openPlayer(jsonObject);
                break;
            case "JSBRIDGE_ADD_EVENT_CALENDAR":
                addEventCalendar(jsonObject);
                break;
            case "JSBRIDGE_OPEN_CAMERA_CAPTURE_VIDEO":
                openCameraCaptureVideo(jsonObject);
                break;
            case "JSBRIDGE_GET_COORDINATES":
                getCoordinates();
                break;
            case "JSBRIDGE_OPEN_VIVO_APPSTORE":
                openVivoAppStore(jsonObject);
                break;
            case "JSBRIDGE_GET_DEVICEID":
                getDeviceId();
                break;
            default:
                break;
        }
    }

    protected abstract void markIconUrl(String markId);

    protected abstract void buildUrl(String baseUrl);

    protected abstract void httpRequest(String baseUrl);

    protected abstract void charge(JSONObject request);

    protected abstract void shareData(JSONObject request);

    protected abstract void syncData(JSONObject request);

    /**
     * On API 23+ this checks READ_EXTERNAL_STORAGE. If it is missing, it asks with request code
     * 104 and stops, and onRequestPermissionsResult re-enters here once access is granted.
     * Otherwise a fresh temp path is stored in imagePath before the picker starts, because
     * onActivityResult reads it later.
     */
    protected void openGallery() {
        if (context == null)
            return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String permissions[] = null;
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
            }
            if(permissions != null) {
                // Without an Activity no permission request can be made, so the call simply ends.
                if(context instanceof Activity) {
                    ActivityCompat.requestPermissions((Activity) context, permissions, 104);
                }
            } else {
                imagePath = createTempImagePath();
                startGalleryPick(imagePath);
            }
        } else {
            imagePath = createTempImagePath();
            startGalleryPick(imagePath);
        }
    }

    /**
     * Same shape as openGallery, but with CAMERA and request code 103. The temp path stored in
     * imagePath is where the camera writes the photo.
     */
    protected void openCamera() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String promisions[] = null;
            if(ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                promisions = new String[] {Manifest.permission.CAMERA};
            }
            if(promisions != null) {
                ActivityCompat.requestPermissions((Activity)context, promisions, 103);
            } else {
                imagePath = createTempImagePath();
                startCameraCapture(imagePath);
            }
        } else {
            imagePath = createTempImagePath();
            startCameraCapture(imagePath);
        }
    }

    /**
     * Passes the temp file Uri as EXTRA_OUTPUT so the photo lands at imagePath. It launches with
     * request code 0, which onActivityResult treats as a camera photo.
     */
    private void startCameraCapture(String path) {
        Uri imageUri = UriUtils.getFileUri(context, path);
        boolean hasContent = false;
        // A non-empty file already at the path is removed first, so that afterwards the file holds
        // only what the camera writes.
        if (imageUri != null) {
            hasContent = hasContent(imageUri);
            // if hasContent == true  delete the image
            if (hasContent)
                new File(imageUri.getPath()).delete();
        }

        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // specify the image path
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // These flags let the receiving camera app read and write the output Uri.
        captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // A failed launch is only logged, and the page gets no callback in that case.
        try {
            ((Activity)context).startActivityForResult(captureIntent, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // add Uri permission
        UriUtils.grantUriPermissions(context, captureIntent, imageUri);
    }

    /**
     * Before KitKat, the picker is asked to crop to a square, write to the given path and answer
     * with request code 1. From KitKat on, a plain openable-image pick returns a content Uri with
     * request code 2, which onActivityResult resolves, copies and crops. If the launch fails, the
     * page is told with result 0.
     */
    private void startGalleryPick(String path) {
        if (!isKitKatOrLater) {
            Intent integer = new Intent("android.intent.action.GET_CONTENT", null);
            integer.putExtra("output", path);
            integer.setType("image/*");
            integer.putExtra("crop", "true");
            integer.putExtra("aspectX", 1);
            integer.putExtra("aspectY", 1);
            integer.putExtra("outputX", 300);
            integer.putExtra("outputY", 300);
            integer.putExtra("scale", false);
            integer.putExtra("return-data", false);
            integer.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            integer.putExtra("noFaceDetection", false);
            integer.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            integer.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            try {
                ((Activity)context).startActivityForResult(integer, 1);
            } catch (Exception e) {
                callJsMethod("JSBRIDGE_SELECT_IMAGE", 0, "start system gallery page error", null);
            }

        } else {
            // api >= 19
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(android.content.Intent.CATEGORY_OPENABLE);
            try {
                ((Activity)context).startActivityForResult(intent, 2);
            } catch (Exception e) {
                callJsMethod("JSBRIDGE_SELECT_IMAGE", 0, "start system gallery page error", null);
            }
        }
    }


    /**
     * Returns true only when the Uri's path names an existing file with non-zero length. A null
     * Uri or a missing file gives false.
     */
    private boolean hasContent(Uri imageUri) {
        boolean exist = false, hasContent = false;
        if (imageUri != null) {
            File file = new File(imageUri.getPath());
            exist = file.exists();
            if (exist) {
                long length = UriUtils.getFileLength(imageUri.getPath());
                hasContent = length != 0;
            }
        }
        return exist && hasContent;
    }

    /**
     * Wraps the result as {type, response:{result, msg, data}} and delivers it by loading a
     * javascript: URL that passes the JSON text to the page's invoke function. It does nothing
     * when no host is set. If building the JSON fails, the error is logged and nothing is sent.
     * The image flow uses result 1 for success and 0 for failure.
     */
    public void callJsMethod(String messageType, int resultCode, String msg, JSONObject object) {
        String js;
        if (webViewHost == null)
            return;

        JSONObject json = new JSONObject();
        JSONObject response = new JSONObject();
        try {
            response.put("result", resultCode);
            response.put("msg", msg);
            response.put("data", object);
            json.put("type", messageType);
            json.put("response", response);
        } catch (JSONException e) {
            e.printStackTrace();
            DebugLog.v(TAG, "callJsMethod error");
            return;
        }

        // escape the JSON text so it stays inside the single-quoted JS string literal
        String escapedJson = json.toString().replace("\\", "\\\\").replace("'", "\\'");
        js = "javascript:window.iqiyi.invoke('" + escapedJson + "')";
        DebugLog.v(TAG, "callJsMethod : js = ", js);
        webViewHost.loadUrl(js);
    }

    /**
     * Expected to be an Activity, since the bridge casts it when dispatching, requesting
     * permissions and starting activities.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public void setWebViewHost(CommonWebView webViewHost) {
        this.webViewHost = webViewHost;
    }

    /**
     * Shared across the image flow. openGallery, openCamera and cropImage set it, and
     * onActivityResult reads it to find the file the launched activity wrote. Each new launch
     * overwrites it, so only the latest request's file is tracked.
     */
    private String imagePath;
    /**
     * Must be forwarded from the host activity. Only RESULT_OK is handled; cancelled results and
     * unknown request codes do nothing and send no callback. imageUri is built from the current
     * imagePath before the request code is examined.
     */
    public void onActivityResult(int requestCode, int resultCode , Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Uri imageUri = UriUtils.getFileUri(context, imagePath);
            switch (requestCode) {
                // Camera photo: the EXIF orientation tag is reset, then the photo goes through
                // cropImage, whose result comes back as request code 3.
                case 0: // camera photo
                    fixExifOrientation(imagePath);
                    cropImage(imageUri);
                    return;
                // Legacy gallery pick that has already cropped into imagePath. Decoding and
                // encoding run on AsyncTask's serial executor to keep them off the UI thread. The
                // page receives the base64 JPEG under "image" with result 1. If the file cannot be
                // decoded, nothing is sent.
                case 1:
                    if (imageUri == null) {
                        return;
                    }
                    AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (context == null)
                                    return;
                                Bitmap bitmap = decodeSampledBitmap(context, imagePath);
                                if (bitmap != null) {

                                    String base64Image = bitmapToBase64(BitmapUtils.compressToLimit(bitmap));
                                    JSONObject callbackJson = new JSONObject();
                                    callbackJson.put("image", base64Image);
                                    callJsMethod("JSBRIDGE_SELECT_IMAGE", 1, "", callbackJson);
                                    bitmap.recycle();
                                }
                            } catch (Throwable e) {

                            }
                        }
                    });
                    return;
                // Crop result: cropImage pointed imagePath at the crop output, so the same
                // decode-and-send path reads the cropped image.
                case 3:
                    if (imageUri == null) {
                        return;
                    }
                    AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (context == null)
                                    return;
                                Bitmap bitmap = decodeSampledBitmap(context, imagePath);
                                if (bitmap != null) {

                                    String base64Image = bitmapToBase64(BitmapUtils.compressToLimit(bitmap));
                                    JSONObject callbackJson = new JSONObject();
                                    callbackJson.put("image", base64Image);
                                    callJsMethod("JSBRIDGE_SELECT_IMAGE", 1, "", callbackJson);
                                    bitmap.recycle();
                                }
                            } catch (Exception e) {

                            }
                        }
                    });
                    return;
                // Document pick: the returned Uri is resolved to a file path, first through the
                // document id and then through the _data column. With no usable path, or no file
                // at that path, the flow stops silently.
                case 2:
                    if (data == null) {
                        return;
                    }

                    String path =  getImagePathFromUri(context.getContentResolver(), data.getData());
                    if (StringUtils.isEmpty(path)) {
                        path =  getPathFromContentUri(context.getContentResolver(), data.getData());
                    }

                    if (StringUtils.isEmpty(path))
                        return;

                    File file = new File(path);
                    if (!file.exists())
                        return;

                    // The picked file is copied into a new temp file so the crop activity works on
                    // a file Uri this class created. The copy is then cropped, and that crop
                    // returns as request code 3.
                    FileInputStream stream = null;
                    try {
                        stream = new FileInputStream(file);
                        String destPath = createTempImagePath();
                        // copy image from content
                        copyStreamToFile(destPath, stream);
                        imageUri = UriUtils.getFileUri(context, destPath);
                        cropImage(imageUri);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    return;

            }
        }
    }

    /**
     * The imageUri parameter is the crop source. It is then reused for the output Uri of a new
     * temp file, which also replaces imagePath so the request-code-3 branch decodes the crop
     * output. Output size 200x200 is requested only from KitKat on. If no output Uri can be made,
     * a toast is shown and no crop starts.
     */
    private void cropImage(Uri imageUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(imageUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        if (isKitKatOrLater) {
            intent.putExtra("outputX", 200);
            intent.putExtra("outputY", 200);
        }
        intent.putExtra("scale", true);
        // generate image's info
        imagePath = createTempImagePath();
        imageUri = UriUtils.getFileUri(context, imagePath);
        if (imageUri == null) {
            ToastUtils.showToast(context, "请插入内存卡后重试");
            return;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        try {
            ((Activity)context).startActivityForResult(intent, 3);
        } catch(Exception e) {

        }
        // grant the crop activity access to the output Uri
        UriUtils.grantUriPermissions(context, intent, imageUri);
    }


    /**
     * Copies in 1 KB chunks and closes both the output stream and the given input stream, even on
     * error. A failed read or write is only logged, so the destination file may be partial.
     */
    public void copyStreamToFile(String destPath, FileInputStream stream) {
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(new File(destPath));
            byte preBytes[] = new byte[1024];
            int length;
            while ((length = stream.read(preBytes)) != -1) {
                outputStream.write(preBytes, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * file: Uris give their path directly. content: Uris give column 0 of the first row of the
     * _data query, or an empty string when no row comes back. Other schemes, and query exceptions,
     * give null.
     */
    private String getPathFromContentUri(ContentResolver resolver, Uri data) {
        String path = null;
        Cursor cursor = null;
        if (data.getScheme().equals(ContentResolver.SCHEME_FILE)) {
            path = data.getPath();
        } else if (data.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            try {
                cursor = resolver.query(data, DATA_PROJECTION, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    path = cursor.getString(0);
                } else
                    path = "";
                return path;
            } catch (Exception e) {

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return path;
    }


    /**
     * When the orientation tag is anything other than normal, it is rewritten to normal and saved
     * back into the file. Only the tag changes; the pixel data stays as it is. Read or write
     * errors are logged and the file is left untouched.
     */
    private void fixExifOrientation(String imagePath) {
        try {
            ExifInterface exifInterface = new ExifInterface(imagePath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            if (orientation != ExifInterface.ORIENTATION_NORMAL) {
                exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_NORMAL);
                exifInterface.saveAttributes();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Gets the document id by reflection on DocumentsContract.getDocumentId; any exception leaves
     * it null. An id such as "image:42" is split at the colon, and 42 is looked up by _ID in the
     * external images table to return its DATA column. Ids without a colon, and ids with no
     * matching row, give null.
     */
    public static String getImagePathFromUri(ContentResolver resolver, Uri uri) {
        String documentId = null;
        try {
            Class<?> documentClass = Class.forName("android.provider.DocumentsContract");
            Method documentMethod = documentClass.getDeclaredMethod("getDocumentId", Uri.class);
            // getDocumentId is static, so the receiver passed to invoke is ignored.
            documentId = (String) documentMethod.invoke(documentClass, uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (StringUtils.isEmpty(documentId) || !documentId.contains(":"))
            return null;

        String id = documentId.split(":")[1];
        String path = null;
        Cursor cursor = null;

        final String[] imageColumns = {MediaStore.Images.Media.DATA };
        final String imageOrderBy = null;

        try {
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    imageColumns, MediaStore.Images.Media._ID + "=?", new String[]{id}, imageOrderBy);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(imageColumns[0]);
                path = cursor.getString(columnIndex);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * Encodes at JPEG quality 100 with Base64 NO_WRAP, so the text has no line breaks and can sit
     * inside the single-line JS string built by callJsMethod. A null bitmap gives null.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        if (bitmap != null) {
            try {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (baos != null) {
                    try {
                        baos.flush();
                        baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }


    /**
     * Must be forwarded from the host activity. When the first result is granted, code 103 retries
     * openCamera and code 104 retries openGallery. On denial, a toast pointing to settings is
     * shown only when the system says no rationale should be shown. An empty result array, as when
     * the request is interrupted, does nothing.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int grantResults[]) {
        if (grantResults != null && grantResults.length > 0) {
            switch (requestCode) {
                case 103:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                        openCamera();
                    else {
                        // true if the app has requested this permission previously and the user denied the request
                        if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity)context, Manifest.permission.CAMERA))
                            ToastUtils.showToast(context, "因相机权限未开启，该功能尚无法使用，去设置中开启。");
                    }
                    break;
                case 104:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                        openGallery();
                    else {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity)context, Manifest.permission.READ_EXTERNAL_STORAGE))
                            ToastUtils.showToast(context, "因查看存储空间权限未开启，无法扫描您的存储空间来获取信息，去设置中开启。");
                    }
                    break;
            }
        }
    }

    /**
     * Reads only the bounds first, then picks a sample size from the longer side. A landscape
     * image wider than 120 uses width/120, and a portrait image taller than 200 uses height/200.
     * For example, 1200x800 gives 1200/120 = 10 and 600x1000 gives 1000/200 = 5. Square images and
     * small images keep a sample size of 1. An unreadable file yields null.
     */
    public static Bitmap decodeSampledBitmap(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;

        int width = options.outWidth;
        int height = options.outHeight;
        int width_tmp, height_tmp;
        int sampleSize = 1;
        if (width > height && width > 120) {
            width_tmp = options.outWidth;
            sampleSize = (int) (width_tmp / (float) 120);
        } else if (width < height && height > 200) {
            height_tmp = options.outHeight;
            sampleSize = (int)(height_tmp / (float) 200);
        }

        // The cast truncates, so for example 239/120 gives 1; anything below 1 falls back to 1.
        options.inSampleSize = sampleSize > 0 ? sampleSize : 1;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Deletes every file in the h5_temp_file_path folder of whichever storage location is current.
     * The cache-dir root, which createTempImagePath can fall back to, is not touched. Because it
     * runs on the same serial executor as the decode tasks, it starts only after queued decodes
     * finish.
     */
    public void clearCacheImages() {
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                File photoPath;
                if (isExternalStorageMounted()) {
                    photoPath = new File(StorageUtils.getStorageDir(context, Environment.DIRECTORY_PICTURES), "h5_temp_file_path");
                } else {
                    photoPath = new File(context.getCacheDir(), "h5_temp_file_path");
                }
                    File[] files = photoPath.listFiles();
                    if (files != null && files.length > 0) {
                        for (File tempImage : files)
                            tempImage.delete();
                    }
                } catch (Exception e) {

                }


            }
        });
    }

    /**
     * Names the file IMG_ plus the current date and time to the second, with a .jpg suffix, so
     * calls within the same second return the same path. Only the folder is created here; the file
     * itself is not.
     */
    protected String createTempImagePath() {
        Date now = new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        String picName = format.format(now) + ".jpg";

        File photoPath, generateDirectory;

        // Prefers an h5_temp_file_path folder under the app's pictures storage when external
        // storage is mounted, and otherwise one under the cache dir. If the folder cannot be
        // created, the cache dir itself is used.
        if (isExternalStorageMounted()) {
            photoPath = new File(StorageUtils.getStorageDir(context, Environment.DIRECTORY_PICTURES), "h5_temp_file_path");
            if (photoPath.exists() || photoPath.mkdirs()) {
                generateDirectory = photoPath;
            } else {
                generateDirectory = context.getCacheDir();
            }
        } else {
            photoPath = new File(context.getCacheDir(), "h5_temp_file_path");
            if (photoPath.exists() || photoPath.mkdirs()) {
                generateDirectory = photoPath;
            } else {
                generateDirectory = context.getCacheDir();
            }
        }

        File tempImage = new File(generateDirectory, picName);
        return tempImage.getPath();
    }


    /**
     * Only the fully mounted state counts; read-only media returns false.
     */
    private boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Reports a share outcome, with the platform stored under "type" in data. Status 1 maps to
     * result 1 and status 3 maps to result 2; any other status, for example 2, sends result 0.
     */
    public void notifyShareResult(int status, String sharePlatform, String msg) {
        int result = 0;
        JSONObject data = new JSONObject();
        try {
            data.put("type", sharePlatform);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        switch (status) {
            case 1:
                result = 1;
                break;
            case 3:
                result = 2;
                break;
        }
        callJsMethod("JSBRIDGE_SHARE", result, msg, data);
    }

    /**
     * Share messages pass invoke's check even when the host has the JS bridge disabled.
     */
    private boolean isShareMessage(JSONObject json) {
        return json != null && ("JSBRIDGE_SHARE".equals(json.optString("type")) || "JSBRIDGE_SHARE_DATA".equals(json.optString("type")));
    }

    /**
     * Returns null for null input or invalid JSON, which makes invoke drop the message.
     */
    private JSONObject parseJson(String jsonStr) {
        JSONObject json = null;
        try {
            if (jsonStr != null)
                json = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
            DebugLog.v(TAG, "json error : json = ", jsonStr);
        }
        return json;
    }

    protected abstract void uploadVideo(JSONObject request);

    protected abstract void syncUser(JSONObject request);

    public abstract String getAppId(Context activity);
    /**
     * Called with the "url" field of a router request.
     */
    public abstract void openRouter(Context context, String url, ConfigSource dualConfig);
    public abstract void openVoiceSearch(WebView view, Activity activity);
    public abstract void stopRecordAudio();
    public abstract void sendAdClickPingback();
    public abstract void interactWithHtml();
    public abstract void getCoordinates();
    // js bridge api
    protected abstract void statusApp(JSONObject jsonObject);
    protected abstract void downloadApp(JSONObject jsonObject);
    protected abstract void openApp(JSONObject jsonObject);
    protected abstract void installApp(JSONObject jsonObject);
    protected abstract void hideMenu(JSONObject jsonObject);
    protected abstract void statusPlugin(JSONObject jsonObject);
    protected abstract void downloadPlugin(JSONObject jsonObject);
    protected abstract void showMenu(JSONObject jsonObject);
    public abstract void inquireApkExists(JSONObject jsonObject);
    public abstract void openOppoAppStore(JSONObject jsonObject);
    public abstract void openVivoAppStore(JSONObject jsonObject);
    public abstract void openGyroscope(JSONObject jsonObject);
    public abstract void stopGyroscope();
    public abstract void openPlayer(JSONObject jsonObject);
    public abstract void addEventCalendar(JSONObject jsonObject);
    public abstract void openCameraCaptureVideo(JSONObject jsonObject);
    public abstract void getDeviceId();

    /**
     * close handles the "close" type. onCardClick handles "handle_card_click" and receives the
     * top-level card and data objects.
     */
    protected abstract void close();
    protected abstract void onCardClick(JSONObject card, JSONObject data) ;
}
