/*
 * Shows an inflated icon view in a popup sized from the screen, passing clicks on the icon to the
 * listener given at construction.
 */
package cn.m4399.recharge.widgets;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import cn.m4399.recharge.utils.common.FtnnRes;

public class FloatingPopup extends PopupWindow implements View.OnClickListener{
	private Context mContext;
	private View iconView;
	private View.OnClickListener clickListener;
	
	public FloatingPopup(Context context, View.OnClickListener listener) {
		super(context);
		mContext = context;
		clickListener = listener;
		initView();
		
	}
	
	@Override
	public void onClick(View v) {
	}
	
	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		iconView = inflater.inflate(FtnnRes.RLayout("m4399_rec_ali_pop_icon"), null);
		iconView.setOnClickListener(clickListener);
		
		setContentView(iconView);
		
		// Size is fixed once from the display using integer division: on a 1080x1920 screen the
		// popup is 180 by 240 pixels.
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		int w = dm.widthPixels;
		int h = dm.heightPixels;
		
		setWidth(w/6);
		setHeight(h/8);
	}

}
