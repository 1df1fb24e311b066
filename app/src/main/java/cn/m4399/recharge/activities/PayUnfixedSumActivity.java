/*
 * Lets the user choose a pay amount for a channel with a flexible sum, either by typing it or by
 * tapping a suggestion. Both paths end in applyAmount, which writes the order's amount, the sum
 * view and the subject line. For order id "0" (channel 0) the page also shows a balance, taken
 * from RechargeConfig's cache, from the saved state or from an OrderSubmitter request answered
 * through mHandler, and that balance is checked before paying. Pressing pay checks the amount
 * against the channel's allowed range, then hands the order to the channel's handler or shows its
 * shut-down notice.
 */
package cn.m4399.recharge.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.m4399.recharge.core.RechargeConfig;
import cn.m4399.recharge.pay.OrderSubmitter;
import cn.m4399.recharge.pay.YoubiHandler;
import cn.m4399.recharge.mvcenter.Order;

import java.util.HashMap;

import org.json.JSONObject;

public class PayUnfixedSumActivity extends BaseActivity {

    /**
     * Amount the order arrived with; it is the base for the excess in the subject and, when a
     * subject exists, the floor for enabled suggestions.
     */
    protected int orderAmount;

    EditText  sumInput;        
    GridView  suggestGrid;
    String[]  suggestions;

    /**
     * Parsed from payChannel.page.allowMoney as "min-max" bounds, both inclusive in isAmountValid.
     */
    Double    minAmount, maxAmount;

    /**
     * Amount to fall back to when the input is cleared; it is set at the end of onCreate, from the
     * saved state if there is one.
     */
    private String initialMoney;  // origin money amount
    /**
     * Balance text for channel 0; it stays null until it is loaded from the cache, the saved state
     * or the server reply.
     */
    private String balance;

