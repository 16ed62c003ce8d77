/*
 * Shows membership plans and time packages, loads them from the server, and takes payment through
 * Alipay, WeChat or Google Play Billing. bindEvents starts the flow: it registers the WeChat
 * result receiver, then asks the presenters for the plan list and the user's membership, and
 * onSuccess2 routes each reply by its request code. When the plan list arrives, its Google product
 * ids are split into one-time and subscription lists, and the BillingClient is created. After it
 * connects, product details are fetched into two maps that supply prices, the package adapter and
 * the purchase launchers. Alipay and WeChat results, and Google purchases the server accepts, all
 * end in showPaymentResultDialog. A lost billing connection is retried on the main thread with
 * doubling delays capped at fifteen minutes.
 */
package com.solreto.note.recordPen.newUI.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.UnfetchedProduct;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.solreto.note.AskApplication;
import com.solreto.note.R;
import com.solreto.note.core.BaseActivity;
import com.solreto.note.core.model.BaseModel;
import com.solreto.note.pay.alipay.AliPayResult;
import com.solreto.note.pay.wxpay.RechargeDto;
import com.solreto.note.pay.wxpay.WXResp;
import com.solreto.note.recordPen.RecordPenDiscoverActivity;
import com.solreto.note.recordPen.adapter.SetmealPackageAdapter;
import com.solreto.note.recordPen.model.GoogleInAppSubscribeResult;
import com.solreto.note.recordPen.model.PackageMembershipListMode;
import com.solreto.note.recordPen.model.PayInfoMode;
import com.solreto.note.recordPen.model.SetmealDurationBean;
import com.solreto.note.recordPen.model.SetmealMembershipBean;
import com.solreto.note.recordPen.model.SetmealPackagesBean;
import com.solreto.note.recordPen.model.UserMembershipInfo;
import com.solreto.note.recordPen.presenter.imp.OfflinePurchaseDownloadPresenter;
import com.solreto.note.recordPen.presenter.imp.UserInformationDurationPresenter;
import com.solreto.note.recordPen.service.RecordPenService;
import com.solreto.note.recordPen.utils.TimeUtil;

import app.dialog.PayChannelDialog2;

import app.dialog2.ConfirmDialog;

import app.util.PrefsHelper;

import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import listener.OnItemClickListener2;

import config.AppConstants;

/**
 * 会员充值页面（中间介绍页，订阅页）
 */
