/*
 * Shows a multi-denomination card page: a provider dropdown lists every enabled card channel, and
 * a grid lists the amounts from the current channel's allowMoney. Picking an amount writes it into
 * the order and rebuilds the subject. Picking a provider replaces the order with a fresh copy of
 * the configured order, rebuilds the amount grid and then every view. originalAmount keeps the
 * amount the order arrived with; when a subject is set, smaller amounts are greyed out and any
 * increase is priced in the subject.
 */
package cn.m4399.recharge.activities;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.m4399.recharge.core.HistoryStore;
import cn.m4399.recharge.core.PayStatusCodes;
import cn.m4399.recharge.core.RechargeConfig;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.utils.CardUtils;
import cn.m4399.recharge.widgets.CardItem;
import cn.m4399.recharge.widgets.DropdownPopup;
import cn.m4399.recharge.widgets.SpinnerAdapter;

import java.util.ArrayList;

/**
 * 移动充值卡多面额支付界面
 */
public class MultiCardActivity extends CardActivity implements SpinnerAdapter.SpinnerItemListener {

    private String[] amounts;
    private int originalAmount;
    ArrayList<CardItem> cards;
    TextView cardText;
    LinearLayout providerLayout;
    GridView gridView;
    boolean dropdownShowing;
    DropdownPopup dropdownPopup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        initFromIntent();
        // selectLayoutRes comes from payChannel, so initFromIntent must run first.
        super.setContentView(payChannel.page.selectLayoutRes);
        // initGrid fills amounts before refreshViews, whose refreshSum indexes into that array.
        initGrid();
        refreshViews();
        initDropdown();
        initButtons();
        bindInstruction();
    }

    private void initFromIntent() {
        // cards is built before the default-channel branch reads cards.get(0); with no enabled
        // channel that call throws IndexOutOfBoundsException.
        buildCardList();
        channelId = getIntent().getIntExtra("dId", 169);
        if (channelId == 169) {
            // 次数为0说明是第一次安装接入
            boolean isFirstLaunch = (HistoryStore.getTimes(this) == 0);
            // 默认选择第一个充值方式
            channelId = cards.get(0).typeId;
            if (!isFirstLaunch) {
                // 判断历史记录是否正确
                int history = HistoryStore.getType(this);
                // The scan runs from the end, but any match sets the same value, so the stored
                // type is used if any card has it; otherwise the first card stays.
                for (int i = cards.size(); i > 0; --i) {
                    if (cards.get(i - 1).typeId == history) {
                        channelId = history;
                        break;
                    }
                }
            }
        }
        order = getIntent().getParcelableExtra("order");
        // 设置为默认渠道的订单号
        order.setOrderId(String.valueOf(channelId));
        // Taken once from the intent's order; onItemSelected leaves it unchanged when the provider
        // changes.
        originalAmount = Integer.parseInt(order.getAmount());
        payChannel = RechargeConfig.getChannelById(channelId);
        currency = RechargeConfig.getCurrency();
    }

    private void buildCardList() {
        cards = new ArrayList<CardItem>();
        int cardCount = 0;
        // Unlike the fixed-amount page, channels are kept by their enabled flag rather than by the
        // order amount.
        for (int i = 0; i < PayStatusCodes.rechargeCardIds.length; i++) {
            PayType channel = RechargeConfig
                    .getChannelById(PayStatusCodes.rechargeCardIds[i]);
            // 可用的
            if ((channel != null) && channel.enabled) {
                // Inserting at the running count appends, so enabled channels keep the
                // rechargeCardIds order.
                cards.add(cardCount, new CardItem(channel.typeId, getString(channel.page.titleRes)));
                ++cardCount;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // 是否显示手机充值说明
        boolean showDialog = false;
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

    private void initCardText() {
        cardText = (TextView) findViewById(RId("card_text"));
        cardText.setText(payChannel.page.titleRes);
        // On a channel reporting isShutDown(), the instruction shows as soon as the channel's
        // views are built.
        if (payChannel.isShutDown()) {
            showInstruction(payChannel.name, payChannel.page.shutdown);
        }
    }

    private void refreshSum() {
        // 提交按钮显示金额
        sumText = (TextView) findViewById(RId("sum"));
        // The order amount is replaced by the amounts entry at the index CardUtils.indexOfAmount
        // returns, so the shown sum is always one of the grid amounts.
        int nearestIndex = CardUtils.indexOfAmount(order.getAmount(), amounts);
        // Default amount
        applyAmount(amounts[nearestIndex]);
    }

    private void refreshSubject() {
        int amount = Integer.parseInt(order.getAmount());
        String _sub = RechargeConfig.getOrder().getSubject();
        if (hasSubject()) {
            // Example: originalAmount 10, chosen amount 30 and rate 10 give the configured
            // subject, then "+", then 200 and the currency name; at 10 or less the configured
            // subject is used unchanged.
            if (amount > originalAmount) {
                subject = new StringBuilder().append(_sub).append("+")
                        .append((amount - originalAmount) * currency.getRate())
                        .append(currency.getName()).toString();
            } else {
                subject = _sub;
            }
        } else {
            subject = new StringBuilder().append(amount * currency.getRate()).append(currency.getName()).toString();
        }
        subjectText = (TextView) findViewById(RId("subject"));
        String fmtSubject = String.format(RStringStr("good_subject"), subject);
        subjectText.setText(fmtSubject);
    }

    private void refreshViews() {
        initTitle();
        initUnit();
        refreshSum();
        // The provider row toggles the dropdown on click; refreshViews sets this listener again
        // each time it runs.
        providerLayout = (LinearLayout) findViewById(RId("card_provider"));
        providerLayout.setOnClickListener(providerClickListener);
        initCardText();
        underlineInstruction();
        gameInfoText = (TextView) findViewById(RId("game_info"));
        // 显示账号名
        gameInfoText.setText(order.getUserName());
    }

    private void initGrid() {
        // allowMoney is a comma-separated list, and each entry must parse as an integer for
        // getView and refreshSubject.
        amounts = payChannel.page.allowMoney.split(",");
        if (null != gridView) {
            gridView.removeAllViewsInLayout();
        }
        gridView = (GridView) findViewById(RId("czk_gridview"));
        gridView.setAdapter(new MultiCardAdapter());
    }

    private void applyAmount(String amount) {
        order.setAmount(amount);
        sumText.setText(amount);
        refreshSubject();
    }

    private class MultiCardAdapter extends BaseAdapter {
        private Context mContext;
        private int selectedPos;

        public MultiCardAdapter() {
            this.mContext = MultiCardActivity.this;
            // 根据order中的价格计算选中的当前项
            this.selectedPos = CardUtils.indexOfAmount(order.getAmount(), amounts);
        }

        @Override
        public int getCount() {
            return amounts.length;
        }

        @Override
        public Object getItem(int position) {
            return amounts[position];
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
                // Keeps the button's own text colours for a reused view.
                view.setTag(((Button) view.findViewById(RId("rmd_item"))).getTextColors());
            } else {
                view = convertView;
            }

            final Button item = (Button) view.findViewById(RId("rmd_item"));
            final int amt = Integer.parseInt(amounts[position]);

            // Enabled state and text colours are reset on every bind because a recycled view may
            // still carry the grey, disabled look of another amount.
            item.setEnabled(true);
            item.setTextColor((ColorStateList) view.getTag());
            // 有指定商品时，低于原始金额的面额不可点击
            if (hasSubject()) {
                if (amt < originalAmount) {
                    // 设置为灰色
                    item.setEnabled(false);
                    // 设置文字为灰色
                    item.setTextColor(0xFFAAAAAA);
                }
            }
            item.setText(amounts[position] + unitText.getText());

            // 初始化默认项
            item.setSelected(false);
            // Selection is cleared just above because a recycled view may come from the previously
            // selected position.
            if (position == selectedPos) {
                item.setSelected(true);
            }

            // 定义点击事件
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // selectedPos用于缓存前次选中的项
                    if (selectedPos != position) {
                        // The previous button may not be found; then only the new button is
                        // marked.
                        Button bt = visibleItemButton((GridView) parent, selectedPos);
                        if (bt != null) {
                            bt.setSelected(false);
                        }
                        item.setSelected(true);
                        // applyAmount updates the order, the sum text and the subject before
                        // selectedPos moves to the new position.
                        applyAmount(amounts[position]);
                        // 更改position的参数值
                        selectedPos = position;
                    }
                }
            });

            return view;
        }
    }

    @Override
    public void onGotoPayButtonClicked(View view) {
        if (payChannel.isShutDown()) {
            showInstruction(payChannel.name, payChannel.page.shutdown);
        } else {
            super.onGotoPayButtonClicked(view);
        }
    }

    //<editor-fold desc="Selection">
    View.OnClickListener providerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // dropdownShowing tracks whether the popup is open, so the same row click opens and
            // closes it.
            if (!dropdownShowing) {
                showDropdown(v);
            } else {
                hideDropdown();
            }
        }
    };

    private void initDropdown() {
        dropdownPopup = new DropdownPopup(this);
        dropdownPopup.setItems(cards, 0);
        dropdownPopup.setItemListener(this);
        dropdownShowing = false;
    }

    @Override
    public void onItemSelected(int index) {
        channelId = cards.get(index).typeId;
        payChannel = RechargeConfig.getChannelById(channelId);
        // The order is replaced with a fresh copy from RechargeConfig, so an amount chosen on the
        // previous channel is dropped and refreshSum starts again from the configured amount.
        order = RechargeConfig.getOrder().copy();
        order.setOrderId(String.valueOf(channelId));
        // initGrid must run before refreshViews so refreshSum indexes the new channel's amounts.
        initGrid();
        refreshViews();
        setArrowImage(RDrawable("m4399_spinner_drop_down"));
        dropdownShowing = false;
    }

    private void showDropdown(View v) {
        dropdownPopup.setWidth(v.getWidth());
        dropdownPopup.showAsDropDown(v);
        // The dismiss listener resets the flag and the arrow on any dismissal of the popup,
        // keeping them in step with what is on screen.
        dropdownPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dropdownShowing = false;
                setArrowImage(RDrawable("m4399_spinner_drop_down"));
            }
        });
        dropdownShowing = true;
        setArrowImage(RDrawable("m4399_spinner_drop_up"));
    }

    private void hideDropdown() {
        dropdownPopup.dismiss();
        dropdownShowing = false;
        setArrowImage(RDrawable("m4399_spinner_drop_down"));
    }

    private void setArrowImage(int resId) {
        ImageView arrow = (ImageView) findViewById(RId("card_arrow"));
        arrow.setImageResource(resId);
    }
    //</editor-fold>
}
