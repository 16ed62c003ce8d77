/*
 * Drives a bottom-sheet payment picker: a caller binds a subscription or one-time package with
 * bindPrices, can reveal the Google row with showGooglePrice, then opens the sheet with
 * showPayChannels. Row clicks record a numeric channel in selectedChannel and swap check icons so
 * one row appears chosen; the buy button forwards that channel with the bound subscription flag
 * and beans to the listener. The Google row skips the buy button and calls onGooglePay at once,
 * and the Visa row, hidden at setup, calls onVisaPay. The dialog, its views and the selection
 * state are shared by every click handler.
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.ProductDetails;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.solreto.note.R;
import com.solreto.note.recordPen.model.SetmealMembershipBean;
import com.solreto.note.recordPen.model.SetmealPackagesBean;

import java.util.List;

import app.dialog2.ConfirmDialog;
import app.util.ToastUtil;

public class PayChannelDialog2 {

    public interface PayChannelListener {
        void onPayConfirm(boolean isSubscription, int selectedChannel,
                          SetmealMembershipBean membershipBean,
                          SetmealPackagesBean packagesBean);

        void onGooglePay(boolean isSubscription, int selectedChannel,
                         SetmealMembershipBean membershipBean,
                         SetmealPackagesBean packagesBean);

        void onVisaPay();
    }

    private BottomSheetDialog dialog;
    private Context context;

    private TextView tvPrice, tvGoogle, tvUnit;
    private ImageView ivAlipayCheck, ivWechaCheck, ivCard, ivCardCheck, ivHelp;
    private View googleLayout, googleLine;
    private TextView wechatMoney, wechatUnit, wechatSymbol;
    private TextView aliMoney, aliUnit, aliSymbol;
    private TextView cardText, cardUnit, cardSymbol, cardMoney;
    private View cardLayout, cardLine;

    private ImageView ivGoogleCheck;
    private TextView tvGoogleMoney, tvGoogleUnit;

    // 默认不购买任何方式的商品
    private int selectedChannel = -1;
    /**
     * Clickable rows for Alipay, WeChat and Visa, plus the buy button whose handler checks
     * selectedChannel before reporting.
     */
    private View llAlipay, llWechat, llVisa, rlbBuy;
    private PayChannelListener listener;
    /**
     * Set by bindPrices and read by the Google and buy handlers; both beans stay null until
     * bindPrices runs, so those handlers pass nulls if tapped before it.
     */
    private boolean isSubscription = false;
    private SetmealMembershipBean membershipBean;
    private SetmealPackagesBean packagesBean;

    /**
     * initDialog must run before initView, because every view lookup in initView searches the
     * content layout that initDialog installs.
     */
    public PayChannelDialog2(Context context, PayChannelListener listener) {
        this.context = context;
        this.listener = listener;
        initDialog();
        initView();
    }

    private void initDialog() {
        dialog = new BottomSheetDialog(context, R.style.SheetDialog);
        dialog.setContentView(R.layout.dialog_pay_channel_choose);
        // Making both the sheet container and the window background transparent leaves only the
        // content layout's own background visible.
        FrameLayout bottomSheet = dialog.getDelegate().findViewById(com.google.android.material.R.id.design_bottom_sheet);
        // 设置背景色为透明
        bottomSheet.setBackgroundResource(android.R.color.transparent);

        // 设置窗口背景为透明
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    private void initView() {
        tvPrice = dialog.findViewById(R.id.tv_pay_price);
        tvUnit = dialog.findViewById(R.id.tvUnit);
        llAlipay = dialog.findViewById(R.id.layout_pay_alipay);
        ivAlipayCheck = dialog.findViewById(R.id.iv_alipay_check);
        llWechat = dialog.findViewById(R.id.layout_pay_wechat);
        ivWechaCheck = dialog.findViewById(R.id.iv_wechat_pay_check);
        llVisa = dialog.findViewById(R.id.layout_pay_visa);
        rlbBuy = dialog.findViewById(R.id.btn_commit);
        cardLayout = dialog.findViewById(R.id.layout_pay_card);
        // check icon for card support
        ivCardCheck = dialog.findViewById(R.id.iv_card_pay_check);
        // Visa item is hidden
        llVisa.setVisibility(View.GONE);
        // Google layout and check
        googleLayout = dialog.findViewById(R.id.layout_pay_google);
        ivGoogleCheck = dialog.findViewById(R.id.iv_Google_check);
        tvGoogleMoney = dialog.findViewById(R.id.tvGoogleMoney);
        tvGoogleUnit = dialog.findViewById(R.id.tvGoogleUnit);
        googleLine = dialog.findViewById(R.id.googleLine);
        cardLayout = dialog.findViewById(R.id.layout_pay_card);
        cardLine = dialog.findViewById(R.id.cardLine);
        ivCard = dialog.findViewById(R.id.ivCard);
        cardText = dialog.findViewById(R.id.tvCard);
        aliUnit = dialog.findViewById(R.id.tvAliUnit);
        aliSymbol = dialog.findViewById(R.id.tvAliSymbol);
        aliMoney = dialog.findViewById(R.id.tvAliMoney);
        wechatUnit = dialog.findViewById(R.id.tvWechatUnit);
        wechatSymbol = dialog.findViewById(R.id.tvWechatSymbol);
        wechatMoney = dialog.findViewById(R.id.tvWechatMoney);
        cardUnit = dialog.findViewById(R.id.tvCardUnit);
        cardSymbol = dialog.findViewById(R.id.tvCardSymbol);
        cardMoney = dialog.findViewById(R.id.tvCardMoney);
        ivHelp = dialog.findViewById(R.id.ivPayHelp);
        tvGoogle = dialog.findViewById(R.id.tvGoogle);

        dialog.findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());
        // Channel codes: 1 Alipay, 2 WeChat, 3 Visa, 4 Google, 5 card. Each selectable row turns
        // its own check icon on and the other three off, so exactly one of the four shows as
        // chosen after a tap.
        llAlipay.setOnClickListener(v -> {
            ivAlipayCheck.setImageResource(R.mipmap.transfer_choose_lang_checkbox_bg_on);
            ivWechaCheck.setImageResource(R.mipmap.transfer_choose_lang_checkbox_bg_off);
            ivCardCheck.setImageResource(R.mipmap.transfer_choose_lang_checkbox_bg_off);
            ivGoogleCheck.setImageResource(R.mipmap.transfer_choose_lang_checkbox_bg_off);
            selectedChannel = 1;
        });
        llWechat.setOnClickListener(v -> {
            ivAlipayCheck.setImageResource(R.mipmap.transfer_choose_lang_checkbox_bg_off);
            ivWechaCheck.setImageResource(R.mipmap.transfer_choose_lang_checkbox_bg_on);
            ivCardCheck.setImageResource(R.mipmap.transfer_choose_lang_checkbox_bg_off);
            ivGoogleCheck.setImageResource(R.mipmap.transfer_choose_lang_checkbox_bg_off);
            selectedChannel = 2;
        });
        // The Visa row is set to GONE above, so this runs only if it is shown again; it records 3
        // and calls onVisaPay without touching the check icons or closing the sheet.
        llVisa.setOnClickListener(v -> {
            selectedChannel = 3;
            listener.onVisaPay();
        });
        // Google layout click
        googleLayout.setOnClickListener(v -> {
            // Unlike the other rows, this reports straight away through onGooglePay with the
            // currently bound data; selectedChannel stays 4, so a later buy press also forwards 4
            // to onPayConfirm.
            selectedChannel = 4;
            ivAlipayCheck.setImageResource(R.mipmap.transfer_choose_lang_checkbox_bg_off);
            ivWechaCheck.setImageResource(R.mipmap.transfer_choose_lang_checkbox_bg_off);
            ivCardCheck.setImageResource(R.mipmap.transfer_choose_lang_checkbox_bg_off);
            ivGoogleCheck.setImageResource(R.mipmap.transfer_choose_lang_checkbox_bg_on);
            listener.onGooglePay(isSubscription, selectedChannel, membershipBean, packagesBean);
        });
        cardLayout.setOnClickListener(v -> {
            ivAlipayCheck.setImageResource(R.mipmap.transfer_choose_lang_checkbox_bg_off);
            ivWechaCheck.setImageResource(R.mipmap.transfer_choose_lang_checkbox_bg_off);
            ivCardCheck.setImageResource(R.mipmap.transfer_choose_lang_checkbox_bg_on);
            ivGoogleCheck.setImageResource(R.mipmap.transfer_choose_lang_checkbox_bg_off);
            selectedChannel = 5;
        });
        rlbBuy.setOnClickListener(v -> {
            // With no row tapped the value is still -1, so a toast asks for a method and the sheet
            // stays open.
            if (selectedChannel == -1) {
                ToastUtil.getInstance().show(context, context.getString(R.string.text_please_select_payment_method));
                return;
            }
            // The listener gets the channel and bound data before the sheet closes; for example,
            // after tapping WeChat it receives channel 2.
            listener.onPayConfirm(isSubscription, selectedChannel, membershipBean, packagesBean);
            dialog.dismiss();
        });
        ivHelp.setOnClickListener(v -> showPayDescDialog());
        afterBindLayout();
        // 默认隐藏 Google 支付入口; showGooglePrice shows it once Google Play has the product.

        setGoogleVisible(false);
    }

    private void afterBindLayout() {

    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }

    /**
     * 绑定价格和商品数据（不用Google，直接展示价格）
     */
    public void bindPrices(boolean isSubscription, SetmealMembershipBean membershipBean, SetmealPackagesBean packagesBean) {
        // Stores the data that the buy and Google handlers forward, then fills every price text.
        // Only the bean matching isSubscription is read, so the other may be null; calling this
        // again replaces all stored values and texts.
        this.membershipBean = membershipBean;
        this.packagesBean = packagesBean;
        this.isSubscription = isSubscription;
        // 1. 针对支付宝、微信渠道固定币种和符号
        aliUnit.setText("CNY");
        aliSymbol.setText("¥");
        wechatUnit.setText("CNY");
        wechatSymbol.setText("¥");
        // 2. 信用卡渠道固定为 HKD/HK$
        cardUnit.setText("HKD");
        cardSymbol.setText("HK$");
        // 3. 展示主行币种及金额
        if (isSubscription) {
            // The main line and the card row both show the bean's discount price, the card row
            // under the fixed HK$ label, while Alipay and WeChat show the separate CNY price.
            // Appending an empty string turns each getter result into its display text.
            tvUnit.setText(membershipBean.getSymbol() + "");
            tvPrice.setText(membershipBean.getDiscountPrice() + "");
            aliMoney.setText(membershipBean.getCnyDiscountPrice() + "");
            wechatMoney.setText(membershipBean.getCnyDiscountPrice() + "");
            cardMoney.setText(membershipBean.getDiscountPrice() + "");
            // google支付方式价格text，根据购买方式调整
            tvGoogle.setText(context.getString(R.string.text_google_subscriptions_purchase));
        } else {
            tvUnit.setText(packagesBean.getSymbol() + "");
            tvPrice.setText(packagesBean.getDiscountPrice() + "");
            aliMoney.setText(packagesBean.getCnyDiscountPrice() + "");
            wechatMoney.setText(packagesBean.getCnyDiscountPrice() + "");
            cardMoney.setText(packagesBean.getDiscountPrice() + "");
            tvGoogle.setText(context.getString(R.string.text_google_in_app_purchase));
        }
    }

    /**
     * 显示Bottomsheet
     */
    public void showPayChannels() {
        // The sheet is shown first, then its container is set to wrap its content and forced to
        // the expanded state, so it opens at full content height instead of a partial peek.
        dialog.show();
        FrameLayout bottomSheetContainer = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        ViewGroup.LayoutParams params = bottomSheetContainer.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        bottomSheetContainer.setLayoutParams(params);
        BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheetContainer);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * 设置Google支付入口是否可见，初始不显示
     */
    public void setGoogleVisible(boolean visible) {
        // The Google row and its divider always change visibility together; GONE removes both from
        // the layout rather than leaving blank space.
        if (visible) {
            googleLayout.setVisibility(View.VISIBLE);
            googleLine.setVisibility(View.VISIBLE);
        } else {
            googleLayout.setVisibility(View.GONE);
            googleLine.setVisibility(View.GONE);
        }
    }
    /**
     * 支付帮助说明弹窗
     */
    private void showPayDescDialog() {
        // The title text is set but then hidden, so only the help message and an OK button that
        // just closes this dialog are shown.
        ConfirmDialog confirmdialog = new ConfirmDialog(context);
        confirmdialog.getTitleView().setText(R.string.text_pay_desc_title);
        confirmdialog.getMessageView().setText(R.string.text_pay_desc);
        confirmdialog.getTitleView().setVisibility(View.GONE);
        confirmdialog.getConfirmButton().setText(R.string.text_record_info_ok);
        confirmdialog.getConfirmButton().setOnClickListener(v -> confirmdialog.dismiss());
        confirmdialog.show();
    }
    public void showGooglePrice(boolean isSubscription, ProductDetails googlePprice) {
        // Both Google texts are cleared first, so when no matching offer details exist the row
        // shows empty rather than an earlier product's price; the row is made visible either way.
        tvGoogleUnit.setText("");
        tvGoogleMoney.setText("");
        setGoogleVisible(true);
        if (isSubscription) {
            showSubscriptionPrice(googlePprice);
        } else {
            // One-time products put the currency code in the unit view and the formatted price in
            // the money view; a null offer leaves both cleared.
            ProductDetails.OneTimePurchaseOfferDetails offerDetails = googlePprice.getOneTimePurchaseOfferDetails();
            if (offerDetails != null) {
                String price = offerDetails.getFormattedPrice();      // "¥12.00"
                String currency = offerDetails.getPriceCurrencyCode(); // "CNY"
                tvGoogleUnit.setText(currency);
                tvGoogleMoney.setText(price);
            }
        }

    }

    /**
     * Only the first subscription offer is read. Each pricing phase overwrites tvGoogleUnit, so
     * the last phase's formatted price remains; for phases "¥0.00" then "¥12.00" the view ends
     * with "¥12.00". tvGoogleMoney stays empty on this path, and null or empty offers leave both
     * texts blank.
     */
    private void showSubscriptionPrice(ProductDetails googlePprice) {
        String productName = googlePprice.getTitle();      // 商品名称
        String productDescription = googlePprice.getDescription(); // 商品描述

        // 订阅的 offer 列表，只取第一个 offer 的价格阶段
        List<ProductDetails.SubscriptionOfferDetails> offers = googlePprice.getSubscriptionOfferDetails();
        if (offers != null && !offers.isEmpty()) {
            ProductDetails.PricingPhases pricingPhases = offers.get(0).getPricingPhases();
            List<ProductDetails.PricingPhase> phases = pricingPhases.getPricingPhaseList();

            for (ProductDetails.PricingPhase phase : phases) {
                String price = phase.getFormattedPrice();   // 显示文本，例如 "¥12.00"

                String billingPeriod = phase.getBillingPeriod(); // 计费周期
                String recurrenceMode = phase.getRecurrenceMode() + "";

                tvGoogleUnit.setText("" + price);
            }
        }
    }
}
