/*
 * Base adapter that keeps a list of items and tells its view whenever the list changes through
 * these methods. Subclasses write only getView and can inflate rows with createListItemView. The
 * list is kept as given, not copied, so changes made through getList show only after
 * notifyDataSetChanged.
 */
package com.michael.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a list of T; subclasses build the rows in getView.
 */
public abstract class GenericAdapter<T> extends BaseAdapter {

	protected Context mContext;
	private List<T> mList;

	public GenericAdapter(Context context, List<T> list) {
		mContext = context;
		// A null list becomes empty, so getCount is 0 instead of throwing.
		mList = list == null ? new ArrayList<T>() : list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they shift when items are added or removed.
		return position;
	}

	public List<T> getList() {
		return mList;
	}

	public void setData(List<T> list) {
		mList = list == null ? new ArrayList<T>() : list;
		notifyDataSetChanged();
	}

	public void addList(List<T> list) {
		mList.addAll(list);
		notifyDataSetChanged();
	}

	public void add(T item) {
		mList.add(item);
		notifyDataSetChanged();
	}

	public void remove(T item) {
		mList.remove(item);
		notifyDataSetChanged();
	}

	public void removeAt(int position) {
		// Removes by index, while remove removes the first equal item.
		mList.remove(position);
		notifyDataSetChanged();
	}

	protected View createListItemView(int layout, ViewGroup parent) {
		// The parent gives the row its layout params, and false leaves attaching to the list.
		return LayoutInflater.from(mContext).inflate(layout, parent, false);
	}

	/** The row now shown at position of listView, or null when it is off screen. */
	public View getChildView(ListView listView, int position) {
		// Positions are counted from the first visible row; for example, with row 10 first,
		// position 12 is child 2, and getChildAt returns null outside the visible range.
		return listView.getChildAt(position - listView.getFirstVisiblePosition());
	}
}