    private TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String temp = sumInput.getText().toString();
            // An empty field falls back to the starting amount rather than leaving the order
            // without one.
            if (temp.equals("")) {
                applyAmount(initialMoney);
            } else { // Sum of money is not empty
                if (suggestGrid != null) { 
                    highlightSuggestion(temp);
                }
                // Drop the last typed character if the sum is not valid
                if (!isAmountValid(temp, 0, maxAmount)) {
                    // Only the upper bound is checked while typing, so partial values below the
                    // minimum, like "1" on the way to "10", are kept. Example with max 500: typing
                    // "5000" removes the character before the cursor, leaving "500", and the
                    // deletion fires afterTextChanged again with the shorter text.
                    int position = sumInput.getSelectionStart();
                    s.delete(position - 1, position);
                } else {
                    applyAmount(temp);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();

        // readArguments must come first: it sets payChannel, whose page supplies the layout passed
        // to setContentView.
        readArguments();
        super.setContentView(payChannel.page.selectLayoutRes);
        sumInput = (EditText)this.findViewById(RId("input_sum"));
        
        initUnit();
        initSuggestions();
        initViews();
        initButtons();

        // We use balance cached if we got it last time.
        if (RechargeConfig.getYoubiBalance() >= 0.0) {
            // A cached balance is shown only on channel 0; a negative cached value means no
            // balance is known yet.
            if (channelId == 0) {
                balance = String.valueOf(RechargeConfig.getYoubiBalance());
                showBalance(balance);
            }
        } else {
            if (savedInstanceState != null && savedInstanceState.getString("youbi_balance") != null) {
                balance = savedInstanceState.getString("youbi_balance");
                showBalance(balance);
            } else {
                requestBalance();
            }
        }

        if (savedInstanceState != null && savedInstanceState.getString("money") != null) {
            this.initialMoney = savedInstanceState.getString("money");
            // After a restore, the saved amount replaces the order's amount, so the user's choice
            // survives recreation.
            order.setAmount(this.initialMoney);
        } else {
            this.initialMoney = order.getAmount();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The balance is saved only for order id "0", the only case in which requestBalance
        // fetches one.
        if(order.getOrderId().equals("0"))
            outState.putString("youbi_balance", balance);
        outState.putString("money", order.getAmount());
    }
    
    /**
     * Fetch all info needed while prepared to open this activity.
     */
    private void readArguments() {
        channelId = getIntent().getIntExtra("dId", 9999);

        order = getIntent().getParcelableExtra("order");
        // The amount must be an integer string, or parseInt throws.
        orderAmount = Integer.parseInt(order.getAmount());

        payChannel = RechargeConfig.getChannelById(channelId);
        
        // Example: allowMoney "10-500" gives minAmount 10.0 and maxAmount 500.0.
        String[] amountRange = payChannel.page.allowMoney.split("-");
        minAmount = Double.parseDouble(amountRange[0]);
        maxAmount = Double.parseDouble(amountRange[1]);
    }

    // To show the amount paid where putting or choosing the numbers
    private void initSumView () {
        this.sumText = (TextView)this.findViewById(RId("sum"));
        // Shows the order's starting amount and builds the first subject through applyAmount.
        applyAmount(order.getAmount());
    }

    // Product description
    protected void updateSubject() {
        // Example with orderAmount 10, rate 10 and a subject: amount 25 gives the subject plus
        // "+150" and the currency name, while amount 10 or less gives the subject alone. Without a
        // subject, 25 gives "250" plus the name.
        int amount = Integer.parseInt(order.getAmount());
        this.subject = order.getSubject();

        String oldSub = RechargeConfig.getOrder().getSubject();
        String subject = "";
        // If use sets the subject, show it from order, else show the describing
        // for the amount and unit.
        if (hasSubject()) {
            if (amount > orderAmount) {
                this.subject = oldSub + "+" + ((amount - orderAmount) * currency.getRate())  + currency.getName();
            } else {
                this.subject = oldSub;
            }
        } else {
            this.subject =  (amount * currency.getRate())  + currency.getName();;
        }

        // Show the subject order title.
        this.subjectText = (TextView)this.findViewById(RId("subject"));
        subjectText.setText(String.format(RStringStr("good_subject"), this.subject));
    }

    protected void initGameInfo() {
        this.gameInfoText = (TextView)this.findViewById(RId("game_info"));
        gameInfoText.setText(order.getUserName());
    }

    private void initViews() {
        initTitle();
        initSumView();
        initGameInfo();
        
        // For youbi recharge, just ask user to input integer.
        if(order.getOrderId().equals("0")){
            sumInput.setHint(RString("youbi_edittext_hint"));
        } 
        sumInput.addTextChangedListener(amountWatcher);
    }

    private void highlightSuggestion(String amount) {
        // Only the grid's visible children are checked; labels are compared after removing
        // unitName, so a cell reading "50" plus the unit is compared as "50".
        for(int i = 0; i < suggestGrid.getChildCount(); i++){
            View v = suggestGrid.getChildAt(i);
            Button btn = (Button)v.findViewById(RId("rmd_item"));
            if(btn != null){  //防止此处btn为null，出现异常
                String t = btn.getText().toString().replace(this.unitName, "");
                if (amount.equals(t) && !btn.isSelected()) {
                    btn.setSelected(true);
                } else if (btn.isSelected()) {
                    // Deselect suggestions not matching the entered sum
                    btn.setSelected(false);
                }
            }
        }
    }
    
    private void initSuggestions () {
        // handMoney is a comma list such as "10,50,100"; each entry becomes one grid cell.
        suggestions = payChannel.page.handMoney.split(",");
        if (null != suggestGrid) {
            suggestGrid.removeAllViewsInLayout();
        }
        suggestGrid = (GridView)findViewById(RId("rmd_gridview"));
        suggestGrid.setAdapter(new SuggestedSumAdapter());
    }

    private class SuggestedSumAdapter extends BaseAdapter {
        private Context mContext = PayUnfixedSumActivity.this;

        @Override
        public int getCount() {
            return suggestions.length;
        }

        @Override
        public Object getItem(int position) {
            return suggestions[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int i, View view, final ViewGroup parent) {
            View v = view;

            if (v == null) {
                LayoutInflater li = LayoutInflater.from(mContext);
                v = li.inflate(RLayout("m4399_rec_item_rmd"), null);
            }

            // show suggested price and its unit
            final Button itemButton = (Button)v.findViewById(RId("rmd_item"));
            // Order id "0" shows bare numbers; other orders append the unit, which
            // highlightSuggestion strips again.
            if (order.getOrderId().equals("0")) {
                itemButton.setText(suggestions[i]);
            } else {
                itemButton.setText(suggestions[i] + unitName);
            }

            // Disable that button which stands for value less than the
            // order's price.
            int currentValue = Integer.parseInt(suggestions[i]);
            // Example: with a subject and orderAmount 30, a "10" cell is disabled and greyed,
            // while without a subject every cell stays enabled. Each entry must parse as an
            // integer.
            if (hasSubject() && currentValue < orderAmount) {
                itemButton.setEnabled(false);
                itemButton.setTextColor(0xFFAAAAAA);
            }

            // Set background for text about which you choose to pay.
            if (order.getAmount().equals(suggestions[i])) {
                itemButton.setSelected(true);
            }

            // set selector
            itemButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears every visible cell, counting down, before marking the tapped one, so
                    // at most one visible cell stays selected.
                    for (int i = parent.getChildCount(); i > 0; i--) {
                        View childView = parent.getChildAt(i - 1);
                        Button btn = (Button) childView.findViewById(RId("rmd_item"));
                        if (btn != null) {
                            btn.setSelected(false);
                        }
                    }
                    itemButton.setSelected(true);
                    selectSuggestion(i);
                }
            });
            return v;
        }
    }

