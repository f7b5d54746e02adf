/*
 * Callback contract for a swipeable list. It reports rows opening and closing with their
 * direction, clicks on front and back views, dismissals, movement, multi-choice changes and
 * reaching either end of the list.
 */
package com.welritra.quhao.view.swipelistview;

public interface SwipeListViewListener {
	public void onOpened(int position, boolean toRight);

	public void onClosed(int position, boolean fromRight);

	public void onStartOpen(int position, int action, boolean right);

	public void onStartClose(int position, boolean right);

	public void onClickFrontView(int position);

	public void onClickBackView(int position);

	public void onDismiss(int[] reverseSortedPositions);

	public void onListChanged();

	public void onMove(int position, float x);

	public void onChoiceChanged(int position, boolean selected);

	public void onChoiceStarted();

	public void onChoiceEnded();

	public void onFirstListItem();

	public void onLastListItem();

	/**
	 * The only member that returns a value; it lets the listener choose a swipe mode for the given
	 * row.
	 */
	int onChangeSwipeMode(int position);
}
