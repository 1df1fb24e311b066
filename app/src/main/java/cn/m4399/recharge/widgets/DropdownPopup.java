/*
 * Shows a list of CardItem names in a focusable popup sized to its content and backed by a
 * SpinnerAdapter. setItems hands the list to the adapter; a tap on a row closes the popup, reports
 * the row position to the registered SpinnerItemListener, then marks that row grey and restores
 * the previously marked row to white.
 */
package cn.m4399.recharge.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.m4399.recharge.utils.common.FtnnRes;

import java.util.List;

public class DropdownPopup extends PopupWindow implements AdapterView.OnItemClickListener {
	private ListView listView;
	private Context mContext;
	private SpinnerAdapter.SpinnerItemListener itemListener;
	private SpinnerAdapter<String> adapter;
	
	public DropdownPopup(Context context) {
		super(context);
		mContext = context;
		initView();
		
	}
	
	public void setItemListener(SpinnerAdapter.SpinnerItemListener listener) {
		itemListener = listener;
	}
	
	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(FtnnRes.RLayout("m4399_rec_spinner_window"), null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// Fully transparent, so only the inflated layout's own drawing shows.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		setBackgroundDrawable(dw);
		
		listView = (ListView) view.findViewById(FtnnRes.RId("card_listview"));

		adapter = new SpinnerAdapter<String>(mContext);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	
	public void setItems(List<CardItem> items, int index) {
		// A null list or an index of -1 leaves the adapter's current items in place.
		if (items != null && index != -1) {
			adapter.setItems(items, index);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The popup is dismissed before the listener runs, so the listener sees it already closed.
		dismiss();
		if (itemListener != null) {
			itemListener.onItemSelected(position);
		}

		// The ListView's tag holds the row view marked last; tapping row 2 and then row 5 whitens
		// row 2's view, stores row 5's view and greys it.
		if ( ((ListView)parent).getTag() != null ){
			((View) ((ListView)parent).getTag()).setBackgroundColor(0xFFFFFFFF);
		}
		((ListView)parent).setTag(view);  
		view.setBackgroundColor(0xFFE0E0E0);
	}


}