    // Request the latest youbi balance from server while user opens Youbi pay window.
    private void requestBalance() {
        // Only order id "0" has a balance to fetch.
        if(!order.getOrderId().equals("0"))
            return;

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", order.getUserId());
        map.put("token", order.getToken());
        map.put("game_union", order.getGameUnion());

        // mHandler receives the reply, and its case 106 reads the balance from it.
        new OrderSubmitter("http://m.paysite.example/pay/sdk_pay_notify.php?ac=amount", map, this, mHandler).start();
    }
    
    // Display your current youbi balance.
    private void showBalance(String balance){
        // prompt user while balance is 0
        if(balance.equals("0")) {
            Toast.makeText(this, RStringStr("balance_none"), Toast.LENGTH_SHORT).show();
        }

        // The balance view is optional.
        TextView textView = (TextView)findViewById(RId("balance_num"));
        if (textView != null) {
            textView.setText(String.format(RStringStr("youbi_balance"), balance));
        }
    }
    
    /**
     * The handler is built on the thread that creates the activity, so handleMessage runs there
     * and may update views.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 106: {
                    JSONObject json = (JSONObject)msg.obj;
                    // optString returns an empty string when u_avallable_amount is absent, and a
                    // null JSON object counts as a zero balance.
                    if (json != null) 
                        balance = json.optString("u_avallable_amount");
                    else {
                        Toast.makeText(PayUnfixedSumActivity.this, RStringStr("balance_none"),
                                Toast.LENGTH_SHORT).show();
                        balance = "0";
                    }
                    
                    showBalance(balance);
                    break;
                }
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run too, which does nothing by
            // default.
            return false;
        }
    });

    public void selectSuggestion(int position) {
        // The watcher is detached while the input is cleared, so clearing the typed text does not
        // run its empty-input branch.
        sumInput.removeTextChangedListener(amountWatcher);
        sumInput.setText("");
        sumInput.clearFocus();
        sumInput.addTextChangedListener(amountWatcher);
        applyAmount(suggestions[position]);
    }

    @Override
    public void onGotoPayButtonClicked (View v) {
        // The subject is copied before any check, so it changes even when the amount is rejected.
        order.setSubject(this.subject);

        if (!this.payChannel.isShutDown()) {
            // isAmountValid shows its own toast on rejection, so returning is enough.
            if (!this.isAmountValid(order.getAmount(), minAmount, maxAmount)) {
                return;
            }
            this.payChannel.createHandler(this);
            // Youbi channel checks the balance first.
            if (channelId == 0) {
                String amount = order.getAmount();
                // checkYoubiSufficient decides from the balance text and the amount string; pay
                // runs only when it returns true.
                if (YoubiHandler.checkYoubiSufficient(this, balance, amount)) {
                    this.payChannel.handler.pay(order);
                }
            }
            // Submit order to pay.
            else {
                this.payChannel.handler.pay(order);
            }
        } else {

            // These 2 channels submit the order directly instead of showing the instruction.
            if (channelId == 71 || channelId == 77) {
                if (!this.isAmountValid(order.getAmount(), minAmount, maxAmount)) {
                    return;
                }
                this.payChannel.createHandler(this);
                this.payChannel.handler.pay(order);

            } else {
                 showInstruction(payChannel.name, payChannel.page.shutdown);
            }
        }
    }

    // Set the amount getting from the suggestions gridview or number editText.
    private void applyAmount(final String amount) {
        // The order is set first, then the sum, then the subject, because updateSubject reads the
        // amount back from the order.
        order.setAmount(amount);

        // Set amount in textView.
        sumText.setText(amount);
        updateSubject();
    }

    // amount is valid while in the right range.
    public boolean isAmountValid(String amount, double min, double max) {
        // A leading '0' rejects values like "0" or "05" before parsing.
        if(amount.charAt(0) == '0') {
            Toast.makeText(this, RStringStr("illegal_amount"), Toast.LENGTH_SHORT).show();
            return false;
        }

        double val = Double.parseDouble(amount);
        // Example with allowMoney "10-500": "8" and "600" show the money_out_of_range toast with
        // allowMoney filled in, while "10" and "500" pass.
        if (val < min || val > max) {
            Toast toast = Toast.makeText(this, String.format(RStringStr("money_out_of_range"), payChannel.page.allowMoney),
                    Toast.LENGTH_SHORT);
            toast.show();
            return false;
        }
        return true;
    }
}
