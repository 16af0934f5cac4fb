/*
 * Base screen for the app's activities. onCreate turns off hardware acceleration below Android
 * 4.1, inflates the subclass layout and lets the subclass reject the saved bundle. It then makes
 * the status bar translucent and asks for external-storage read and write permissions. Request
 * codes 1 and 2 link each permission request to its branch in onRequestPermissionsResult. onResume
 * and onPause report the session to MobclickAgent.
 */
package solvevio.zuiyouwallpaper.ui;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;

import solvevio.zuiyouwallpaper.util.ToastHelper;

public abstract class BaseActivity extends FragmentActivity {
    private static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Returns true only when the permission is granted. On Android 6.0 and later,
     * Context.checkSelfPermission is called by reflection, and any exception from that call gives
     * false. Older versions ask PackageManager about this app's own package name.
     */
    public static boolean hasPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                if (((Integer) Class.forName("android.content.Context")
                        .getMethod("checkSelfPermission", String.class)
                        .invoke(context, permission)) == PackageManager.PERMISSION_GRANTED) {
                    return true;
                }
            } catch (Exception e) {
            }
        } else {
            if (context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }

        return false;
    }

    /**
     * Below Android 6.0 nothing is requested, because permissions there are granted at install
     * time. The answer comes back through onRequestPermissionsResult with the same requestCode.
     */
    public void requestPermission(String name, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                ActivityCompat.requestPermissions(this, new String[]{name}, requestCode);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Hook for subclasses: returning false makes onCreate finish the activity after the layout is
     * set but before the status bar and permission steps.
     */
    protected boolean isBundleValid(Bundle savedInstanceState) {
        return true;
    }

    /**
     * Returning 0 skips setContentView in onCreate.
     */
    protected abstract int getLayoutId();

    /**
     * Android 5.0 and later lays content out behind the status bar and colors the bar; KitKat only
     * sets the translucent-status flag; older versions are left unchanged.
     */
    protected void setupStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                View decorView = window.getDecorView();//获取根视图

                //让应用主题内容占用系统导航栏和状态栏空间
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                //设置状态栏颜色为透明
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);

                //设置状态栏为半透明
                window.setStatusBarColor(0x50000000);
            } else {
                Window window = getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                int statusBarFlag = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                attributes.flags |= statusBarFlag;
                window.setAttributes(attributes);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags are changed before super.onCreate, while the window is still being set up.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {//4.1
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        super.onCreate(savedInstanceState);
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }

        if (!isBundleValid(savedInstanceState)) {
            finish();
            return;
        }

        setupStatusBar();

        // Read uses code 1 and write uses code 2, so both prompts can be raised one after the
        // other and told apart in the result.
        if (!hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, 1);
        }

        if (!hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 2);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // An empty grantResults means the prompt was cancelled, and it is treated as a denial.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    // Only a refused read permission shows a toast; the outcome for code 2 changes
                    // nothing.
                    ToastHelper.showToast("申请读存储权限失败，没法读取本地精彩视频哦！");
                }
                break;
            }
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                }
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }


}
