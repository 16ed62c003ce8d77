/*
 * Shows a bottom sheet where the user picks a payment channel for a recharge package and confirms
 * it through a PayChannelListener. The constructor builds and wires the sheet via initDialog and
 * initViews. The owner then calls bindPackage to fill prices, setGooglePrice once Google Play
 * product details are known, and show to display it. Tapping a row stores a channel code in
 * selectedChannel and switches the check icons. The commit button hands that code and the bound
 * package to onConfirmPay, while the Google and stripe rows also call the listener at tap time.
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
import com.solreto.note.recordPen.model.RechargePackageV2Mode;

import app.dialog2.ConfirmDialog;
import app.util.ToastUtil;

public class PayChannelDialog {
    public Context context;
    public BottomSheetDialog dialog;
    public PayChannelListener listener;
    public TextView unitText;
    public TextView priceText;
    public View alipayLayout;
    public ImageView alipayCheck;
    public View wechatLayout;
    public ImageView wechatCheck;
    public View stripeLayout;
    public View commitButton;
    /**
     * Set by bindPackage and passed unchanged to onConfirmPay. It stays null until bindPackage
     * runs.
     */
    public RechargePackageV2Mode.RechargePackage rechargePackage;
    public TextView googleMoneyText;
    public TextView googleUnitText;
    public View googleLayout;
    public ImageView googleCheck;
    /**
     * Holds the code written by the last tapped row: alipay 1, wechat 2, stripe 3, Google 4, card
     * 5. The value -1 means nothing has been picked yet and blocks commit.
     */
    public int selectedChannel = -1;

    public TextView alipayUnitText;
    public TextView alipaySymbolText;
    public TextView alipayMoneyText;

    public TextView wechatUnitText;
    public TextView wechatSymbolText;
    public TextView wechatMoneyText;

    public TextView cardUnitText;
    public TextView cardSymbolText;
    public TextView cardMoneyText;
    public View cardLayout;
    public ImageView cardCheck;
    public ImageView cardIcon;
    public TextView cardText;
    public View googleLine;
    public View cardLine;
    public View cardTapLayout;
    public ImageView payHelpIcon;

    public PayChannelDialog(Context mContext, PayChannelListener payChannelListener) {
        context = mContext;
        listener = payChannelListener;
        initDialog();
    }

    public final void initDialog() {
        dialog = new BottomSheetDialog(context, R.style.SheetDialog);
        dialog.setContentView(R.layout.dialog_pay_channel_choose);
        View bottomSheet = dialog.getDelegate().findViewById(com.google.android.material.R.id.design_bottom_sheet);
        bottomSheet.setBackgroundResource(android.R.color.transparent);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // initViews must follow setContentView because every lookup searches the inflated layout.
        initViews();
        initExtras();
    }

    public final void initExtras() {

    }

    public final void initViews() {
        priceText = dialog.findViewById(R.id.tv_pay_price);
        unitText = dialog.findViewById(R.id.tvUnit);
        alipayLayout = dialog.findViewById(R.id.layout_pay_alipay);
        alipayCheck = dialog.findViewById(R.id.iv_alipay_check);
        wechatLayout = dialog.findViewById(R.id.layout_pay_wechat);
        wechatCheck = dialog.findViewById(R.id.iv_wechat_pay_check);
        stripeLayout = dialog.findViewById(R.id.layout_pay_visa);
        commitButton = dialog.findViewById(R.id.btn_commit);
        cardLayout = dialog.findViewById(R.id.layout_pay_card);
        cardCheck = dialog.findViewById(R.id.iv_card_pay_check);
        // Hidden right after lookup, so the stripe listener below fires only if the row is made
        // visible again later.
        stripeLayout.setVisibility(View.GONE);
        googleLayout = dialog.findViewById(R.id.layout_pay_google);
        googleCheck = dialog.findViewById(R.id.iv_Google_check);
        googleMoneyText = dialog.findViewById(R.id.tvGoogleMoney);
        googleUnitText = dialog.findViewById(R.id.tvGoogleUnit);
        googleLine = dialog.findViewById(R.id.googleLine);
        // Same id as cardLayout, so both fields refer to one view.
        cardTapLayout = dialog.findViewById(R.id.layout_pay_card);
        cardLine = dialog.findViewById(R.id.cardLine);
        cardIcon = dialog.findViewById(R.id.ivCard);
        cardText = dialog.findViewById(R.id.tvCard);
        alipayUnitText = dialog.findViewById(R.id.tvAliUnit);
        alipaySymbolText = dialog.findViewById(R.id.tvAliSymbol);
        alipayMoneyText = dialog.findViewById(R.id.tvAliMoney);
        wechatUnitText = dialog.findViewById(R.id.tvWechatUnit);
        wechatSymbolText = dialog.findViewById(R.id.tvWechatSymbol);
        wechatMoneyText = dialog.findViewById(R.id.tvWechatMoney);
        cardUnitText = dialog.findViewById(R.id.tvCardUnit);
        cardSymbolText = dialog.findViewById(R.id.tvCardSymbol);
        cardMoneyText = dialog.findViewById(R.id.tvCardMoney);
        payHelpIcon=dialog.findViewById(R.id.ivPayHelp);

        dialog.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        alipayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each selectable row turns its own check on and the other three off. After any
                // such tap exactly one of alipay, wechat, card and Google shows as checked.
                alipayCheck.setImageResource(R.mipmap.transfer_choose_lang_checkbox_bg_on);
                wechatCheck.setImageResource(R.mipmap.transfer_choose_lang_checkbox_bg_off);
                cardCheck.setImageResource(R.mipmap.transfer_choose_lang_checkbox_bg_off);
                googleCheck.setImageResource(R.mipmap.transfer_choose_lang_checkbox_bg_off);
                selectedChannel = 1;
            }
        });
        wechatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alipayCheck.setImageResource(R.mipmap.transfer_choose_lang_checkbox_bg_off);
                wechatCheck.setImageResource(R.mipmap.transfer_choose_lang_checkbox_bg_on);
                cardCheck.setImageResource(R.mipmap.transfer_choose_lang_checkbox_bg_off);
                googleCheck.setImageResource(R.mipmap.transfer_choose_lang_checkbox_bg_off);
                selectedChannel = 2;
            }
        });
        stripeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other rows, stripe changes no check icon and calls onCardPay
                // immediately.
                selectedChannel = 3;
                listener.onCardPay();
            }
        });
        googleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking Google notifies the listener right away, before commit. A later commit
                // would still send code 4 to onConfirmPay.
                selectedChannel = 4;
                alipayCheck.setImageResource(R.mipmap.transfer_choose_lang_checkbox_bg_off);
                wechatCheck.setImageResource(R.mipmap.transfer_choose_lang_checkbox_bg_off);
                cardCheck.setImageResource(R.mipmap.transfer_choose_lang_checkbox_bg_off);
                googleCheck.setImageResource(R.mipmap.transfer_choose_lang_checkbox_bg_on);
                listener.onGooglePay();
            }
        });


        cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alipayCheck.setImageResource(R.mipmap.transfer_choose_lang_checkbox_bg_off);
                wechatCheck.setImageResource(R.mipmap.transfer_choose_lang_checkbox_bg_off);
                cardCheck.setImageResource(R.mipmap.transfer_choose_lang_checkbox_bg_on);
                googleCheck.setImageResource(R.mipmap.transfer_choose_lang_checkbox_bg_off);
                selectedChannel = 5;
            }
        });

        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commit is refused with a toast until a row has been tapped. After that, for
                // example after tapping wechat, onConfirmPay receives 2 and the sheet closes.
                if (selectedChannel == -1) {
                    ToastUtil.getInstance().show(context, context.getString(R.string.text_please_select_payment_method));
                    return;
                }
                listener.onConfirmPay(selectedChannel, rechargePackage);
                dialog.dismiss();
            }
        });

        // The help dialog opens on top without closing this sheet.
        payHelpIcon.setOnClickListener(v -> showPayDescDialog());

        // The Google row is hidden by default; setGooglePrice shows it once Google Play has the
        // product.
        setGoogleVisible(false);
    }

    /**
     * The row is made visible before the offer is read, so it appears even when the product has no
     * one-time offer. In that case the price fields keep their layout text. With an offer, the
     * currency code goes to the unit field and the formatted price to the money field.
     */
    public void setGooglePrice(ProductDetails productDetails){
        setGoogleVisible(true);
        ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails=productDetails.getOneTimePurchaseOfferDetails();
        if(oneTimePurchaseOfferDetails!=null){
            String price=oneTimePurchaseOfferDetails.getFormattedPrice();
            String currency=oneTimePurchaseOfferDetails.getPriceCurrencyCode();
            googleUnitText.setText(currency);
            googleMoneyText.setText(price);
        }
    }

    /**
     * The null check lets dismissal be requested at any time without failing.
     */
    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Fills the header from the package symbol and set-meal price. Alipay and wechat show cnyPrice
     * labelled CNY and ¥, and card shows hkdPrice labelled HKD and HK$, whatever the package
     * symbol is. Appending an empty string turns each getter result into text. It must run after
     * initViews, which the constructor guarantees.
     */
    public void bindPackage(RechargePackageV2Mode.RechargePackage rechargePackagePrice) {
        rechargePackage = rechargePackagePrice;
        unitText.setText(rechargePackagePrice.getSymbol() + "");
        priceText.setText(rechargePackagePrice.getSetmealPrice() + "");
        alipayUnitText.setText("CNY");
        alipaySymbolText.setText("¥");

        wechatUnitText.setText("CNY");
        wechatSymbolText.setText("¥");

        cardUnitText.setText("HKD");
        cardSymbolText.setText("HK$");

        alipayMoneyText.setText(rechargePackagePrice.getCnyPrice() + "");
        wechatMoneyText.setText(rechargePackagePrice.getCnyPrice() + "");
        cardMoneyText.setText(rechargePackagePrice.getHkdPrice() + "");
    }

    public void show() {
        // Sizing is changed after dialog.show(). Forcing wrap-content height and STATE_EXPANDED
        // opens the whole sheet at once instead of stopping at a peek height.
        dialog.show();
        FrameLayout bottomSheet = (FrameLayout) dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        bottomSheet.setLayoutParams(layoutParams);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * The row and its divider line always change visibility together.
     */
    public void setGoogleVisible(boolean visible){
        if(visible){
            googleLayout.setVisibility(View.VISIBLE);
            googleLine.setVisibility(View.VISIBLE);
        }else {
            googleLayout.setVisibility(View.GONE);
            googleLine.setVisibility(View.GONE);
        }
    }

    /**
     * The local variable named dialog shadows the field, so the OK button closes only this info
     * dialog. The title text is set and then hidden, leaving just the description and the OK
     * button.
     */
    public final void showPayDescDialog() {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.getTitleView().setText(R.string.text_pay_desc_title);
        dialog.getContentView().setText(R.string.text_pay_desc);
        dialog.getTitleView().setVisibility(View.GONE);
        dialog.getConfirmView().setText(R.string.text_record_info_ok);
        dialog.getConfirmView().setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialog.show();
    }
    /**
     * onConfirmPay carries the channel code and the bound package. onGooglePay and onCardPay fire
     * when those rows are tapped, not on commit.
     */
    public interface PayChannelListener {
        void onConfirmPay(int selectedChannel, RechargePackageV2Mode.RechargePackage rechargePackage);

        void onGooglePay();

        void onCardPay();
    }
}
