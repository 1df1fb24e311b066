/*
 * Connects an AIR native-extension call to a payment request. It builds an Order from the
 * ActionScript arguments (amount, then optional server and mark), passes it to the YjPaymentApi
 * singleton with a listener bound to the calling context, and returns at once. The outcome arrives
 * later through PayListener. PayListener turns a cancel or a completion into a JSON string
 * {callbackType, code, data} and dispatches it as a status event on that same context.
 */
package com.sj4399.pay.ane;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.sj4399.pay.YjPaymentApi;
import com.sj4399.pay.model.Order;
import com.sj4399.pay.wigdet.OnYjPayResultListener;

import org.json.JSONException;
import org.json.JSONObject;

public class YJFCharge implements FREFunction {

	private static final String TAG = "YJFCharge";

	@Override
	public FREObject call(FREContext freContext, FREObject[] freObjects) {
		try {
			Order order = new Order();
			// The amount at index 0 is required. If it is missing or is not an int, the exception
			// lands in the catch below, so no charge starts and no event is sent.
			order.setAmount(freObjects[0].getAsInt());
			// ActionScript may pass null at index 1 or 2 to leave server or mark unset on the
			// order.
			if(null != freObjects[1]){
				order.setServer(freObjects[1].getAsInt());
			}
			if(null!=freObjects[2]){
				order.setMark(freObjects[2].getAsString());
			}
			System.out.println("order mark:"+order.getMark());
			YjPaymentApi.getInstance().charge(order,new PayListener(freContext));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Always null: the caller learns the result only from the status events sent by
		// PayListener.
		return null;
	}

	private class PayListener implements OnYjPayResultListener {
		private FREContext context;

		public PayListener(FREContext context) {
			this.context = context;
		}

		@Override
		public void onCancel() {
			JSONObject   jobj= new JSONObject();
			try {
				jobj.put("callbackType",YJFConstants.CB_CHARGE);
				jobj.put("code", YJFConstants.STATUS_CHARGE_CANCEL);
				// org.json removes a key when it is put with a null value, so the cancel event has
				// only callbackType and code.
				jobj.put("data", null);
				Log.e(TAG,"用户取消支付了..." + jobj.toString());
				if(context!=null)
					context.dispatchStatusEventAsync(jobj.toString(), "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
		}

		@Override
		public void onComplete(String contents) {
			JSONObject   jobj= new JSONObject();
			try {
				jobj.put("callbackType", YJFConstants.CB_CHARGE);
				jobj.put("code", YJFConstants.STATUS_CHARGE_COMPLETE);
				// contents must parse as a JSON object. Otherwise the JSONException is caught and
				// nothing is dispatched. Here data is stored as a re-serialized string, not as a
				// nested object.
				JSONObject content = new JSONObject(contents);
				jobj.put("data", content.toString());
				if(context!=null)
					context.dispatchStatusEventAsync(jobj.toString(), "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}
}
