/*
 * Fires lazyLoad only while the fragment is both resumed and marked visible through
 * setUserVisibleHint. The first call passes true and later calls pass false. onStop clears the
 * resumed state, so the next onResume can fire it again. initViews and initData run once per
 * created view.
 */
package solvevio.zuiyouwallpaper.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

public class BaseFragment extends Fragment {
    private boolean firstLoad = true;
    private boolean visibleToUser;
    private boolean resumed;

    /**
     * Example: visible then resumed leads to lazyLoad(true); after stop and resume,
     * lazyLoad(false).
     */
    private void dispatchLazyLoad() {
        if (resumed && visibleToUser) {
            lazyLoad(firstLoad);

            if (firstLoad) {
                firstLoad = false;
            }
        }
    }

    @Override
    public void onViewCreated(View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        initViews();
        initData();
    }

    public void initViews() {
    }

    public void initData() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.visibleToUser = isVisibleToUser;
        dispatchLazyLoad();
    }

    public void lazyLoad(boolean first) {

    }

    @Override
    public void onResume() {
        super.onResume();
        this.resumed = true;
        dispatchLazyLoad();
    }

    @Override
    public void onStop() {
        super.onStop();
        this.resumed = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
