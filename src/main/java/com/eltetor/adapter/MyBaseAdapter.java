/*
 * Base for paged list adapters: each call to setList appends one page to alObjects, and subclasses
 * draw rows from it and receive their list view through setAbsListView.
 */
package com.eltetor.adapter;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @类说明：分页列表的Adapter基类，数据按页追加到alObjects
 */
public abstract class MyBaseAdapter extends BaseAdapter {
	protected List<Object> alObjects = new ArrayList<Object>();
	protected Context mContext;
	protected AbsListView absListView;

	public abstract void setAbsListView(AbsListView absListView);

	/** 追加一页数据，notifyNow 为 true 时立即刷新 **/
	public void setList(List<Object> alObjects, boolean notifyNow) {
		// Appends rather than replaces, so pages pile up; to start over, a subclass must clear
		// alObjects itself. With notifyNow false the caller refreshes later, for example after
		// adding several pages.
		this.alObjects.addAll(alObjects);
		if (notifyNow) {
			notifyDataSetChanged();
		}
	}
}
