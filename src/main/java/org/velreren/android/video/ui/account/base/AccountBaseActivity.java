/*
 * Activity base for the account screens with three services. Registered animations start and stop
 * with the activity's resume and pause. A loading dialog is reused across calls. A
 * single-permission request flow reports its outcome to a callback. The permission flow keeps the
 * last requested permission, the rationale flag read before asking and the callback, so a second
 * request before the first result replaces them. finish adds a slide transition.
 */
package org.velreren.android.video.ui.account.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Animatable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.Window;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.utils.PassportUtils;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.dialog.LoadingDialog;
import org.velreren.android.video.ui.account.view.PDraweeView;
import org.velreren.basecore.utils.PermissionUtils;
import org.velreren.basecore.widget.loading.LoadingDrawable;

public abstract class AccountBaseActivity extends FragmentActivity implements ActivityCompat.OnRequestPermissionsResultCallback, PDraweeView.AnimatableCallback {
    protected static final String TAG = "AccountBaseActivity";
    /**
     * Held weakly so the activity does not keep a registered animatable alive. WeakReference uses
     * identity equality, so registering the same animatable twice stores two entries.
     */
    Set<WeakReference<Animatable>> mWeakReferences = new HashSet<>();

    private String mPermissionLastRequested;
    private boolean mShouldShowBeforeRequest;
    private PermissionCallback mCallback;

    @Override
    protected void onResume() {
        super.onResume();
        PassportManager.getInstance().getLifecycleListener().onResume((Context) this);
        // Same lock as collectAnimatables, which changes the set. Cleared references are skipped
        // here and pruned only on the next collectAnimatables call.
        synchronized (mWeakReferences) {
            Iterator iterator = mWeakReferences.iterator();

            while (iterator.hasNext()) {
                WeakReference reference = (WeakReference) iterator.next();
                Animatable animatable = (Animatable) reference.get();
                if (animatable != null) {
                    animatable.start();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        PassportManager.getInstance().getLifecycleListener().onPause(this);
        synchronized (mWeakReferences) {
            Iterator iterator = mWeakReferences.iterator();

            while (iterator.hasNext()) {
                WeakReference reference = (WeakReference) iterator.next();
                Animatable animatable = (Animatable) reference.get();
                if (animatable != null) {
                    animatable.stop();
                }
            }
        }
    }

    @Override
    public void collectAnimatables(Animatable animatable) {
        synchronized (mWeakReferences) {
            Iterator iterator = mWeakReferences.iterator();

            while (iterator.hasNext()) {
                WeakReference reference = (WeakReference) iterator.next();
                // Drops references whose animatable has been collected before adding the new one,
                // so dead entries do not pile up.
                if ((Animatable) reference.get() == null) {
                    iterator.remove();
                }
            }
            WeakReference temp = new WeakReference<>(animatable);
            mWeakReferences.add(temp);
        }
    }

    // 弹出登录loading对话框
    public void showLoginLoadingBar(String message) {
        showLoadingBar(message, true, true);
    }

    public void showLoadingBar(String message, boolean cancelable, boolean isLoadingAnim) {
        // An empty message falls back to the default waiting text.
        if (PassportUtils.isEmpty(message)) {
            message = getString(R.string.psdk_loading_wait);
        }
        // Any exception while building, configuring or showing the dialog is ignored and the
        // method just returns.
        try {
            if (this.mLoadingBar == null) {
                this.mLoadingBar = new LoadingDialog(this);
            }
            Window window = mLoadingBar.getWindow();
            // The dialog is centred on screen.
            window.setGravity(Gravity.CENTER);
            mLoadingBar.setUseLoadingAnim(isLoadingAnim);
            mLoadingBar.setMessage(message);
            mLoadingBar.setCancelable(cancelable);
            mLoadingBar.setCanceledOnTouchOutside(false);
            if (!PassportUtils.isEmpty(message)) {
                mLoadingBar.setTips(message);
            }
            mLoadingBar.show();
        } catch (Exception e) {
        }
    }

    public void dismissLoadingBar() {
        if ((this.mLoadingBar != null) && (this.mLoadingBar.isShowing())) {
            // Dropping the dialog after dismissal makes the next showLoadingBar build a new one.
            // If it is not showing, the dialog is kept.
            this.mLoadingBar.dismiss();
            this.mLoadingBar = null;
        }
    }

    public void dismissLoadingBar(boolean success, String nextPage, LoadingDrawable.LoadingStateListener listenter) {
        if ((this.mLoadingBar != null) && (this.mLoadingBar.isShowing())) {
            // Passes the outcome to the dialog without dismissing or dropping it.
            this.mLoadingBar.updateLoadingState(success, nextPage, listenter);
        }
    }

    private LoadingDialog mLoadingBar;

    public void checkPermission(String permission, int requestCode, PermissionCallback callback) {
        mCallback = callback;
        String[] permissions = new String[]{permission};
        // Already granted: the callback fires at once with tip false and no system request is
        // made.
        if (PermissionUtils.hasSelfPermission(this, permission)) {
            mCallback.onPermissionResult(permission, true, false);
            return;
        }
        mPermissionLastRequested = permission;
        // The rationale flag is read before asking, so the result handler can compare it with the
        // value after the user answers.
        mShouldShowBeforeRequest = ActivityCompat.shouldShowRequestPermissionRationale(this, mPermissionLastRequested);
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first permission and result are read; the request code is not checked.
        if (mCallback == null || permissions == null || permissions.length <= 0 || grantResults == null || grantResults.length <= 0) {
            return;
        }
        boolean granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
        boolean checkPermission = ActivityCompat.shouldShowRequestPermissionRationale(this, mPermissionLastRequested);
        // Two outcomes report a result with tip true: granted, or denied while the platform would
        // still show a rationale. A denial with no rationale shown goes to onPermissionDenied with
        // the before and after flags. Example: before true and after false is the platform's
        // pattern when the user also chose not to be asked again.
        if (granted || checkPermission) {
            mCallback.onPermissionResult(permissions[0], granted, true);
        } else {
            mCallback.onPermissionDenied(mShouldShowBeforeRequest, checkPermission);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Set right after finishing so it replaces the default exit animation.
        overridePendingTransition(org.velreren.widget.R.anim.slide_in_front_global,
                org.velreren.widget.R.anim.slide_out_right_global);
    }

    public void finish(int activityIn, int activityOut) {
        super.finish();
        overridePendingTransition(activityIn, activityOut);
    }

    public interface PermissionCallback {
        void onPermissionResult(String permission, boolean isSuccess, boolean tip);

        void onPermissionDenied(boolean mShouldShowBeforeRequest, boolean checkPermission);
    }
}
