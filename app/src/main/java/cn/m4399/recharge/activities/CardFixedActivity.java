/*
 * Builds the fixed-denomination card page: it reads the target channel and order from the intent,
 * fills a grid with selectable card channels and shows the order amount, subject and account. When
 * the intent carries the default channel value 169, the cards are filtered by the order amount.
 * The starting channel is then the type stored in HistoryStore if it is among the cards, otherwise
 * the first card. Clicking a grid button switches channelId, payChannel and the order id together,
 * and the pay button either shows the shutdown instruction or hands off to CardActivity.
 */
package cn.m4399.recharge.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.m4399.recharge.core.HistoryStore;
import cn.m4399.recharge.core.PayStatusCodes;
import cn.m4399.recharge.core.RechargeConfig;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.utils.CardUtils;
import cn.m4399.recharge.widgets.CardItem;

import java.util.ArrayList;

/**
 * 固定面额充值卡充值界面
 */
public class CardFixedActivity extends CardActivity {

    /**
     * Channels offered in the grid. Order follows PayStatusCodes.rechargeCardIds, and only channels
     * accepting the order amount are kept when no channel was passed in.
     */
    ArrayList<CardItem> cards;
    GridView gridView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        initFromIntent();
        // The layout resource comes from payChannel, so initFromIntent must run first, and the
        // findViewById calls below only work after this call.
        super.setContentView(payChannel.page.submitLayoutRes);
        serialInput = (EditText) findViewById(RId("serial"));
        passwdInput = (EditText) findViewById(RId("passwd"));
        initGrid();
        initViews();
        initButtons();
        bindInstruction();
    }

    /**
     * Sets channelId, order, cards, payChannel and currency; every later step in onCreate reads
     * some of them.
     */
    private void initFromIntent() {
        // An absent dId extra falls back to 169, which takes the history-based selection below.
        channelId = getIntent().getIntExtra("dId", 169);
        order = getIntent().getParcelableExtra("order");

        cards = new ArrayList<CardItem>();
        if (channelId == 169) {
            // 查找可用渠道中第一个充值渠道
            boolean isHistoryAvailable = false;
            // The stored type is only used if it appears somewhere in PayStatusCodes.rechargeCardIds.
            // Its channel must also accept the order amount, so that it is one of the cards.
            int history = HistoryStore.getType(this);
            int cardCount = 0;
            for (int i = 0; i < PayStatusCodes.rechargeCardIds.length; i++) {
                PayType channel = RechargeConfig.getChannelById(PayStatusCodes.rechargeCardIds[i]);
                // A channel joins the list only when it is configured and
                // CardUtils.matchesAllowedAmount accepts the order amount against its allowMoney
                // list.
                if ((channel != null) && CardUtils.matchesAllowedAmount(order.getAmount(), channel.page.allowMoney)) { //可用
                    //历史充值方式可用
                    if (isHistoryAvailable || history == PayStatusCodes.rechargeCardIds[i]) {
                        isHistoryAvailable = true;
                    }
                    // Inserting at the running count cardCount is the same as appending, so cards
                    // keep the rechargeCardIds order.
                    cards.add(cardCount, new CardItem(channel.typeId, getString(channel.page.titleRes)));
                    ++cardCount;
                }
            }

            //查看默认值设置
            if (HistoryStore.getTimes(this) == 0 || !isHistoryAvailable) {
                // Example: usable cards for ids A then B, stored type B and a non-zero use count
                // give B; a zero count, or a stored type not among the cards, gives A. cards must
                // be non-empty here, or get(0) throws IndexOutOfBoundsException.
                channelId = cards.get(0).typeId;
            } else {
                channelId = history;
            }
            // The order id field carries the chosen channel id as a decimal string, as the grid
            // click handler also sets it.
            order.setOrderId(String.valueOf(channelId));
        } else {
            // 不是默认，按参数传递而来
            cards.add(new CardItem(channelId,
                    getString(RechargeConfig.getChannelById(channelId).page.titleRes)));
        }

        // payChannel is looked up again from the final channelId in both branches.
        payChannel = RechargeConfig.getChannelById(channelId);
        currency = RechargeConfig.getCurrency();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // 是否显示手机充值说明
        boolean showDialog = false;
        // Only whether the instruction dialog is showing is saved; onRestoreInstanceState reopens
        // the dialog from this flag.
        if (instructionDialog != null && instructionDialog.isShowing()) {
            showDialog = true;
        }
        outState.putBoolean("showDialog", showDialog);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        boolean showDialog = savedInstanceState.getBoolean("showDialog");
        if (showDialog) {
            showInstructionDialog();
        }
    }

    private void initSumView() {
        sumText = (TextView) findViewById(RId("sum"));
        applyAmount(order.getAmount());
    }

    private void refreshSubject() {
        // The order amount must be a whole-number string, otherwise parseInt throws
        // NumberFormatException.
        int amount = Integer.parseInt(order.getAmount());
        String _sub = RechargeConfig.getOrder().getSubject();
        if (hasSubject()) {
            subject = _sub;
        } else {
            // Without a configured subject, the text is the amount times the currency rate
            // followed by the currency name; amount 10 and rate 10 give the value 100 followed by
            // the name.
            subject = new StringBuilder().append(amount * currency.getRate()).append(currency.getName()).toString();
        }

        subjectText = (TextView) findViewById(RId("subject"));
        String fmtSubject = String.format(RStringStr("good_subject"), subject);
        subjectText.setText(fmtSubject);
    }

    private void initViews() {
        initTitle();
        initUnit();
        initSumView();
        underlineInstruction();
        gameInfoText = (TextView) findViewById(RId("game_info"));
        gameInfoText.setText(String.format(RStringStr("sdk_account"),
                order.getUserName()));
    }

    private void initGrid() {
        // For channel 222 or 72 as the only card, no adapter is set and gridView is left as it
        // was.
        if ((channelId == 222 || channelId == 72) && cards.size() == 1) {
            return;
        }
        // Clears existing child views before a new adapter replaces the old one.
        if (null != gridView) {
            gridView.removeAllViewsInLayout();
        }
        gridView = (GridView) findViewById(RId("czk_det_gridview"));
        gridView.setAdapter(new CardFixedAdapter());
    }

    /**
     * The amount is written into the order first because refreshSubject parses it back from the
     * order.
     */
    private void applyAmount(String amount) {
        order.setAmount(amount);
        sumText.setText(amount);
        refreshSubject();
    }

    private class CardFixedAdapter extends BaseAdapter {
        private Context mContext;
        private int selectedPos;

        /**
         * selectedPos ends at the last card whose typeId equals channelId, or stays 0 if none
         * matches.
         */
        public CardFixedAdapter() {
            this.mContext = CardFixedActivity.this;

            // 初始化选中默认项
            for (int i = 0; i < cards.size(); ++i) {
                if (cards.get(i).typeId == channelId) {
                    selectedPos = i;
                }
            }
        }

        @Override
        public int getCount() {
            return cards.size();
        }

        @Override
        public Object getItem(int position) {
            return cards.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            View view;
            if (convertView == null) {
                view = LayoutInflater.from(mContext).inflate(RLayout("m4399_rec_item_rmd"), null);
            } else {
                view = convertView;
            }

            final Button item = (Button) view.findViewById(RId("rmd_item"));
            // The label comes from the channel's titleRes, looked up by the card's typeId.
            item.setText(RechargeConfig.getChannelById(cards.get(position).typeId).page.titleRes);

            //初始化默认项
            if (position == selectedPos) {
                item.setSelected(true);
            }

            // 定义点击事件
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //selectedPos用于缓存前次选中的项
                    if (selectedPos != position) {
                        // The previously selected button is found through
                        // parent.getChildAt(selectedPos), that is, by its child index in the grid.
                        Button bt = (Button) parent.getChildAt(selectedPos).findViewById(RId("rmd_item"));
                        if (bt != null) {
                            bt.setSelected(false);
                        }
                        // 更新渠道
                        channelId = cards.get(position).typeId;
                        payChannel = RechargeConfig.getChannelById(channelId);
                        // channelId, payChannel and the order id change together so the pay step
                        // and the instruction refer to the same channel.
                        order.setOrderId(String.valueOf(channelId));
                        underlineInstruction();

                        item.setSelected(true);
                        selectedPos = position;
                    }
                }
            });

            return view;
        }
    }

    @Override
    public void onGotoPayButtonClicked(View view) {
        // A channel reporting isShutDown() shows its instruction instead of entering the parent's
        // pay flow.
        if (payChannel.isShutDown()) {
            showInstruction(payChannel.name, payChannel.page.shutdown);
        } else {
            super.onGotoPayButtonClicked(view);
        }
    }
}
