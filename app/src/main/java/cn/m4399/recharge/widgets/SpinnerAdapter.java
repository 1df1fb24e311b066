/*
 * Supplies CardItem names as list rows, one inflated text row per item. setItems replaces the
 * backing list. getItem returns an item's name string, which getView casts back and puts on the
 * row's text view. Recycled rows are reused through a ViewHolder kept in the view's tag.
 */
package cn.m4399.recharge.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.m4399.recharge.utils.common.FtnnRes;

import java.util.ArrayList;
import java.util.List;

/**
 * T is not used; rows always show CardItem names as strings.
 */
public class SpinnerAdapter<T> extends BaseAdapter {
	/**
	 * Caches the row's text view so that recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		public TextView textView;
	}

	public interface SpinnerItemListener {
		public void onItemSelected(int index);
	}

	private List<CardItem> items = new ArrayList<CardItem>();
	private LayoutInflater inflater;

	public SpinnerAdapter(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setItems(List<CardItem> items, int index) {
		// The caller's list is kept by reference, and it must not be null because size() is called
		// right away.
		this.items = items;
		if ((index >= 0 ? index : 0) >= this.items.size()) {
			index = this.items.size() - 1;
		}
	}
	
	

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Throws if position is outside the list; the ListView only asks for positions below
		// getCount.
		CardItem item = items.get(position);
		return item.name;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// No recycled row is available, so a new one is inflated and its holder is attached as the
		// tag that the else branch reads back.
		if (convertView == null) {
			convertView = inflater.inflate(FtnnRes.RLayout("m4399_rec_spinner_item"), null);
			viewHolder = new ViewHolder();
			viewHolder.textView = (TextView) convertView.findViewById(FtnnRes.RId("textView"));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		String text = (String) getItem(position);
		viewHolder.textView.setText(text);
		return convertView;
	}

}