public class RechargeMemberActivity extends BaseActivity implements 
        PurchasesUpdatedListener, BillingClientStateListener, View.OnClickListener {
    /**
     * Log tag, used when onPurchasesUpdated receives a null result.
     */
    public String tag = RechargeMemberActivity.class.getSimpleName();
    /**
     * Request code for the plan and package list; onSuccess2, onError and onFailure2 compare
     * against it to hide the two loading spinners.
     */
    public final int packageListRequestCode = 391;
    /**
     * These three values are passed to the presenter as request codes and matched in onSuccess2.
     * They do not follow the dialog's own type numbering in onPayConfirm, where 1 is Alipay and 2
     * is WeChat.
     */
    public int wxPayType = 1; //微信支付
    public int aliPayType = 2; //支付宝支付
    public int googleSubscribeType = 5; //谷歌订阅

    /**
     * Request code for the fresh membership query; its reply replaces the cached userMembership.
     */
    public final int userInfoRequestCode = 9442;

    // === Google 内购状态 ===
    public BillingClient billingClient;       //支付接口
    /**
     * Set true only when onBillingSetupFinished reports OK and set false on disconnect;
     * setupBillingClient reads it before re-querying details on an existing client.
     */
    public boolean billingConnected = false;
    /**
     * Main-looper handler, so delayed reconnect attempts run on the UI thread whichever thread
     * reported the failure.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Retry backoff: the first retry waits 1000 ms and each later one doubles. The tenth waits 512
     * s; from the eleventh on, min(1,024,000, 900,000) keeps it at 900,000 ms.
     */
    public final long initialRetryDelay = 1000;    // 第一次 1 秒
    public final long maxRetryDelay   = 15 * 60 * 1000;              // 最大间隔 15 分钟
    /**
     * Delay for the next scheduleBillingRetry call; only that method changes it.
     */
    public long currentRetryDelay = initialRetryDelay;
    /**
     * Must be true together with billingConnected for setupBillingClient to re-query product
     * details on a client that already exists.
     */
    public boolean shouldQueryOnConnect = false;
    public SetmealPackageAdapter packageAdapter;
    /**
     * Last plan list from the server. purchaseMembership searches it, and the subscription-details
     * callback re-renders prices from it; it stays null until the first successful list reply.
     */
    public PackageMembershipListMode membershipListMode;
    /**
     * Set first from the presenter's cache in loadUserMembership, then replaced by the server
     * reply for userInfoRequestCode.
     */
    public UserMembershipInfo userMembership;
    public IWXAPI wxApi;
    /**
     * Created on first use and reused, so a second payment result rewrites the same dialog instead
     * of stacking another.
     */
    public ConfirmDialog paymentResultDialog;
    /**
     * Payment-channel dialog built in initMembershipPurchaser; package clicks and membership buy
     * buttons bind a bean into it and then show it.
     */
    public PayChannelDialog2 membershipPurchaser;
    public OfflinePurchaseDownloadPresenter offlinePurchasePresenter;
    public UserInformationDurationPresenter userInfoPresenter;     //会员套餐查询和购买的各种支付方式

    /**
     * Registered in bindEvents and unregistered in onDestroy with the same LocalBroadcastManager.
     */
    public WxPayResultReceiver wxPayResultReceiver;

    // 视图控件
    public TextView compareTab; // 对比Tab
    public TextView detailsTab; // 详细权益Tab
    public View compareContent; // 对比内容区域
    public View detailsContent; // 详细权益内容区域
    public TextView annualTabText; // 会员周期标签（年卡）
    public TextView monthlyTabText; // 会员周期标签（月卡）
    public View annualTabLine; // 会员周期标签（年度字体下的分割线）
    public View monthlyTabLine; // 会员周期标签（月度字体下的分割线）
    public View yearMemberLayout; // 年度会员布局（年卡、Pro、无限）
    public View monthMemberLayout; // 月度会员布局（月卡、Pro、无限）
    public View trialTipsView;
    public ProgressBar loadProgressBar;
    public ProgressBar loadMemberProgressBar;
    public RecyclerView durationRecyclerView; //套餐和时长列表
    public TextView proYearPrice;
    public TextView unlimitedYearPrice;
    public View proYearBuyButton;
    public TextView proMonthlyPrice;
    public TextView proMonthlyPrice2;
    public TextView unlimitedMonthlyPrice;
    public TextView unlimitedMonthlyPrice2;
    public View unlimitedYearBuyButton;
    public TextView membershipLevelText; //会员等级
    public TextView membershipTimeText; //会员剩余时长
    public TextView resetTimeText; //会员重置时间文本
    public ProgressBar timeLengthProgressBar; //会员时长进度条
    public View unlockMembershipView; //未解锁会员

    public View membershipLayout; //会员布局


    // 右侧栏内容
    public View packageLayout; // 套餐布局
    public TextView packageTimeText; // 套餐剩余时间
    public TextView packageResetTimeText; // 套餐重置时间
    public ProgressBar packageTimeProgressBar; // 套餐时间进度条
    public TextView gmailText;
    public TextView freeDurationText;
    public TextView proDurationText;

    public boolean enabled = true;

    /**
     * Built with the no-argument Handler constructor during activity construction, so it uses the
     * main looper. This lets the Alipay worker thread hand its result back for dialog work.
     */
    public Handler aliPayHandler = new Handler() {
        @Override
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            // Only what == 1 is handled, which is the value launchAliPay posts; other messages are
            // ignored.
            switch (msg.what) {
                case 1: {
                    // msg.obj is the map returned by PayTask.payV2, wrapped so that its status
                    // field can be read.
                    AliPayResult result = new AliPayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = result.getResult();// 同步返回需要验证的信息
                    String resultStatus = result.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        showPaymentResultDialog(true, false);
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        result.toString();
                        // Every other status, whatever its cause, shows the failure dialog.
                        showPaymentResultDialog(false, false);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Product id lists are rebuilt by resetProductIds from the server list and read when building
     * the detail queries. The detail maps are keyed by product id and replaced whole by the query
     * callbacks, never filled in place.
     */
    public List inAppProductIds = new ArrayList();
    public Map inAppProductDetails = new HashMap<>();
    public List subscriptionProductIds = new ArrayList();
    public Map subscriptionProductDetails = new HashMap<>();

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        // Layout inflated by BaseActivity for this screen.
        return R.layout.ac_member_recharge;
    }

    @Override
    public void initViews() {
        // The views found here are used directly by setupPackageRecycler, refreshMembershipInfo
        // and the price setters, so they must be looked up before those run.
        super.initViews();
        // 初始化控件
        compareTab = (TextView) findViewById(R.id.compare_tab);           // 对比Tab
        detailsTab = (TextView) findViewById(R.id.details_tab);           // 详细权益Tab
        compareContent = findViewById(R.id.contrast_content_section);
        detailsContent = findViewById(R.id.details_content_section);
        annualTabText = (TextView) findViewById(R.id.tv_annual_member);
        monthlyTabText = (TextView) findViewById(R.id.tv_monthly_member);
        annualTabLine = findViewById(R.id.line_annual_member);
        monthlyTabLine = findViewById(R.id.line_monthly_member);
        yearMemberLayout = findViewById(R.id.llYearMember);
        monthMemberLayout = findViewById(R.id.llMonthMember);
        trialTipsView = findViewById(R.id.tvTrialTips);
        loadProgressBar = (ProgressBar) findViewById(R.id.loadProgressBar);
        loadMemberProgressBar = (ProgressBar) findViewById(R.id.loadMemberProgressBar);
        durationRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_duration_packages);
        proYearPrice = (TextView) findViewById(R.id.tvProYearPrice);
        unlimitedYearPrice = (TextView) findViewById(R.id.tvUnlimitedYearPrice);
        proYearBuyButton = findViewById(R.id.pro_member_buy_year_button);
        proMonthlyPrice = (TextView) findViewById(R.id.tvProMonthlyPrice);
        proMonthlyPrice2 = (TextView) findViewById(R.id.tvProMonthlyPrice2);
        unlimitedMonthlyPrice = (TextView) findViewById(R.id.tvUnlimitedMonthlyPrice);
        unlimitedMonthlyPrice2 = (TextView) findViewById(R.id.tvUnlimitedMonthlyPrice2);
        unlimitedYearBuyButton = findViewById(R.id.unlimited_member_buy_year_button);

        membershipLevelText = (TextView) findViewById(R.id.tvMembershipLevel);
        membershipTimeText = (TextView) findViewById(R.id.tvMembershipTime);
        resetTimeText = (TextView) findViewById(R.id.tvResetTime);
        timeLengthProgressBar = (ProgressBar) findViewById(R.id.pbTimeLength);

        unlockMembershipView = findViewById(R.id.llUnlockMembership);
        membershipLayout = findViewById(R.id.llMembership);
        packageLayout = findViewById(R.id.llPackage);
        packageTimeText = (TextView) findViewById(R.id.tvPackageTime);
        packageResetTimeText = (TextView) findViewById(R.id.tvPackageResetTime);
        packageTimeProgressBar = (ProgressBar) findViewById(R.id.pbPackageTimeLength);

        gmailText = (TextView) findViewById(R.id.tvGmail);
        freeDurationText = (TextView) findViewById(R.id.tvFreeDuration);
        proDurationText = (TextView) findViewById(R.id.tvProDuration);
        // 绑定点击事件
        findViewById(R.id.back_button).setOnClickListener(this);
        
        // Every clickable view below goes to onClick, which dispatches by view id.
        findViewById(R.id.compare_tab).setOnClickListener(this);
        findViewById(R.id.details_tab).setOnClickListener(this);
        
        findViewById(R.id.annual_member_tab).setOnClickListener(this);
        findViewById(R.id.monthly_member_tab).setOnClickListener(this);

        findViewById(R.id.pro_member_buy_year_button).setOnClickListener(this);
        findViewById(R.id.unlimited_member_buy_year_button).setOnClickListener(this);
        findViewById(R.id.pro_member_buy_month_button).setOnClickListener(this);
        findViewById(R.id.unlimited_member_month_buy_button).setOnClickListener(this);
        // The unlock area routes to a device screen instead of a payment; see onClick.
        findViewById(R.id.llUnlockMembership).setOnClickListener(this);

    }

    /**
     * Sets up a two-column grid whose adapter starts with an empty list. applyPackageList fills it
     * later, and refreshPackageAdapter adds the Google details.
     */
    private void setupPackageRecycler() {
        durationRecyclerView.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        durationRecyclerView.setLayoutManager(layoutManager);

        List<String> packageNames = new ArrayList<>();
        List<SetmealPackagesBean> packages = new ArrayList<>();
        packageAdapter = new SetmealPackageAdapter(packages);
        durationRecyclerView.setAdapter(packageAdapter);

        // A package tap binds that package into the dialog as a non-membership purchase. If its
        // Google details are loaded, it also shows the Google price, and then it opens the channel
        // picker. Clicks carrying anything other than a SetmealPackagesBean are ignored.
        packageAdapter.setClickListener(new OnItemClickListener2() {
            @Override
            public void onItemClick(Object data, int requestCode) {
                if (data != null && data instanceof SetmealPackagesBean) {
                    SetmealPackagesBean packagesBean = (SetmealPackagesBean) data;
                    membershipPurchaser.bindPrices(false, null, packagesBean);
                    applyProductDetails(false, packagesBean.getGoogleProductId());
                    membershipPurchaser.showPayChannels();
                }
            }
        });
    }

    /**
     * Runs when the user confirms a success dialog; with an empty body, confirming only dismisses
     * the dialog.
     */
    public final void onSubscriptionSuccess() {
    }

    /**
     * Asks Play for the user's owned one-time purchases and passes them to handlePurchaseList. It
     * is called after the in-app details map is filled, so handlePurchase can resolve the ids.
     * Non-OK responses are dropped without retry.
     */
    public final void queryInAppPurchases() {
        // 创建一次性商品的查询参数
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                // 设置查询类型为一次性商品
                .setProductType("inapp")
                .build();

        billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List list) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    String responseCode = billingResult.getDebugMessage();
                    return;
                }
                handlePurchaseList(list);
            }
        });
    }

    /**
     * A null list does nothing; otherwise each purchase goes through handlePurchase in list order.
     */
    public final void handlePurchaseList(List list) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                Purchase purchase = (Purchase) list.get(i);
                Objects.toString(purchase);
                handlePurchase(purchase);
            }
        }
    }

    /**
     * Only PURCHASED and PENDING purchases do anything. For a purchased item, the first product id
     * must be found in the in-app map, or failing that in the subscription map, and
     * offlinePurchasePresenter must exist. Otherwise nothing is reported, so a purchase seen
     * before the details load is skipped here.
     */
    public void handlePurchase(Purchase purchase) {
        if (purchase != null &&
                purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            //查询该商品id对应的是inapp还是订阅
            if (offlinePurchasePresenter != null) {
                List<String> products = purchase.getProducts();
                if (products != null && products.size() > 0) {
                    String goodsId = products.get(0);
                    // The in-app entry wins when an id appears in both maps; the subscription
                    // entry is used only as a fallback.
                    ProductDetails productDetailsInApp = (ProductDetails) inAppProductDetails.get(goodsId);
                    ProductDetails productDetailsSubscription = (ProductDetails) subscriptionProductDetails.get(goodsId);
                    if (productDetailsInApp == null) {
                        if (productDetailsSubscription == null) {
                            return;
                        }
                        productDetailsInApp = productDetailsSubscription;
                    }

                    //获取购买的价格
                    ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails
                            = productDetailsInApp.getOneTimePurchaseOfferDetails();
                    // getPriceAmountMicros gives the price times 1,000,000, so 12.99 becomes
                    // "12990000". Subscription details carry no one-time offer, which leaves both
                    // strings null.
                    String googlePrice = null;
                    String googleCurrency = null;
                    if (oneTimePurchaseOfferDetails != null) {
                        long price = oneTimePurchaseOfferDetails.getPriceAmountMicros();
                        googlePrice = String.valueOf(price);
                        googleCurrency = oneTimePurchaseOfferDetails.getPriceCurrencyCode();
                    }

                    //购买完成，上报购买结果
                    showPaymentPending();
                    offlinePurchasePresenter.googleSubscribeAndInAppPay(googleSubscribeType, purchase);
                }
            }
        } else if (purchase != null &&
                purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            // 待处理状态，例如等待用户确认支付
            showPaymentPending();
        }
    }

    /**
     * Builds one SUBS product entry for each subscription id and queries Play. Only an OK response
     * changes state: an empty result clears the map and stops there. A non-empty result fills the
     * map, re-reads owned purchases and re-renders membership prices so that Google-formatted
     * prices replace the server's.
     */
    public final synchronized void queryProductDetailsSubscription() {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (int i = 0; i < subscriptionProductIds.size(); i++) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId((String) subscriptionProductIds.get(i))
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build());
        }
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();
        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         QueryProductDetailsResult productDetailsResult) {
                        if (billingResult.getResponseCode() ==
                                BillingClient.BillingResponseCode.OK) {
                            List<ProductDetails> productDetailsList = productDetailsResult.getProductDetailsList();
                            if (productDetailsList.isEmpty()) {
                                subscriptionProductDetails = new HashMap();
                            } else {
                                Map map = new HashMap();
                                for (ProductDetails productDetails : productDetailsList) {
                                    map.put(productDetails.getProductId(), productDetails);
                                }
                                subscriptionProductDetails = map;
                                // Re-reads one-time purchases now that this map is filled, so
                                // handlePurchase's fallback lookup can match ids that exist only
                                // among subscriptions.
                                queryInAppPurchasesAlt();

                                Activity activity = RechargeMemberActivity.this;
                                // Skips the UI refresh once the activity is finishing; the
                                // callback can arrive after the user leaves.
                                if (activity != null && !activity.isFinishing()) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Uses the cached plan list, so prices are redrawn
                                            // only if the server reply has already arrived; a null
                                            // list makes applyMembershipList return at once.
                                            applyMembershipList(membershipListMode);
                                        }
                                    });
                                }
                            }

                            for (UnfetchedProduct productDetails :
                                    productDetailsResult.getUnfetchedProductList()) {
                                productDetails.getProductId();
                            }
                        }
                    }
                }
        );
    }

    /**
     * Same owned one-time purchase query as queryInAppPurchases, triggered from the
     * subscription-details callback.
     */
    public final void queryInAppPurchasesAlt() {
        // 创建一次性商品的查询参数
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                // 设置查询类型为一次性商品
                .setProductType("inapp")
                .build();

        billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List list) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    String responseCode = billingResult.getDebugMessage();
                    return;
                }
                handlePurchaseList(list);
            }
        });
    }

    /**
     * Builds one INAPP product entry for each package id and queries Play. On an OK, non-empty
     * result it replaces the in-app map, re-reads owned purchases and pushes the details into the
     * package adapter. An empty result only clears the map, and a non-OK result leaves the old map
     * in place.
     */
    public final synchronized void queryProductDetailsInApp() {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (int i = 0; i < inAppProductIds.size(); i++) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId((String) inAppProductIds.get(i))
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();
        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         QueryProductDetailsResult productDetailsResult) {
                        if (billingResult.getResponseCode() ==
                                BillingClient.BillingResponseCode.OK) {
                            List<ProductDetails> productDetailsList = productDetailsResult.getProductDetailsList();
                            if (productDetailsList.isEmpty()) {
                                inAppProductDetails = new HashMap();
                            } else {
                                Map map = new HashMap();
                                for (ProductDetails productDetails : productDetailsList) {
                                    map.put(productDetails.getProductId(), productDetails);
                                }
                                inAppProductDetails = map;
                                // Purchases are read only after the map is set, because
                                // handlePurchase needs the details to accept a purchase.
                                queryInAppPurchases();
                                refreshPackageAdapter();
                            }

                            for (UnfetchedProduct productDetails :
                                    productDetailsResult.getUnfetchedProductList()) {
                                productDetails.getProductId();
                            }
                        }
                    }
                }
        );
    }

    /**
     * 获取某个产品id的价格
     */
    public final String getFormattedPrice2(String productId) {
        // Returns the formatted price of the first pricing phase of the first offer, or null if
        // the id is unknown, the offer list is empty or the phase list is empty. For example, with
        // a trial phase followed by a paid phase, the trial's price is returned.
        ProductDetails productDetails = (ProductDetails) subscriptionProductDetails.get(productId);
        if (productDetails != null) {
            List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetailsList = productDetails.getSubscriptionOfferDetails();
            if (subscriptionOfferDetailsList == null || subscriptionOfferDetailsList.isEmpty()) {
                return null;
            }
            ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails = subscriptionOfferDetailsList.get(0);
            ProductDetails.PricingPhases pricingPhases = subscriptionOfferDetails.getPricingPhases();
            List<ProductDetails.PricingPhase> pricingPhaseList = pricingPhases.getPricingPhaseList();
            for (ProductDetails.PricingPhase pricingPhase : pricingPhaseList) {
                return pricingPhase.getFormattedPrice();
            }
        }
        return null;
    }

    /**
     * Called from billing callbacks on other threads, so the progress dialog is posted to the UI
     * thread; nothing is shown once the activity is finishing.
     */
    public final void showPaymentPending() {
        if (isFinishing()) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgress(getString(R.string.text_payment_paying));
            }
        });
    }

    @Override
    public void initData() {
        // The grid and adapter are created here, before any server list can arrive, so that
        // applyPackageList can call setData on them.
        setupPackageRecycler();
        offlinePurchasePresenter = new OfflinePurchaseDownloadPresenter(this);
        userInfoPresenter = new UserInformationDurationPresenter(this);

        // 初始化支付渠道弹窗
        initMembershipPurchaser();
        // The value stored under this preference key is shown when it is non-empty; otherwise the
        // layout's own text stays.
        String gmail = PrefsHelper.getString("askSpName", "loginPhoneNum");
        if (!TextUtils.isEmpty(gmail)) {
            gmailText.setText(gmail);
        }
    }

    /**
     * Links the channel dialog to this screen. onGooglePay only shows the Google price for the
     * chosen item. onPayConfirm sends dialog types 1 and 2 to startPayment and type 4 to the
     * matching Google launcher, and ignores any other type. The card callback does nothing.
     */
    public final void initMembershipPurchaser() {
        membershipPurchaser = new PayChannelDialog2(
                this,
                new PayChannelDialog2.PayChannelListener() {
                    @Override
                    public void onGooglePay(boolean isMembership, int type, SetmealMembershipBean membershipBean, SetmealPackagesBean packagesBean) {
                        //获取套餐id
                        String id = isMembership ? membershipBean.getGoogleProductId() : packagesBean.getGoogleProductId();
                        // The id is read from membershipBean when isMembership is set and from
                        // packagesBean otherwise; the other bean is the null passed to bindPrices.
                        applyProductDetails(isMembership, id);
                    }

                    @Override
                    public void onVisaPay() {

                    }

                    @Override
                    public void onPayConfirm(boolean isMembership, int type, SetmealMembershipBean membershipBean, SetmealPackagesBean packagesBean) {
                        // 1：支付宝，2：微信，4：Google 内购
                        if (type == 1 || type == 2) {
                            startPayment(isMembership, type, membershipBean, packagesBean);
                        } else if (type == 4) {
                            //Google 内购
                            if (isMembership) {
                                launchSubscriptionPurchase(membershipBean);
                            } else {
                                launchInAppPurchase(packagesBean);
                            }
                        }
                    }
                }
        );
    }

    /**
     * Needs the package's one-time details to be loaded; if they are not, it shows a toast and
     * returns. The purchase outcome arrives later in onPurchasesUpdated, not through the returned
     * result.
     */
    public final void launchInAppPurchase(SetmealPackagesBean packagesBean) {
        String googlePackageProductId = packagesBean.getGoogleProductId();
        ProductDetails productDetails = (ProductDetails) inAppProductDetails.get(googlePackageProductId);
        if (productDetails == null) {
            ToastUtil.getInstance().show(AskApplication.getContext(), getString(R.string.text_google_in_app_purchase_error));
            return;
        }
        // 创建一次性购买参数
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList
                = new ArrayList<>();
        productDetailsParamsList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build()
        );

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        BillingResult billingResult = billingClient.launchBillingFlow(this, billingFlowParams);
        billingResult.getDebugMessage();
        billingResult.getResponseCode();
    }

    /**
     * Uses the first offer's token for the subscription; a product entry is added only when offers
     * exist. As with one-time products, the outcome arrives through onPurchasesUpdated.
     */
    public final void launchSubscriptionPurchase(SetmealMembershipBean membershipBean) {
        String productId = membershipBean.getGoogleProductId();
        ProductDetails productDetails = (ProductDetails) subscriptionProductDetails.get(productId);
        if (productDetails == null) {
            ToastUtil.getInstance().show(AskApplication.getContext(), getString(R.string.text_google_in_app_purchase_error));
            return;
        }
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList
                = new ArrayList<>();
        List<ProductDetails.SubscriptionOfferDetails> offerDetails
                = productDetails.getSubscriptionOfferDetails();

        int index = 0;
        if (offerDetails != null && !offerDetails.isEmpty()) {
            ProductDetails.SubscriptionOfferDetails subscriptionOfferDetail = offerDetails.get(index);
            productDetailsParamsList.add(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .setOfferToken(subscriptionOfferDetail.getOfferToken())
                            .build()
            );
        }

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        BillingResult billingResult = billingClient.launchBillingFlow(this, billingFlowParams);
        int responseCode = billingResult.getResponseCode();
    }

    /**
     * Chooses the subscription or one-time map from isMembership. It updates the dialog's price
     * only when details exist, so before billing loads, the dialog keeps the server prices from
     * bindPrices.
     */
    public final void applyProductDetails(boolean isMembership, String productId) {
        ProductDetails productDetails = null;
        if (isMembership) {
            productDetails = (ProductDetails) subscriptionProductDetails.get(productId);
        } else {
            productDetails = (ProductDetails) inAppProductDetails.get(productId);
        }
        if (productDetails != null) {
            membershipPurchaser.showGooglePrice(isMembership, productDetails);
        }
    }

    /**
     * Renders the cached membership at once, then asks the server for a fresh copy. That reply
     * reaches onSuccess2 under userInfoRequestCode and renders again.
     */
    public final void loadUserMembership() {
        userMembership = userInfoPresenter.getInfoMembership();
        userInfoPresenter.queryUserInfo(userInfoRequestCode);
        refreshMembershipInfo();
    }

    /**
     * Both spinners stay visible until a success, error or failure callback arrives with
     * packageListRequestCode.
     */
    public final void requestPackageList() {
        loadProgressBar.setVisibility(View.VISIBLE);
        loadMemberProgressBar.setVisibility(View.VISIBLE);
        offlinePurchasePresenter.getPackageAndMembershipList(packageListRequestCode, "");
    }


    @Override
    public void onError(int requestCode) {
        super.onError(requestCode);
        // Only the list request hides spinners here. A failed Google purchase upload also arrives
        // here with googleSubscribeType and is passed only to the base class.
        if (requestCode == packageListRequestCode) {
            loadProgressBar.setVisibility(View.GONE);
            loadMemberProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFailure2(int statusCode, String error_msg, int requestCode) {
        super.onFailure2(statusCode, error_msg, requestCode);
        // Same spinner handling as onError, for failures that carry a status code and message.
        if (requestCode == packageListRequestCode) {
            loadProgressBar.setVisibility(View.GONE);
            loadMemberProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Casts model.getData() by request code, so each code must match the presenter call that
     * produced it.
     */
    @Override
    public void onSuccess2(BaseModel model, int requestCode) {
        super.onSuccess2(model, requestCode);
        if (requestCode == packageListRequestCode) {
            loadProgressBar.setVisibility(View.GONE);
            loadMemberProgressBar.setVisibility(View.GONE);
            // The list is cached before rendering so that later subscription-detail callbacks and
            // buy buttons can use it. applyPackageList also starts billing, which then fetches
            // Google prices for these ids.
            PackageMembershipListMode data = (PackageMembershipListMode) model.getData();
            membershipListMode = data;
            applyPackageList(data);
            applyMembershipList(data);
            showDurations(data);
        } else if (requestCode == aliPayType) {
            PayInfoMode data = (PayInfoMode) model.getData();
            // The server's pay info string goes straight to the Alipay SDK on a worker thread.
            launchAliPay(data.getPayinfo());
        } else if (requestCode == wxPayType) {
            RechargeDto rechargeDto = (RechargeDto) model.getData();
            launchWxPay(rechargeDto);
        } else if (requestCode == googleSubscribeType) {
            GoogleInAppSubscribeResult googleInAppSubscribeResult = (GoogleInAppSubscribeResult) model.getData();
            // Status 1 counts as accepted; any other status is routed to onError with
            // googleSubscribeType.
            if (googleInAppSubscribeResult.getStatus() == 1) {
                //上传Google订阅成功
                showPaymentResultDialog(true, false);
            } else {
                //上传Google订阅失败
                onError(googleSubscribeType);
            }
        } else if (requestCode == userInfoRequestCode) {
            userMembership = (UserMembershipInfo) model.getData();
            refreshMembershipInfo();
        }
    }

    /**
     * 刷新会员信息
     */
    public final void refreshMembershipInfo() {
        // The package area is hidden first and shown again only when the reply has package time. A
        // null userMembership leaves every other view as it was.
        packageLayout.setVisibility(View.GONE);
        if (userMembership != null) {
            // Saves the membership to the presenter cache, which the next loadUserMembership reads
            // for its first render.
            userInfoPresenter.saveInfoMembership(userMembership);
            int rank = userMembership.getRank();
            // -1：未开通会员，0：免费，1：Pro，2：无限
            if (rank == -1) {
                unlockMembershipView.setVisibility(View.VISIBLE);
                membershipLayout.setVisibility(View.GONE);
            } else {
                unlockMembershipView.setVisibility(View.GONE);
                membershipLayout.setVisibility(View.VISIBLE);
                // Rank values other than 0, 1 and 2 leave the level text unchanged.
                if (rank == 2) {
                    membershipLevelText.setText(getString(R.string.text_membership_unlimited));
                } else if (rank == 1) {
                    membershipLevelText.setText(getString(R.string.text_membership_pro));
                } else if (rank == 0){
                    membershipLevelText.setText(getString(R.string.text_membership_free));
                }
                UserMembershipInfo.MembershipPackageTime vipTime = userMembership.getVipTime();
                if (vipTime != null) {
                    int totalMinutes = vipTime.getTotalMinutes();
                    int remainingMinutes = vipTime.getRemainingMinutes();
                    // Integer percent of time left: 45 of 120 minutes gives 4500 / 120 = 37. A
                    // total of 0 or less shows "0/0" with 0% and avoids dividing by zero.
                    int percent = 0;
                    long resetTime = vipTime.getResetTime();
                    if (totalMinutes <= 0) {
                        membershipTimeText.setText("0/0" + getString(R.string.text_my_package_minute));
                    } else {
                        percent = remainingMinutes * 100 / totalMinutes;
                        membershipTimeText.setText("" + remainingMinutes
                                + "/" + totalMinutes + getString(R.string.text_my_package_minute));
                    }
                    timeLengthProgressBar.setProgress(percent);
                    // A reset time of 0 or less clears the label; a positive value is formatted as
                    // a date by TimeUtil.
                    if (resetTime <= 0) {
                        resetTimeText.setText("");
                    } else {
                        String format = TimeUtil.conversionToYearMonthDay(resetTime);
                        resetTimeText.setText("" + format);
                    }
                }
            }
            //套餐时长
            UserMembershipInfo.MembershipPackageTime packageTime = userMembership.getPackageTime();
            // Package time is shown whatever the rank, including when rank is -1.
            if (packageTime != null) {
                packageLayout.setVisibility(View.VISIBLE);
                int remainingMinutes = packageTime.getRemainingMinutes();
                int totalMinutes = packageTime.getTotalMinutes();
                long resetTime = packageTime.getResetTime();
                int percent = 0;
                if (totalMinutes <= 0) {
                    packageTimeText.setText("0/0" + getString(R.string.text_my_package_minute));
                } else {
                    // Same integer-percent rule as the membership bar: 30 of 90 minutes gives 33.
                    percent = remainingMinutes * 100 / totalMinutes;
                    packageTimeText.setText("" + remainingMinutes
                            + "/" + totalMinutes + getString(R.string.text_my_package_minute));
                }
                packageTimeProgressBar.setProgress(percent);
                if (resetTime <= 0) {
                    packageResetTimeText.setText("");
                } else {
                    String format = TimeUtil.conversionToYearMonthDay(resetTime);
                    packageResetTimeText.setText("" + format);
                }
            }
        }
    }

    /**
     * Order matters: the adapter gets the list, the id lists are rebuilt, and only then is billing
     * started, so the detail queries use the new ids. A null list stops before billing is set up.
     */
    public final void applyPackageList(PackageMembershipListMode data) {
        if (data == null) return;
        List<SetmealPackagesBean> packagesList = data.getPackagesList();
        packageAdapter.setData(packagesList);
        //重新设置Id
        resetProductIds(data);
        setupBillingClient();
    }

    /**
     * Both lists are cleared first so that ids from an older reply do not linger; null data leaves
     * them empty. Ids are added as given, duplicates included.
     */
    public final void resetProductIds(PackageMembershipListMode data) {
        inAppProductIds.clear();
        subscriptionProductIds.clear();
        if (data == null) return;
        List<SetmealMembershipBean> membershipList = data.getMembershipList();
        List<SetmealPackagesBean> packagesList = data.getPackagesList();
        if (packagesList != null) {
            for (int i = 0; i < packagesList.size(); i++) {
                SetmealPackagesBean packagesBean = packagesList.get(i);
                inAppProductIds.add(packagesBean.getGoogleProductId());
            }
        }
        if (membershipList != null) {
            for (int i = 0; i < membershipList.size(); i++) {
                SetmealMembershipBean membershipBean = membershipList.get(i);
                subscriptionProductIds.add(membershipBean.getGoogleProductId());
            }
        }
    }

    /**
     * Redraws the price of every membership plan; a missing list is skipped silently.
     */
    public final void applyMembershipList(PackageMembershipListMode data) {
        if (data == null) return;
        List<SetmealMembershipBean> membershipList = data.getMembershipList();
        if (membershipList == null) return;
        for (int i = 0; i < membershipList.size(); i++) {
            SetmealMembershipBean membershipBean = membershipList.get(i);
            showMembershipPrice(membershipBean);
        }
    }

    /**
     * 展示会员价格
     */
    public final void showMembershipPrice(SetmealMembershipBean membershipBean) {
        // A period of 0 selects the annual views and any other period the monthly ones. A type of
        // 1 selects Unlimited and any other type Pro. The server price prints as symbol plus
        // double, for example "$" and 99.0 giving "$99.0".
        if (membershipBean == null) return;
        int period = membershipBean.getPeriod();
        int level = membershipBean.getType();
        double price = membershipBean.getDiscountPrice();
        String symbol = membershipBean.getSymbol();
        String googleIdPrice = getFormattedPrice2(membershipBean.getGoogleProductId());
        if (period == 0) {
            //年度会员
            if (level == 1) {
                //2 Pro   1 	Unlimited （1代表无限，2代表普通）
                unlimitedYearPrice.setText(symbol + price);
                // A loaded Google price replaces only the first text view; the monthly "2" views
                // keep the server price.
                if (!TextUtils.isEmpty(googleIdPrice)) {
                    unlimitedYearPrice.setText(googleIdPrice);
                }
            } else {
                proYearPrice.setText(symbol + price);
                if (!TextUtils.isEmpty(googleIdPrice)) {
                    proYearPrice.setText(googleIdPrice);
                }
            }
        } else {
            if (level == 1) {
                //2 Pro   1 	Unlimited （1代表无限，2代表普通）
                unlimitedMonthlyPrice.setText(symbol + price);
                unlimitedMonthlyPrice2.setText(symbol + price);
                if (!TextUtils.isEmpty(googleIdPrice)) {
                    unlimitedMonthlyPrice.setText(googleIdPrice);
                }
            } else {
                proMonthlyPrice.setText(symbol + price);
                proMonthlyPrice2.setText(symbol + price);
                if (!TextUtils.isEmpty(googleIdPrice)) {
                    proMonthlyPrice.setText(googleIdPrice);
                }
            }
        }
    }

    /**
     * Shows the free and pro durations as plain numbers; a missing duration block leaves both
     * texts unchanged.
     */
    public final void showDurations(PackageMembershipListMode data) {
        if (data == null) return;
        SetmealDurationBean duration = data.getDuration();
        if (duration == null) return;
        long free = duration.getFree();
        long pro = duration.getPro();
        long unlimited = duration.getUnlimited();
        freeDurationText.setText("" + free);
        proDurationText.setText("" + pro);
    }

    /**
     * The first call builds the client with this activity as the purchase listener, using the
     * application context and allowing pending one-time and prepaid purchases, then connects.
     * Product details are then fetched in onBillingSetupFinished. Later calls reuse the client and
     * re-query only when both flags allow it.
     */
    public final void setupBillingClient() {
        if (billingClient == null) {
            // 创建 BillingClient
            billingClient = BillingClient.newBuilder(AskApplication.getContext())
                    .setListener(this)
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                            .enableOneTimeProducts()
                            .enablePrepaidPlans().build())
                    .build();
            connectBilling();
        } else {
            // 已连接时重新查询商品详情
            if (shouldQueryOnConnect && billingConnected) {
                queryProductDetailsInApp();
                queryProductDetailsSubscription();
            }
        }
    }

    /**
     * Ends the Play connection when the activity is destroyed; a null client means billing was
     * never started.
     */
    public final void disconnectBilling() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    /**
     * Both channels send the item's CNY discount price and set-meal id as strings, with the
     * currency fixed to CNY. The presenter's reply comes back in onSuccess2 under aliPayType or
     * wxPayType, which launches the SDK.
     */
    public final void startPayment(boolean isMembership, int type, SetmealMembershipBean membershipBean, SetmealPackagesBean packagesBean) {
        if (type == 1) {
            // 支付宝
            showProgress(getString(R.string.text_payment_paying));
            if (isMembership) {
                //会员
                membershipBean.getCnyDiscountPrice();
                offlinePurchasePresenter.aliOnlinePay(aliPayType,
                        "" + membershipBean.getCnyDiscountPrice(), "" + membershipBean.getSetmealId(),
                        "CNY");
            } else {
                offlinePurchasePresenter.aliOnlinePay(aliPayType,
                        "" + packagesBean.getCnyDiscountPrice(), "" + packagesBean.getSetmealId(),
                        "CNY");
                packagesBean.getCnyDiscountPrice();
            }
        } else if (type == 2) {
            // 微信
            if (wxApi.isWXAppInstalled()) {
                showProgress(getString(R.string.text_payment_paying));
                if (isMembership) {
                    //会员
                    membershipBean.getCnyDiscountPrice();
                    offlinePurchasePresenter.wxOfflinePay(wxPayType,
                            "" + membershipBean.getCnyDiscountPrice(), "" + membershipBean.getSetmealId(),
                            "CNY");
                } else {
                    offlinePurchasePresenter.wxOfflinePay(wxPayType,
                            "" + packagesBean.getCnyDiscountPrice(), "" + packagesBean.getSetmealId(),
                            "CNY");
                    packagesBean.getCnyDiscountPrice();
                }
            } else {
                ToastUtil.getInstance().show(this, this.getString(R.string.text_record_wx_pay_not_install));
            }
        }
    }

    /**
     * payV2 runs on a new thread and its result is posted to aliPayHandler with what = 1, so the
     * dialog is shown on the UI thread.
     */
    public final void launchAliPay(String payInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(RechargeMemberActivity.this);
                Map<String, String> result = alipay.payV2(payInfo, true);

                result.toString();

                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                aliPayHandler.sendMessage(msg);
            }
        };

        // 在子线程中调用支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Copies the server's prepay data into a PayReq and sends it through wxApi. The outcome is
     * handled by WxPayResultReceiver when a broadcast with its action arrives.
     */
    public final void launchWxPay(RechargeDto rechargeDto) {
        // 在子线程中通过 WXAPI 发起微信支付
        Runnable wxRunnable = new Runnable() {
            @Override
            public void run() {
                PayReq req = new PayReq();
                req.appId = rechargeDto.getAppid();
                req.partnerId = rechargeDto.getMch_id();
                req.prepayId = rechargeDto.getPrepay_id();
                // Fixed package value placed in the request alongside the server-signed fields.
                req.packageValue = "Sign=WXPay";
                req.nonceStr = rechargeDto.getNonce_str();
                req.timeStamp = rechargeDto.getTimeStamp();
                req.sign = rechargeDto.getSign();
                wxApi.sendReq(req);
            }
        };
        Thread wxThread = new Thread(wxRunnable);
        wxThread.start();
    }

    /**
     * The update action is sent before the finishing check, so it goes out even when no dialog can
     * be shown, and on failures too. When subscription is true, its texts replace the payment
     * texts.
     */
    public final void showPaymentResultDialog(boolean success, boolean subscription) {
        sendAction("action_recharge_success_update_time_length");
        if (isFinishing()) return;
        if (paymentResultDialog == null) {
            paymentResultDialog = new ConfirmDialog(this);
        }
        paymentResultDialog.getTitleView().setText(getString(R.string.text_payment_results));
        paymentResultDialog.getContentView().setText(getString(success ? R.string.text_payment_results_success : R.string.text_payment_results_fail));
        if (subscription) {
            paymentResultDialog.getContentView().setText(getString(success ? R.string.text_subscription_results_success : R.string.text_subscription_results_failed));
        }
        paymentResultDialog.getConfirmButton().setText(getString(R.string.str_login_input_empty_dialog_ok));
        paymentResultDialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paymentResultDialog.dismiss();
                // onSubscriptionSuccess runs only for the success dialog; a failure dialog just
                // closes.
                if (success) {
                    onSubscriptionSuccess();
                }
            }
        });
        // Shows the dialog only if it is not already visible; a second result while it is open
        // just rewrites its texts.
        if (!paymentResultDialog.isShowing()) {
            paymentResultDialog.show();
        }
    }


    @Override
    public void bindEvents() {
         // wxApi must exist before any WeChat payment, because startPayment calls isWXAppInstalled
         // on it without a null check.
         wxApi = WXAPIFactory.createWXAPI(activity.getApplicationContext(), null);
        // 将应用的appId注册到微信
        wxApi.registerApp(AppConstants.wxAppId);

        // The receiver is registered before any payment can start; the list request and the
        // membership load then run at the same time.
        registerWxPayReceiver();
        requestPackageList();
        loadUserMembership();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // 刷新套餐列表中的 Google 商品信息
    public final void refreshPackageAdapter() {
        // Gives the adapter the current in-app map so it can show Google data, then redraws. It is
        // posted to the UI thread because the billing callback calls it.
        if (packageAdapter == null) return;
        if (isFinishing()) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                packageAdapter.setProductDetailsMap(inAppProductDetails);
                packageAdapter.notifyDataSetChanged();
            }
        });
    }

    // === 绑定 BillingClient ===
    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        //初始化结果回调，我这里简单判断下是否连接成功
       // 结果回调
        Objects.toString(billingResult);
        // Any response other than OK is treated as a failed connection and scheduled for retry;
        // success marks the client connected and starts both detail queries.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            billingConnected = true;
            // 连接成功
            queryProductDetailsInApp();
            queryProductDetailsSubscription();
        } else {
            // 连接失败
            int responseCode = billingResult.getResponseCode();
            scheduleBillingRetry();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        //连接状态回调，这个方法里并不会告知Google结果错误原因，仅仅是连接断开的回调。
        billingConnected = false;
        // Clears the connected flag so setupBillingClient will not re-query on a dead client, then
        // schedules a reconnect.
        scheduleBillingRetry();
    }

    /**
     * Posts connectBilling after the current delay and then doubles the delay up to the cap. For
     * example, three failures in a row post attempts after 1 s, 2 s and 4 s, and leave 8 s for the
     * next. No retry is scheduled once the activity is finishing.
     */
    public final void scheduleBillingRetry() {
        if (isFinishing()) return;
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                connectBilling();
            }
        }, currentRetryDelay);
        // 指数退避
        currentRetryDelay = Math.min(currentRetryDelay * 2, maxRetryDelay);
    }

    /**
     * Does nothing before the client exists or while it is ready, so duplicate retries do not
     * start a second connection.
     */
    public final void connectBilling() {
        if (billingClient != null && !billingClient.isReady()) {
            // 尝试异步连接
            billingClient.startConnection(this);
        }
    }

    /**
     * Reacts only to type 5 responses. An errCode of 0 shows success, -1 and -2 both show failure,
     * and any other code shows no dialog.
     */
    public class WxPayResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            WXResp baseResp = (WXResp) intent.getSerializableExtra("WXPayResult");
            // 5：微信支付
            if (baseResp != null && baseResp.getType() == 5) {
                if (baseResp.errCode == 0) {
                    showPaymentResultDialog(true, false);
                } else if (baseResp.errCode == -1) {
                    showPaymentResultDialog(false, false);
                } else if (baseResp.errCode == -2) {
                    showPaymentResultDialog(false, false);
                }
            }
        }
    }

    /**
     * Listens on the local broadcast manager only, for the WeChat result action.
     */
    public final void registerWxPayReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_weixin_pay_result");
        //注册微信支付回调广播
        wxPayResultReceiver = new WxPayResultReceiver();
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(wxPayResultReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered, the billing connection ended and the dialog dismissed
        // before the base class tears down the window.
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(wxPayResultReceiver);
        disconnectBilling();
        if (paymentResultDialog != null) {
            paymentResultDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * 切换会员Tab
     */
    public final void switchMemberTab(View view) {
        // Any view other than the annual tab selects the monthly tab, so only the two tab ids
        // should be passed in.
        if (view.getId() == R.id.annual_member_tab) {
            annualTabText.setTextColor(getResources().getColor(R.color.white));
            monthlyTabText.setTextColor(getResources().getColor(R.color.color_91939D));
            annualTabLine.setVisibility(View.VISIBLE);
            monthlyTabLine.setVisibility(View.GONE);
            yearMemberLayout.setVisibility(View.VISIBLE);
            monthMemberLayout.setVisibility(View.GONE);
        } else {
            annualTabText.setTextColor(getResources().getColor(R.color.color_91939D));
            monthlyTabText.setTextColor(getResources().getColor(R.color.white));
            annualTabLine.setVisibility(View.GONE);
            monthlyTabLine.setVisibility(View.VISIBLE);
            yearMemberLayout.setVisibility(View.GONE);
            monthMemberLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 切换对比Tab
     */
    public final void switchCompareTab(View view) {
        // As with the member tabs, any view other than the compare tab selects the details tab.
        if (view.getId() == R.id.compare_tab) {
            compareContent.setVisibility(View.VISIBLE);
            detailsContent.setVisibility(View.GONE);
            compareTab.setBackgroundResource(R.drawable.shape_member_tab_selected_background);
            detailsTab.setBackgroundResource(R.drawable.shape_member_tab_unselected_background);
            compareTab.setTextColor(getResources().getColor(R.color.color_23263B));
            detailsTab.setTextColor(getResources().getColor(R.color.color_91939D));
        } else {
            compareContent.setVisibility(View.GONE);
            detailsContent.setVisibility(View.VISIBLE);
            compareTab.setBackgroundResource(R.drawable.shape_member_tab_unselected_background);
            detailsTab.setBackgroundResource(R.drawable.shape_member_tab_selected_background);
            compareTab.setTextColor(getResources().getColor(R.color.color_91939D));
            detailsTab.setTextColor(getResources().getColor(R.color.color_23263B));
        }
    }

    @Override
    public void onClick(View view) {
        // The buy buttons map to a type and period pair that purchaseMembership matches against
        // the server list.
        int id = view.getId();
        if (id == R.id.back_button) {
            finish();
        } else if (id == R.id.compare_tab || id == R.id.details_tab) {
            switchCompareTab(view);
        } else if (id == R.id.annual_member_tab || id == R.id.monthly_member_tab) {
            switchMemberTab(view);
        // 等级：2 Pro，1 无限；周期：0 年度，1 月度
        } else if (id == R.id.pro_member_buy_year_button) {
            purchaseMembership(2, 0);
        } else if (id == R.id.unlimited_member_buy_year_button) {
            purchaseMembership(1, 0);
        } else if (id == R.id.pro_member_buy_month_button) {
            purchaseMembership(2, 1);
        } else if (id == R.id.unlimited_member_month_buy_button) {
            purchaseMembership(1, 1);
        } else if (id == R.id.llUnlockMembership) {
            // With a connected device, this opens that device's info or settings screen; with no
            // service or no connection, it opens device discovery.
            if (RecordPenService.getInstance() != null && RecordPenService.getInstance().isDeviceConnected()) {
                if (RecordPenService.getInstance().isC06Device) {
                    startActivity(new Intent(this, C06DeviceInfoActivity.class));
                } else {
                    startActivity(new Intent(this, RecordPenSettingActivity.class));
                }
            } else {
                startActivity(new Intent(this, RecordPenDiscoverActivity.class));
            }
        }
    }

    /**
     * If the plan list has not loaded, this only starts a reload, so the user must tap again once
     * it arrives. Otherwise the first plan matching both type and period is bound into the dialog,
     * and no match does nothing.
     */
    public final void purchaseMembership(int level, int period) {
        if (membershipListMode == null) {
            requestPackageList();
        } else {
            List<SetmealMembershipBean> membershipList = membershipListMode.getMembershipList();
            if (membershipList != null && membershipList.size() > 0) {
                for (int i = 0; i < membershipList.size(); i++) {
                    SetmealMembershipBean membershipBean = membershipList.get(i);
                    if (membershipBean.getType() == level
                            && membershipBean.getPeriod() == period) {
                        //拉起支付
                        membershipPurchaser.bindPrices(true, membershipBean, null);
                        applyProductDetails(true, membershipBean.getGoogleProductId());
                        membershipPurchaser.showPayChannels();
                        break;
                    }
                }
            }
        }
    }

    // ======= 支付结果回调 =======
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult,
                                   @Nullable List list) {
        //用户支付完成的结果异步回调
        if (billingResult == null) {
            // Logged and dropped; no purchase is processed without a result.
            Log.wtf(tag, "onPurchasesUpdated: null BillingResult");
            return;
        }
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        String.format("onPurchasesUpdated: %s %s",
                responseCode, debugMessage);
        // Only OK is acted on. Other codes, such as USER_CANCELED, change nothing on screen,
        // including any progress already shown.
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                if (list == null) {
                    return;
                }
                for (int i = 0; i < list.size(); i++) {
                    Purchase purchase = (Purchase) list.get(i);
                    Objects.toString(purchase);
                    // Each returned purchase goes through handlePurchase, which reports purchased
                    // items to the server and shows progress for pending ones.
                    handlePurchase(purchase);
                }
                break;
        }
    }

}
