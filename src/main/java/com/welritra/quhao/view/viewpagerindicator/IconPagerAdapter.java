package com.welritra.quhao.view.viewpagerindicator;

/**
 * Icon indices are expected to run from zero to getCount() minus one.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at <code>index</code> in the adapter.
     */
    int getIconResId(int index);

    // From PagerAdapter
    int getCount();
}
