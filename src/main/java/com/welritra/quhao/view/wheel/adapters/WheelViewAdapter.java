package com.welritra.quhao.view.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel adapter interface. It exists the same as like in AdapterView class.
 * Adapter creates item views and manages data.
 */
public interface WheelViewAdapter {

    /**
     * Create view for empty wheel item.
     *
     * @param convertView the old view to reuse, if possible. Note: You should check that this view
     *                    is non-null and of an appropriate type before using. If it is not possible to convert
     *                    this view to display the correct data, this method can create a new view.
     * @param parent      the parent that this view will eventually be attached to
     * @return the wheel item {@link View}
     * @see android.widget.Adapter#getView(int, View, ViewGroup)
     */
    View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * Gets view for specified wheel item.
     *
     * @param position    the item position within adapter
     * @param convertView the old view to reuse, if possible. Note: You should check that this view
     *                    is non-null and of an appropriate type before using. If it is not possible to convert
     *                    this view to display the correct data, this method can create a new view.
     * @param parent      the parent that this view will eventually be attached to
     * @return the item view
     */
    View getItem(int position, View convertView, ViewGroup parent);

    /**
     * Gets items count
     *
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     *
     * @param observer the object that gets notified when the data set changes.
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered with this adapter via
     * {@link #registerDataSetObserver}.
     *
     * @param observer the object to unregister.
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
