/*
 * Wraps an already-inflated guide panel: it wires the panel's optional close, guide and
 * open-local-video buttons and toggles the panel's visibility. The Builder gathers the view, the
 * two listeners and a flag, and passes them to the constructor. A view must be set before build,
 * because the constructor looks up its children at once. show, hide and isShowing act on the root
 * view only.
 */
package solvevio.zuiyouwallpaper.ui.guide;

import android.view.View;
import android.widget.TextView;

import solvevio.zuiyouwallpaper.App;
import solvevio.zuiyouwallpaper.R;
import solvevio.zuiyouwallpaper.util.BrowserLauncher;

public class GuideCard {

    public static class Builder {
        View.OnClickListener closeListener;
        View.OnClickListener openLocalListener;
        View view;
        /**
         * This flag controls only the open-local button, not the card as a whole.
         */
        boolean visible = false;

        public Builder setCloseListener(View.OnClickListener closeListener) {
            this.closeListener = closeListener;
            return this;
        }

        public Builder setOpenLocalListener(View.OnClickListener openLocalListener) {
            this.openLocalListener = openLocalListener;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setVisible(boolean visible) {
            this.visible = visible;
            return this;
        }

        public GuideCard build() {
            return new GuideCard(view, visible, closeListener, openLocalListener);
        }
    }

    private View root = null;
    private TextView guideButton = null;
    private View closeButton = null;
    private View openLocalButton = null;

    /**
     * Each child lookup may return null, so a layout missing a button is tolerated, but the view
     * itself must be non-null.
     */
    public GuideCard(View view, boolean visible, View.OnClickListener closeListener, View.OnClickListener openLocalListener) {
        root = view;
        guideButton = view.findViewById(R.id.btn_guide);
        closeButton = view.findViewById(R.id.btn_close);
        openLocalButton = view.findViewById(R.id.btn_openlocalvideo);

        if (null != closeButton) {
            closeButton.setOnClickListener(closeListener);
        }

        if (null != guideButton) {
            guideButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a fixed help page in a browser, using the application context rather
                    // than an activity.
                    BrowserLauncher.openUrl(App.getInstance(), "https://h5.starriver.example/feedback/problem/content/5abccc24f029784bf6237ed3?ver=1");
                }
            });
        }

        if (null != openLocalButton) {
            openLocalButton.setOnClickListener(openLocalListener);
            // The open-local button is GONE unless visible was true; the root's own visibility is
            // left as it is.
            openLocalButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void show() {
        root.setVisibility(View.VISIBLE);
    }

    public void hide() {
        root.setVisibility(View.GONE);
    }

    /**
     * INVISIBLE counts as not showing, just as GONE does.
     */
    public boolean isShowing() {
        return root.getVisibility() == View.VISIBLE;
    }
}
