/*
 * Draws a confirm or cancel alert as a full-screen view laid over an activity's content root,
 * rather than as a system dialog. The static show methods find the topmost activity and dismiss
 * any alert already attached there, which they locate by its fixed view id. They then build a new
 * alert and add it. display and dismiss switch visibility and attach or detach the view together.
 * Button clicks and outside touches both dismiss first and then report one boolean to the
 * ResultListener, which is true only for the confirm button.
 */
package solvevio.zuiyouwallpaper.ui.alert;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import solvevio.zuiyouwallpaper.App;
import solvevio.zuiyouwallpaper.R;
import solvevio.zuiyouwallpaper.util.AppInitializer;

public class AlertDialogView extends FrameLayout implements View.OnClickListener {
    private TextView titleView = null;
    private TextView messageView = null;
    private View dividerView = null;
    /**
     * When true, a touch-down outside dialogFrame dismisses the alert and reports false.
     */
    private boolean cancelOnTouchOutside = true;
    /**
     * The activity's android.R.id.content group; display adds this view to it and dismiss removes
     * it.
     */
    private ViewGroup contentRoot = null;
    private View dialogFrame = null;

    private ResultListener listener = null;

    public interface ResultListener {
        void onResult(boolean confirmed);
    }

    /**
     * Inflates nothing and leaves contentRoot null, so display and dismiss need the full
     * constructor's setup.
     */
    public AlertDialogView(Context context) {
        super(context);
    }

    public AlertDialogView(String title, String message, Activity activity, ResultListener listener, boolean cancelOnTouchOutside, boolean informOnly) {
        super(activity);
        LayoutInflater.from(activity).inflate(R.layout.view_alert_dlg, this);

        // The fixed id is what findShowing searches for, so show can find and replace an alert
        // already in the content root.
        setId(R.id.view_alert_dlg);
        // Starting GONE matters: display only adds the view when it is GONE, and dismiss only
        // removes it when it is VISIBLE.
        setVisibility(GONE);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        contentRoot = getContentRoot(activity);
        dialogFrame = findViewById(R.id.alertDlgFrame);
        titleView = findViewById(R.id.title);
        dividerView = findViewById(R.id.dividerLine);
        messageView = findViewById(R.id.textMessage);

        TextView confirmButton = findViewById(R.id.bnConfirm);

        // Inform-only mode hides the cancel button and its divider, so confirm is the single
        // button, and it makes the message selectable.
        if (informOnly) {
            messageView.setTextIsSelectable(true);
            findViewById(R.id.viewButtonDivider).setVisibility(GONE);
            findViewById(R.id.bnCancel).setVisibility(GONE);
            confirmButton.setTextColor(App.getInstance().getResources().getColor(R.color.CM));
        }

        confirmButton.setOnClickListener(this);
        findViewById(R.id.bnCancel).setOnClickListener(this);

        this.cancelOnTouchOutside = cancelOnTouchOutside;
        this.listener = listener;
        messageView.setText(message);
        titleView.setText(title);
        // A null title hides the title and its divider; setText above has still been called with
        // null.
        if (title == null) {
            titleView.setVisibility(GONE);
            dividerView.setVisibility(GONE);
        }
    }

    private static AlertDialogView findShowing(Activity activity) {
        Activity topActivity = AppInitializer.getTopActivity(activity);
        ViewGroup parent = getContentRoot(topActivity);
        if (parent == null) {
            return null;
        }
        return parent.findViewById(R.id.view_alert_dlg);
    }

    public static AlertDialogView show(String title, String message, Activity activity, ResultListener rl, boolean cancelOnTouchOutside) {
        return AlertDialogView.show(title, message, activity, rl, cancelOnTouchOutside, false);
    }

    /**
     * Replaces rather than stacks: any alert found on the top activity is dismissed before the new
     * one is built and displayed on that same activity.
     */
    public static AlertDialogView show(String title, String message, Activity a, ResultListener rl, boolean cancelOnTouchOutside, boolean informOnly) {
        Activity topActivity = AppInitializer.getTopActivity(a);

        AlertDialogView adv = AlertDialogView.findShowing(topActivity);

        if (adv != null) {
            adv.dismiss();
        }

        adv = new AlertDialogView(title, message, topActivity, rl, cancelOnTouchOutside, informOnly);
        adv.display();

        return adv;
    }

    private static ViewGroup getContentRoot(Activity a) {
        return a.findViewById(android.R.id.content);
    }

    /**
     * The visibility guard means a second call, such as promptDownload's call after show, does not
     * add the view twice.
     */
    public void display() {
        if (GONE == getVisibility()) {
            setVisibility(VISIBLE);
            contentRoot.addView(this);
        }
    }

    public void dismiss() {
        if (VISIBLE == getVisibility()) {
            setVisibility(GONE);
            contentRoot.removeView(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Dismissing before the callback lets the listener open another alert while the old one is
        // already detached; confirm gives true, and cancel gives false.
        dismiss();
        if (listener != null) {
            listener.onResult(v.getId() == R.id.bnConfirm);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw screen coordinates are tested against the frame's global visible rect, so a tap at
        // (10, 10) with the frame at (100, 400)-(980, 1200) dismisses and reports false.
        if (cancelOnTouchOutside) {
            int action = event.getAction();

            if (MotionEvent.ACTION_DOWN == action) {
                Rect rect = new Rect();
                int x = (int)event.getRawX();
                int y = (int)event.getRawY();
                dialogFrame.getGlobalVisibleRect(rect);

                if (!rect.contains(x, y)) {
                    dismiss();
                    if (listener != null) {
                        listener.onResult(false);
                    }
                }
            }
        }
        // Consuming every event stops touches from reaching views under the full-screen overlay,
        // even when outside-cancel is off.
        return true;
    }

    @Override
    public void setBackgroundColor(int col) {
        // Colours the inner root layout, not this FrameLayout itself.
        View r = findViewById(R.id.alertDlgRoot);
        r.setBackgroundColor(col);
    }

    public void setCancelTip(String tip) {
        ((TextView)findViewById(R.id.bnCancel)).setText(tip);
    }

    public void setConfirmTip(String tip) {
        ((TextView)findViewById(R.id.bnConfirm)).setText(tip);
    }
}
