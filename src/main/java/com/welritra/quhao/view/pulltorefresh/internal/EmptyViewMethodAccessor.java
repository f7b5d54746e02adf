package com.welritra.quhao.view.pulltorefresh.internal;

import android.view.View;

/**
 * Simple Interface to allow setting an Empty View
 */
public interface EmptyViewMethodAccessor {

    /**
     * Calls the <code>AdapterView.setEmptyView(View)</code> method.
     * <p/>
     * <p>
     * This is needed as it is final in the super class (AdapterView) and
     * PullToRefreshAdapterViewBase implements the same functionality itself.
     * This interface is a simple way for PullToRefreshAdapterViewBase to not
     * have to call super.setEmptyView().
     * </p>
     *
     * @param emptyView - Empty View to be used
     */
    public void setEmptyViewInternal(View emptyView);

    /**
     * Allows the Empty View to be set for the Adapter View. If
     * setEmptyViewEnabled(boolean) has been called with 'true', then the Empty
     * View is automatically handled.
     *
     * @param emptyView - Empty View to be used
     */
    public void setEmptyView(View emptyView);

}
