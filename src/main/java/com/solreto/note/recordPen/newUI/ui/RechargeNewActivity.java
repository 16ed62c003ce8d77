/*
 * Shows recharge packages in an offline tab and an online tab and takes payment for the selected
 * one through Alipay, WeChat Pay or Google Play Billing. The package list comes back from the
 * presenter in onSuccess2 under exchangeRequestCode; it fills both adapters, collects every Google
 * product id and starts or reuses the billing client. Once billing connects, product details are
 * loaded into productDetailsMap, and purchases the store still holds are replayed through
 * handlePurchase. Alipay and WeChat orders are signed by the presenter, and their results return
 * through payResultHandler and a local broadcast. Google purchases are reported to the presenter
 * and consumed only after it answers with status 1. isOnlinePayment also sets offlinePayPending,
 * which decides whether a successful result dialog navigates away.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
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
import com.solreto.note.common.WrapContentLinearLayoutManager;
import com.solreto.note.core.BaseActivity;
import com.solreto.note.core.model.BaseModel;
import com.solreto.note.pay.alipay.AliPayResult;
import com.solreto.note.pay.wxpay.RechargeDto;
import com.solreto.note.pay.wxpay.WXResp;
import com.solreto.note.recordPen.adapter.PurchaseAdapter;
import com.solreto.note.recordPen.adapter.PurchaseOnlineAdapter;
import com.solreto.note.recordPen.model.ExchangeInvitationCodeMode;
import com.solreto.note.recordPen.model.GooglePayResult;
import com.solreto.note.recordPen.model.InvitationCodeMode;
import com.solreto.note.recordPen.model.PayInfoMode;
import com.solreto.note.recordPen.model.RechargePackageV2Mode;
import com.solreto.note.recordPen.presenter.imp.OfflinePurchaseDownloadPresenter;
import com.solreto.note.recordPen.utils.AnimationUtil;
import com.solreto.note.weight.dialog.AcUserAgreement;

import app.dialog.PayChannelDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import api.ApiConfig;
import config.AppConstants;

import app.util.PrefsHelper;
import app.util.ToastUtil;

import app.dialog2.ConfirmDialog;

/**
 * The activity is itself the purchase-update listener and the connection listener passed to the
 * billing client in initBilling and connectBilling, so the billing callbacks below all run on this
 * instance.
 */
public class RechargeNewActivity extends BaseActivity implements PurchasesUpdatedListener, BillingClientStateListener, View.OnClickListener {
    /**
     * Request code for the package-list load (getRechargePackageV2); onSuccess2, onFailure2 and
     * onError match it to store the packages and hide the progress bar.
     */
    public final int exchangeRequestCode = 391;

    public String TAG = RechargeNewActivity.class.getSimpleName();
    public RecyclerView offlineRecyclerView, onlineRecyclerView;
    public LinearLayout tabLayout;
    public TextView tvOffline, tvOnline, tvInvitationCode, tvValidityPeriod, tvDiscountInfo, tvInvitedCode;
    public View llOfflineDesc, llOnlineDesc, rlInvitationCode, rlNotInvited, rlAlreadyInvited;
    public RelativeLayout rlRecharge;
    public PurchaseAdapter offlineAdapter;
    public PurchaseOnlineAdapter onlineAdapter;
    public PayChannelDialog paymentHelper;
    public RechargePackageV2Mode rechargePackageMode;
    public OfflinePurchaseDownloadPresenter offlinePurchasePresenter;
    public ProgressBar loadProgressBar;
    public IWXAPI wxApi;
    public EditText etInvitationCode;
    public ConfirmDialog confirmDialog;
    public PayResultReceiver payResultReceiver;
    /**
     * Holds the data returned under offlinePayType; onCardPay asks for it only while it is empty.
     */
    public String pendingOrderSign;
    /**
     * Set by onCardPay before requesting the sign, so that onSuccess2 continues to onPaymentReady
     * when the sign arrives.
     */
    public boolean pendingPayFlag;
    public boolean fromOfflineDownload;
    /**
     * These are request codes that route presenter responses in onSuccess2. They differ from the
     * payType argument of startPaymentByType, where 1 selects Alipay and 2 selects WeChat.
     */
    public int wxPayType = 1;
    public int aliPayType = 2;
    public int offlinePayType = 3;
    public int payResultRequestCode = 4;
    public int googlePayRequestCode = 5;
    public int invitationRequestCode = 568;

    public BillingClient billingClient;
    /**
     * True only between a successful onBillingSetupFinished and the next disconnect; initBilling
     * checks it before querying product details again.
     */
    public boolean billingReady = false;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Starting retry delay. scheduleReconnect doubles it after each use and caps it at
     * reconnectMaxDelay.
     */
    public final long reconnectInitialDelay = 1000; // 1s
    public final long reconnectMaxDelay = 15 * 60 * 1000; // 15m
    public long reconnectDelay = reconnectInitialDelay;

    //线上/线下选择切换
    public boolean offlineTabSelected = true;
    //是否兑换过邀请码
    public boolean invitationExchanged = false;
    /**
     * Checkbox image that onClick switches between the selected and unselected icons whenever
     * treatyAgreed flips.
     */
    public ImageView treatyImage;
    /**
     * Starts as agreed. Only the online tab checks it before opening the payment dialog.
     */
    public boolean treatyAgreed = true;

    /**
     * Built with no looper argument, so it is bound to the thread that creates the activity. That
     * lets the Alipay worker thread hand its result back before any dialog is touched.
     */
    public Handler payResultHandler = new Handler() {
        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // msg.obj is the map returned by PayTask.payV2 in launchAliPay.
                    AliPayResult aliPayResult = new AliPayResult((Map<String, String>) msg.obj);
                    String resultInfo = aliPayResult.getResult();
                    String resultStatus = aliPayResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showPaymentResultDialog(true);
                    } else {
                        aliPayResult.toString();
                        showPaymentResultDialog(false);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 为false时表示当前支付的是离线套餐，支付成功后需跳转
     */
    public boolean offlinePayPending = true;

    /**
     * Filled by updateProductIds with one Google product id per package: all offline ids first,
     * then all online ids. Duplicates are kept.
     */
    public List productIds = new ArrayList<>();
    /**
     * Maps a product id to its ProductDetails. Each successful query replaces the whole map. It is
     * read when showing a Google price, when launching the billing flow and when pricing a
     * purchase in handlePurchase.
     */
    public Map productDetailsMap = new HashMap<String, ProductDetails>();
    /**
     * Only an OK response changes state. Any other response leaves the previous map in place.
     * Products the store could not return are logged only.
     */
    private ProductDetailsResponseListener productDetailsResponseListener = new ProductDetailsResponseListener() {
        @Override
        public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                List<ProductDetails> list = queryProductDetailsResult.getProductDetailsList();
                Map map = new HashMap<String, ProductDetails>();
                // With no details returned, the map is emptied and refreshPurchases is skipped, so
                // old purchases are not replayed.
                if (list.isEmpty()) {
                    productDetailsMap = new HashMap<String, ProductDetails>();
                } else {
                    for (ProductDetails productDetails: list) {
                        map.put(productDetails.getProductId(), productDetails);
                    }
                    // The map is swapped as a whole, so ids dropped from productIds also disappear
                    // from it.
                    productDetailsMap = map;

                    //处理已购列表（但当前并没有消耗）
                    refreshPurchases();
                }

                for (UnfetchedProduct unfetchedProduct : queryProductDetailsResult.getUnfetchedProductList()) {
                    Log.e(TAG, "unfetchedProduct: " + unfetchedProduct.getProductId());
                }
            }
        }
    };

    /**
     * Requests details for every id in productIds as a one-time INAPP product. billingClient must
     * already be built. It is called from onBillingSetupFinished and from initBilling once billing
     * is ready. The answer arrives in productDetailsResponseListener.
     */
    private synchronized void queryProductDetails() {
        List<QueryProductDetailsParams.Product> list = new ArrayList();
        for (int i = 0; i < productIds.size(); i++) {
            list.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId((String) productIds.get(i))
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build()
            );
        }
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(list)
                        .build();
        // Asynchronous: productDetailsMap is not updated when this method returns.
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, productDetailsResponseListener);
    }

    /**
     * Asks the store for INAPP purchases it still holds. A purchase that was never consumed comes
     * back here and goes through handlePurchase again, which reports it to the presenter once
     * more.
     */
    private void refreshPurchases() {
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();

        billingClient.queryPurchasesAsync(
                queryPurchasesParams,
                new PurchasesResponseListener() {
                    public void onQueryPurchasesResponse(
                            BillingResult billingResult,
                            List list) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            handlePurchaseList(list, productIds);
                        } else {
                            Log.e(TAG, "query async connection failed: " + billingResult.getDebugMessage());
                        }
                    }
                }
        );
    }

    /**
     * A null list is ignored. Each purchase is logged and handed to handlePurchase in list order.
     */
    public final void handlePurchaseList(List list, List skuList) {
        if (list == null) return;

        for (int i = 0; i < list.size(); i++) {
            Purchase purchase = (Purchase) list.get(i);
            Log.e(TAG, "Purchase: " + purchase);
            handlePurchase(purchase);
        }
    }

    /**
     * Only broadcasts sent through LocalBroadcastManager with this action reach PayResultReceiver.
     * onDestroy unregisters the same receiver instance.
     */
    private void registerPayReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_weixin_pay_result");
        payResultReceiver = new PayResultReceiver();
        LocalBroadcastManager.getInstance(RechargeNewActivity.this).registerReceiver(payResultReceiver, filter);
    }

    /**
     * Turns a WeChat response carried as a serializable extra into the result dialog.
     */
    public class PayResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            WXResp resp = (WXResp) intent.getSerializableExtra("WXPayResult");

            // A missing response, or one whose type is not 5, is ignored.
            if (resp != null && resp.getType() == 5) {
                // errCode 0 shows success, and -1 or -2 show failure. Any other code shows no
                // dialog.
                if (resp.errCode == 0) {
                    showPaymentResultDialog(true);
                } else if (resp.errCode == -1) {
                    showPaymentResultDialog(false);
                } else if (resp.errCode == -2) {
                    showPaymentResultDialog(false);
                }
            }
        }
    }

    /**
     * 重试连接
     */
    private void scheduleReconnect() {
        // A finishing activity schedules no new attempt.
        if (isFinishing()) return;

        // Runs on the main looper after the current delay. connectBilling skips the attempt if the
        // client is already ready.
        mainHandler.postDelayed(() -> {
            connectBilling();
            Log.e(TAG, "重连中。。。");
        }, reconnectDelay);

        // 指数退避（上限 15 分钟）
        reconnectDelay = Math.min(reconnectDelay * 2, reconnectMaxDelay);
    }

    /**
     * 显示支付中的提示
     */
    private void showPayingDialog() {
        if (isFinishing()) return;

        // Billing callbacks may call this from other threads, so the progress dialog is posted to
        // the UI thread.
        runOnUiThread(() -> showProgress(getString(R.string.text_payment_paying)));
    }

    /**
     * 微信支付
     */
    private void launchWeChatPay(RechargeDto rechargeDto) {
        // Copies the server-signed order fields into a PayReq and hands it to the WeChat app. The
        // outcome does not come back here; it arrives later through PayResultReceiver.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayReq req = new PayReq();
                req.appId = rechargeDto.getAppid();
                req.partnerId = rechargeDto.getMch_id();
                req.prepayId = rechargeDto.getPrepay_id();
                // Fixed package value sent with every request; the other fields all come from
                // rechargeDto.
                req.packageValue = "Sign=WXPay";
                req.nonceStr = rechargeDto.getNonce_str();
                req.timeStamp = rechargeDto.getTimeStamp();
                req.sign = rechargeDto.getSign();
                wxApi.sendReq(req);

                Log.e(TAG, "已发起微信支付请求");
            }
        };

        // A new thread is started for every request.
        new Thread(payRunnable).start();
    }

    /**
     * PayTask.payV2 blocks until the Alipay flow ends, so it runs on its own thread. The result
     * map is posted to payResultHandler as message 1.
     */
    private void launchAliPay(String aliOrderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask payTask = new PayTask(RechargeNewActivity.this);
                Map<String, String> result = payTask.payV2(aliOrderInfo, true);
                Log.e(TAG, result.toString());
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                payResultHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Does nothing while the client is null or already connected. Otherwise the outcome arrives in
     * onBillingSetupFinished or onBillingServiceDisconnected.
     */
    private void connectBilling() {
        if (billingClient != null && !billingClient.isReady()) {
            billingClient.startConnection(this);
        }
    }

    /**
     * The first call builds the client with the application context, enables pending one-time and
     * prepaid purchases, and connects; the product query then follows from onBillingSetupFinished.
     * Each later package reload only re-queries details, and only when an invitation code was
     * redeemed and billing is ready. Example: redeeming a code reloads packages, onPackagesLoaded
     * calls this, and the new product ids are priced.
     */
    private void initBilling() {
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(AskApplication.getContext()).setListener(this)
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().enablePrepaidPlans().build())
                    .build();

            connectBilling();
        } else {
            if (invitationExchanged && billingReady) {
                queryProductDetails();
            }
        }
    }

    /**
     * Safe to call before billing was ever built, because a null client is skipped.
     */
    private void endBillingConnection() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_recharge_new;
    }

    /**
     * Binds the views and routes their clicks to onClick. rlNotInvited and rlAlreadyInvited get
     * this listener but have no branch there, so clicks on them do nothing.
     */
    @Override
    public void initViews() {
        super.initViews();
        offlineRecyclerView = findViewById(R.id.offlineRecyclerView);
        onlineRecyclerView = findViewById(R.id.onLineRecyclerView);
        tabLayout = findViewById(R.id.tab);
        tvOffline = findViewById(R.id.tvOffline);
        tvOnline = findViewById(R.id.tvOnline);
        llOfflineDesc = findViewById(R.id.llOfflineDesc);
        llOnlineDesc = findViewById(R.id.llOnlineDesc);
        rlRecharge = findViewById(R.id.rlRecharge);
        tvInvitationCode = findViewById(R.id.tvInvitationCode);
        etInvitationCode = findViewById(R.id.etInvitationCode);
        rlInvitationCode = findViewById(R.id.rlInvitationCode);
        rlNotInvited = findViewById(R.id.rlNotInvited);
        rlAlreadyInvited = findViewById(R.id.rlAlreadyInvited);

        tvValidityPeriod = findViewById(R.id.tvValidityPeriod);
        tvDiscountInfo = findViewById(R.id.tvDiscountInformation);
        tvInvitedCode = findViewById(R.id.tvInvitedCode);
        loadProgressBar = findViewById(R.id.loadProgressBar);
        treatyImage = findViewById(R.id.ivTreaty);
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.rlRecharge).setOnClickListener(this);
        findViewById(R.id.tvOnline).setOnClickListener(this);
        findViewById(R.id.tvOffline).setOnClickListener(this);
        findViewById(R.id.tvInvitationCode).setOnClickListener(this);
        findViewById(R.id.btnSureInvite).setOnClickListener(this);
        findViewById(R.id.rlInvitationCode).setOnClickListener(this);
        findViewById(R.id.rlNotInvited).setOnClickListener(this);
        findViewById(R.id.rlAlreadyInvited).setOnClickListener(this);
        findViewById(R.id.llTreaty).setOnClickListener(this);
        findViewById(R.id.tvTreaty).setOnClickListener(this);
        findViewById(R.id.tvCommonProblem).setOnClickListener(this);
    }

    /**
     * Registers the app with the WeChat API before any WeChat payment can be sent. It then starts
     * the package load and picks the starting tab: only a true go_buy_online extra opens the
     * online tab.
     */
    @Override
    public void bindEvents() {
        wxApi = WXAPIFactory.createWXAPI(activity.getApplicationContext(), null);
        wxApi.registerApp(AppConstants.wxAppId);
        // 注册微信支付结果广播
        registerPayReceiver();
        // 获取套餐列表
        loadRechargePackages();
        if (getIntent().hasExtra("go_buy_online") && getIntent().getBooleanExtra("go_buy_online", false)) {
            switchTab(false);
        } else {
            switchTab(true);
        }
    }

    @Override
    public void initData() {
        // When true, the tvExchange branch of onClick finishes without opening the offline
        // download page again.
        fromOfflineDownload = getIntent().getBooleanExtra("intent_from_offline_download", false);
        offlinePurchasePresenter = new OfflinePurchaseDownloadPresenter(this);
        initRecyclerViews();
        initPaymentHelper();
    }

    /**
     * 线上/线下切换
     */
    public final void switchTab(boolean offline) {
        // This flag decides which list getSelectedPackage and the recharge click read, and whether
        // the treaty check applies.
        offlineTabSelected = offline;
        if (offline) {
            offlineRecyclerView.setVisibility(View.VISIBLE);
            onlineRecyclerView.setVisibility(View.GONE);
            // The tab strip is one background image whose highlighted side changes with the tab.
            // The recharge button colour also changes with it.
            tabLayout.setBackground(getResources().getDrawable(R.mipmap.ic_recharge_package_select_right));
            tvOffline.setTextColor(getResources().getColor(R.color.white));
            tvOnline.setTextColor(getResources().getColor(R.color.color_666666));
            rlRecharge.setBackgroundColor(getResources().getColor(R.color.color_main));
            llOfflineDesc.setVisibility(View.VISIBLE);
            llOnlineDesc.setVisibility(View.INVISIBLE);
        } else {
            offlineRecyclerView.setVisibility(View.GONE);
            onlineRecyclerView.setVisibility(View.VISIBLE);
            tabLayout.setBackground(getResources().getDrawable(R.mipmap.ic_recharge_package_select_left));
            tvOffline.setTextColor(getResources().getColor(R.color.color_666666));
            tvOnline.setTextColor(getResources().getColor(R.color.white));
            llOfflineDesc.setVisibility(View.INVISIBLE);
            llOnlineDesc.setVisibility(View.VISIBLE);
            rlRecharge.setBackgroundColor(getResources().getColor(R.color.color_online_recharge));
        }
    }

    /**
     * Offline packages are shown as a vertical list and online packages as a two-column grid.
     * Their selected positions index directly into the offline and online lists of
     * rechargePackageMode.
     */
    private void initRecyclerViews() {
        offlineAdapter = new PurchaseAdapter("离线", true);
        offlineRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        offlineRecyclerView.setAdapter(offlineAdapter);
        onlineAdapter = new PurchaseOnlineAdapter("在线", false);
        onlineRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        onlineRecyclerView.setAdapter(onlineAdapter);
    }

    private void initPaymentHelper() {
        // The dialog reports which channel was picked. Only payTypes 1, 2 and 4 start a payment; 3
        // and 5 do nothing here.
        paymentHelper = new PayChannelDialog(this, new PayChannelDialog.PayChannelListener() {
            @Override
            public void onGooglePay() {
                launchGoogleBilling();
            }

            @Override
            public void onConfirmPay(int payType, RechargePackageV2Mode.RechargePackage currentPackage) {
                switch (payType) {
                    case 1:
                    case 2:
                        // The price comes from currentPackage, bound in onClick. The id comes from
                        // getSelectedPackage, which reads the adapter's current selection.
                        startPaymentByType(payType, currentPackage, "" + getSelectedPackage().getId());
                        break;
                    case 3:

                        break;
                    case 4:
                        // Google payment uses the package the dialog holds, not a fresh adapter
                        // lookup.
                        launchGoogleBillingFlow(currentPackage);
                        break;
                    case 5:

                        break;
                }
            }

            @Override
            public void onCardPay() {
                // Without a held sign, one is requested under offlinePayType, and pendingPayFlag
                // lets onSuccess2 carry on once it arrives. With a sign already held, it continues
                // at once.
                if (TextUtils.isEmpty(pendingOrderSign)) {
                    onFinish2();
                    pendingPayFlag = true;
                    offlinePurchasePresenter.getBraintreeToken(offlinePayType);
                } else {
                    onPaymentReady();
                }
            }
        });
    }

    /**
     * Shows the spinner until a response for exchangeRequestCode arrives in onSuccess2, onFailure2
     * or onError.
     */
    private void loadRechargePackages() {
        loadProgressBar.setVisibility(View.VISIBLE);
        // 获取套餐列表
        offlinePurchasePresenter.getRechargePackageV2(exchangeRequestCode, "");
    }

    /**
     * 支付成功后，离线套餐返回或跳转离线下载页
     */
    private void navigateAfterPayment() {
        // Acts only when the last isOnlinePayment call classified the product as offline. With the
        // fromOfflineDownloadPage extra set, it returns RESULT_OK and closes. Otherwise it opens
        // the offline download page and leaves this activity in the stack.
        if (!offlinePayPending) {
            boolean b = getIntent().getBooleanExtra("fromOfflineDownloadPage", false);
            if (b) {
                setResult(Activity.RESULT_OK, new Intent());
                finish();
            } else {
                startActivity(new Intent(this, OfflinePurchaseDownloadActivity.class));
            }
        }
    }

    /**
     * payType 1 is Alipay and 2 is WeChat; any other value does nothing. The CNY price is sent as
     * a string, and the product id picks the online or offline endpoint. The responses come back
     * in onSuccess2 under aliPayType or wxPayType. Example: a package whose Google id contains
     * "offline" goes to aliOfflinePay and sets offlinePayPending to false.
     */
    public final void startPaymentByType(int payType, RechargePackageV2Mode.RechargePackage selectedPackage, String id) {
        if (payType == 1) { // 支付宝
            showProgress(getString(R.string.text_payment_paying));

            // 需判断选择离线还是在线充值
            if (isOnlinePayment(selectedPackage.getGoogleProductId())) { // 线上支付
                // 支付宝在线支付签名
                offlinePurchasePresenter.aliOnlinePay(aliPayType, selectedPackage.getCnyPrice() + "", id, "CNY");
            } else { // 线下支付
                offlinePurchasePresenter.aliOfflinePay(aliPayType, selectedPackage.getCnyPrice() + "", id, "CNY");
            }

            Log.e("支付宝支付", "支付类型：" + payType + ", 离线/在线：" + offlineTabSelected + ", id：" + id +
                    ", 套餐价格：" + selectedPackage.getCnyPrice());
        } else if (payType == 2) { // 微信
            // Without WeChat installed, only a toast is shown: no progress dialog and no order
            // request.
            if (wxApi.isWXAppInstalled()) { // 判断是否安装微信
                showProgress(getString(R.string.text_payment_paying));
                // 需判断选择离线还是在线充值
                if (isOnlinePayment(selectedPackage.getGoogleProductId())) { // 线上支付
                    offlinePurchasePresenter.wxOnlinePay(wxPayType, selectedPackage.getCnyPrice() + "", id, "CNY");
                } else { // 线下支付
                    offlinePurchasePresenter.wxOfflinePay(wxPayType, selectedPackage.getCnyPrice() + "", id, "CNY");
                }

                Log.e("微信支付", "支付类型：" + payType + ", 离线/在线：" + offlineTabSelected + ", id：" + id +
                        ", 套餐价格：" + selectedPackage.getCnyPrice());
            } else { // 没有微信app，不走微信支付
                ToastUtil.getInstance().show(this, getString(R.string.text_record_wx_pay_not_install));
            }
        }
    }

    /**
     * Case-insensitive check for "offline" anywhere in the id. It also rewrites offlinePayPending,
     * so whichever of startPaymentByType or handlePurchase ran last decides navigation. Examples:
     * "Pack_OFFLINE_1" returns false and sets the flag false; null or "" returns true and sets it
     * true.
     */
    public final boolean isOnlinePayment(String googleProductId) {
        offlinePayPending = true;
        if (!TextUtils.isEmpty(googleProductId) && googleProductId.toLowerCase().contains("offline")) {
            offlinePayPending = false;
            return false;
        }
        return true;
    }

    /**
     * 显示充值结果
     */
    public final void showPaymentResultDialog(boolean isPaySuccess) {
        // Sent before the finishing check and for failures too, so the update goes out even when
        // no dialog can be shown.
        sendAction("action_recharge_success_update_time_length");

        if (isFinishing()) return;

        // A single dialog is reused. Its text and click listener are set again on every call, so
        // the listener always sees this call's isPaySuccess.
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(this);
        }
        confirmDialog.getTitleView().setText(getString(R.string.text_payment_results));
        confirmDialog.getContentView().setText(getString(isPaySuccess ? R.string.text_payment_results_success
                : R.string.text_payment_results_fail));
        confirmDialog.getConfirmView().setText(getString(R.string.str_login_input_empty_dialog_ok));
        confirmDialog.getConfirmView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();

                // Navigation happens only after the user confirms a successful result.
                if (isPaySuccess) {
                    navigateAfterPayment();
                }
            }
        });
        // If the dialog is already visible, its text is updated in place instead of showing it a
        // second time.
        if (!confirmDialog.isShowing())
            confirmDialog.show();
    }

    /**
     * Uses the list for the current tab and the adapter's selected position. It returns null when
     * that list is null or the position is past its end. rechargePackageMode must already be
     * loaded.
     */
    public final RechargePackageV2Mode.RechargePackage getSelectedPackage() {
        int selectedPosition;
        List<RechargePackageV2Mode.RechargePackage> list;
        if (offlineTabSelected) {
            selectedPosition = offlineAdapter.getSelectedPosition();
            list = rechargePackageMode.getOffline();
        } else {
            selectedPosition = onlineAdapter.getSelectedPosition();
            list = rechargePackageMode.getOnline();
        }
        if (list != null && list.size() > selectedPosition) {
            return list.get(selectedPosition);
        }

        return null;
    }

    /**
     * Reached from onCardPay when a sign is already held, and from onSuccess2 when a requested
     * sign arrives while pendingPayFlag is set.
     */
    public synchronized void onPaymentReady() {

    }

    /**
     * A null model changes nothing and does not start billing. An isDiscount of 1 makes both
     * adapters show the original price. The product ids must be rebuilt before initBilling,
     * because the details query reads productIds.
     */
    public final void onPackagesLoaded(RechargePackageV2Mode data) {
        if (data == null) return;

        List<RechargePackageV2Mode.RechargePackage> offlineList = data.getOffline();
        List<RechargePackageV2Mode.RechargePackage> onlineList = data.getOnline();
        onlineAdapter.setShowOriginalPrice(data.getIsDiscount() == 1);
        offlineAdapter.setShowOriginalPrice(data.getIsDiscount() == 1);
        offlineAdapter.setData(offlineList);
        onlineAdapter.setData(onlineList);

        updateProductIds(data);

        // 初始化谷歌支付sdk
        initBilling();
    }

    /**
     * Clears first, so null data leaves the id list empty rather than stale.
     */
    public final void updateProductIds(RechargePackageV2Mode data) {
        productIds.clear();

        if (data == null) return;

        List<RechargePackageV2Mode.RechargePackage> offlineList = data.getOffline();
        List<RechargePackageV2Mode.RechargePackage> onlineList = data.getOnline();

        if (offlineList != null) {
            for (int i = 0; i < offlineList.size(); i++) {
                RechargePackageV2Mode.RechargePackage model = offlineList.get(i);
                productIds.add(model.getGoogleProductId());
            }
        }


        if (onlineList != null) {
            for (int i = 0; i < onlineList.size(); i++) {
                RechargePackageV2Mode.RechargePackage model = onlineList.get(i);
                productIds.add(model.getGoogleProductId());
            }
        }
    }

    /**
     * 消耗掉已购买的商品
     */
    public final void consumePurchase(Purchase entity) {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(entity.getPurchaseToken())
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.e(TAG, "成功消耗该商品。。。");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showPaymentResultDialog(true);
                        }
                    });
                } else {
                    // 失败消耗该商品
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showPaymentResultDialog(false);
                        }
                    });
                }
            }
        };

        billingClient.consumeAsync(consumeParams, listener);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.img_back) {
            // Back closes the invitation panel first, and only leaves the screen when the panel is
            // hidden.
            if (rlInvitationCode.getVisibility() == View.VISIBLE) {
                hideInvitePanel();
            } else {
                finish();
            }
        } else if (id == R.id.rlRecharge) {
            RechargePackageV2Mode.RechargePackage currentPackage;
            // Without loaded packages, the list is fetched again and the user is told to retry.
            if (rechargePackageMode != null) {
                if (offlineTabSelected) {
                    currentPackage = rechargePackageMode.getOffline().get(offlineAdapter.getSelectedPosition());
                } else {
                    // The treaty check applies only to online packages.
                    if (!treatyAgreed) {
                        //需阅读并同意
                        ToastUtil.getInstance().show(this, getString(R.string.text_agree_pay_treaty));
                        return;
                    }
                    currentPackage = rechargePackageMode.getOnline().get(onlineAdapter.getSelectedPosition());
                }
                offlineAdapter.getSelectedPosition();
                onlineAdapter.getSelectedPosition();
                Log.e(TAG, "支付页：" + currentPackage);
                paymentHelper.bindPackage(currentPackage);
                // 获取谷歌支付的价格
                launchGoogleBilling();
                paymentHelper.show();
            } else {
                // 重新获取套餐
                loadRechargePackages();
                ToastUtil.getInstance().show(this, getString(R.string.text_package_not_loaded_successfully));
                return;
            }
        } else if (id == R.id.tvExchange) {
            // Opens the offline download page unless the user came from it, and closes this screen
            // either way.
            if (!fromOfflineDownload) {
                startActivity(new Intent(this, OfflinePurchaseDownloadActivity.class));
            }
            finish();
        } else if (id == R.id.tvOnline) {
            switchTab(false);
        } else if (id == R.id.tvOffline) {
            switchTab(true);
        } else if (id == R.id.tvInvitationCode) {
            toggleInvitePanel();
        } else if (id == R.id.btnSureInvite) {
            exchangeInvitationCode();
        } else if (id == R.id.rlInvitationCode) {
            hideInvitePanel();
        } else if (id == R.id.llTreaty) {
            // Flips the agreement and its icon together, so the two cannot get out of step.
            synchronized (this) {
                treatyAgreed = !treatyAgreed;
                if (treatyAgreed) {
                    //选中
                    treatyImage.setImageResource(R.mipmap.ic_purchase_treaty_selected);
                } else {
                    treatyImage.setImageResource(R.mipmap.ic_purchase_treaty_select);
                }
            }

        } else if (id == R.id.tvTreaty) {
            // The stored language code is appended to the agreement URL, so the page opens in the
            // chosen language.
            String storedLanguageCode = PrefsHelper.getString("askSpName", "defaultLanguage");
            Intent intent = new Intent(this, AcUserAgreement.class);
            intent.putExtra("url", ApiConfig.userAgreementUrl + storedLanguageCode);
            intent.putExtra("isPurchaseAgreement", true);
            startActivity(intent);
            String baseUrl = ApiConfig.baseUrl;
        } else if (id == R.id.tvCommonProblem) {
            startActivity(new Intent(this, PayCommonProblemActivity.class));
        }
    }

    /**
     * 开始兑换邀请码
     */
    public final void exchangeInvitationCode() {
        String invitationCode = etInvitationCode.getText().toString().trim();
        if (TextUtils.isEmpty(invitationCode)) {
            ToastUtil.getInstance().show(this, getString(R.string.text_please_enter_your_invitation_code));
            return;
        }
        offlinePurchasePresenter.exchangeInvitationCode(invitationRequestCode, invitationCode);
    }

    /**
     * 开关显示邀请码面板
     */
    public final void toggleInvitePanel() {
        // Toggling while the panel is visible hides it. It cannot open before packages have
        // loaded.
        if (rlInvitationCode.getVisibility() == View.VISIBLE) {
            hideInvitePanel();
            return;
        }
        if (rechargePackageMode == null) return;
        // 显示邀请码面板
        showInvitePanel();
        // 邀请码信息
        InvitationCodeMode invitationCode = rechargePackageMode.getInvitationCode();
        // The redeemed-code details are shown only when the package data says a discount applies
        // and carries a code. Otherwise the entry form is shown.
        if (rechargePackageMode.getIsDiscount() == 1 && invitationCode != null) {
            // 显示已邀请邀请码信息
            showInvitedState(invitationCode);
        } else {
            // 显示输入邀请码状态
            rlNotInvited.setVisibility(View.VISIBLE);
            rlAlreadyInvited.setVisibility(View.GONE);
        }
    }

    public final void showInvitePanel() {
        AnimationUtil.fadeIn(rlInvitationCode);
    }

    /**
     * Hides the keyboard as well, since the panel holds the code input.
     */
    public final void hideInvitePanel() {
        AnimationUtil.fadeOut(rlInvitationCode);
        hideKeyboard();
    }

    /**
     * 显示已邀请状态
     */
    public final void showInvitedState(InvitationCodeMode invitationCode) {
        rlNotInvited.setVisibility(View.GONE);
        rlAlreadyInvited.setVisibility(View.VISIBLE);
        tvValidityPeriod.setText(String.valueOf(invitationCode.getEndTime()));
        tvDiscountInfo.setText(String.valueOf(invitationCode.isDiscountRatio()));
        tvInvitedCode.setText(String.valueOf(invitationCode.getInvitationCode()));

        PrefsHelper.putBoolean("askSpName", "sp_has_show_package_price_after_discount", true);
    }


    /**
     * Does not start a purchase. It only gives the dialog the ProductDetails used to show the
     * Google price, and returns silently when none is loaded for the selected package.
     * getSelectedPackage must return a package here.
     */
    public final void launchGoogleBilling() {
        RechargePackageV2Mode.RechargePackage currentPackage = getSelectedPackage();

        String googleProductId = currentPackage.getGoogleProductId();
        ProductDetails productDetails = (ProductDetails) productDetailsMap.get(googleProductId);
        if (productDetails == null) return;

        paymentHelper.setGooglePrice(productDetails);
    }

    /**
     * Missing details, because the query has not finished or the id is unknown to the store, end
     * in a toast. Otherwise one product is passed to the store's purchase screen. The purchase
     * itself arrives later in onPurchasesUpdated, not in the returned result.
     */
    public final void launchGoogleBillingFlow(RechargePackageV2Mode.RechargePackage rechargePackage) {
        String googleProductId = rechargePackage.getGoogleProductId();
        ProductDetails productDetails = (ProductDetails) productDetailsMap.get(googleProductId);
        if (productDetails == null) {
            ToastUtil.getInstance().show(AskApplication.getContext(), getString(R.string.text_google_in_app_purchase_error));
            return;
        }

        List productDetailsParamsList = new ArrayList();
        productDetailsParamsList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build()
        );

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        // Launch the billing flow
        BillingResult billingResult = billingClient.launchBillingFlow(RechargeNewActivity.this, billingFlowParams);
        String debugMessage = billingResult.getDebugMessage();
        int responseCode = billingResult.getResponseCode();
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered and billing is closed before super, and any result dialog
        // is dismissed so its window does not outlive the activity.
        LocalBroadcastManager.getInstance(RechargeNewActivity.this).unregisterReceiver(payResultReceiver);
        // 关闭谷歌支付的链接
        endBillingConnection();
        if (confirmDialog != null) confirmDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Every presenter response is routed by its request code.
     */
    @Override
    public void onSuccess2(BaseModel baseModel, int requestCode) {
        super.onSuccess2(baseModel, requestCode);
        if (requestCode == exchangeRequestCode) {
            loadProgressBar.setVisibility(View.GONE);
            // Stored even when null; onPackagesLoaded then returns early, and the recharge click
            // keeps asking for a reload.
            rechargePackageMode = (RechargePackageV2Mode) baseModel.getData();
            onPackagesLoaded(rechargePackageMode);
        } else if (requestCode == aliPayType) {
            PayInfoMode payInfoMode = (PayInfoMode) baseModel.getData();
            launchAliPay(payInfoMode.getPayinfo());
        } else if (requestCode == wxPayType) {
            RechargeDto rechargeDto = (RechargeDto) baseModel.getData();
            launchWeChatPay(rechargeDto);
        } else if (requestCode == offlinePayType) {
            // The sign is kept for later card payments, so the next onCardPay skips the request.
            pendingOrderSign = (String) baseModel.getData();
            Log.e(TAG, "线下支付后的签名：" + baseModel.getData());

            if (pendingPayFlag) {
                onPaymentReady();
            }
        } else if (requestCode == payResultRequestCode) {
            Log.e(TAG, "支付成功：" + baseModel.getData());

            showPaymentResultDialog(true);
        } else if (requestCode == googlePayRequestCode) {
            GooglePayResult googlePayResult = (GooglePayResult) baseModel.getData();
            // Status 1 means the presenter accepted the Google purchase, which is then consumed.
            // Any other status goes to onError, and no dialog is shown here.
            if (googlePayResult.getStatus() == 1) {
                // 消耗掉已购买的商品
                consumePurchase(googlePayResult.getPurchase());
            } else {
                onError(googlePayRequestCode);
            }
        } else if (requestCode == invitationRequestCode) {
            // 兑换邀请码结果
            ExchangeInvitationCodeMode invitationMode = (ExchangeInvitationCodeMode) baseModel.getData();
            // Status 0 or a null model shows a toast. Statuses other than 0 and 1 do nothing.
            if (invitationMode == null || invitationMode.getStatus() == 0) {
                // 兑换失败
                ToastUtil.getInstance().show(this, getString(R.string.text_recharge_invitation_code_exchange_failed));
                return;
            } else if (invitationMode.getStatus() == 1) {
                // 兑换邀请码成功
                invitationExchanged = true;
                // 关闭键盘
                hideKeyboard();
                // 显示已邀请界面
                showInvitedState(invitationMode.getInvitationCode());

                // 重新获取套餐
                loadRechargePackages();
            }
        }
    }

    @Override
    public void onFailure2(int code, String message, int requestCode) {
        super.onFailure2(code, message, requestCode);

        // Only the package load owns the progress bar. Failures of other requests leave it as it
        // is.
        if (requestCode == exchangeRequestCode) {
            loadProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError(int requestCode) {
        super.onError(requestCode);

        // Same rule as onFailure2: only the package-list request hides the progress bar here.
        if (requestCode == exchangeRequestCode) {
            loadProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        Log.e(TAG, "onBillingSetupFinished: " + billingResult);
        // A successful connection marks billing ready and loads product details. Any other
        // response retries with the growing delay.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            billingReady = true;
            // 查询产品详情
            queryProductDetails();
        } else {
            Log.e(TAG, "onBillingSetupFinished: " + billingResult.getResponseCode());

            scheduleReconnect();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Later package reloads will not query details until a reconnect succeeds.
        billingReady = false;

        scheduleReconnect();
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // Guards against a null result even though the parameter is declared non-null.
        if (billingResult == null) {
            Log.wtf(TAG, "onPurchasesUpdated: null BillingResult");
            return;
        }

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(TAG, String.format("onPurchasesUpdated: %s %s", responseCode, debugMessage));
        // Only OK is handled; cancellations and errors are only logged. Each purchase goes through
        // the same handlePurchase used when replaying owned purchases.
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                if (purchases == null) {
                    Log.d(TAG, "onPurchasesUpdated: null purchase list");
                    return;
                } else {
                    for (Purchase purchase : purchases) {
                        Log.e(TAG, "Purchase: " + purchase);
                        handlePurchase(purchase);
                    }
                }
                break;
        }
    }

    /**
     * A pending purchase only shows the progress dialog and is not reported. A purchased one is
     * reported to the presenter once it exists, under googlePayRequestCode, and the answer is
     * handled in onSuccess2.
     */
    public void handlePurchase(Purchase purchase) {
        if (purchase == null) return;

        // Purchase retrieved from BillingClient#queryPurchasesAsync or your PurchasesUpdatedListener.
        // 支付处理中
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            // 显示等待动画
            showPayingDialog();
        }

        // Purchased
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // The presenter is created in initData; purchases reported before that are skipped.
            if (offlinePurchasePresenter != null) { // 初始化后可以完成下列操作
                Purchase appPurchase = purchase;

                // 获取当前购买的商品信息，用于完成支付的后续动作
                String productId = "";
                String localizedPrice = "";
                String currencyCode = "";
                ArrayList<String> skus = appPurchase.getSkus(); // SKU products that were sold to the user
                if (skus != null && skus.size() > 0) {
                    // Only the first product of the purchase is priced and reported.
                    productId = skus.get(0);
                    ProductDetails productDetails = (ProductDetails) productDetailsMap.get(productId);

                    // Without loaded details, the price and currency stay empty strings but the
                    // purchase is still reported.
                    if (productDetails != null) {
                        ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
                        if (oneTimePurchaseOfferDetails != null) {
                            // The price is sent in micros as text: a price of 6.99 becomes
                            // "6990000".
                            localizedPrice = oneTimePurchaseOfferDetails.getPriceAmountMicros() + "";
                            currencyCode = oneTimePurchaseOfferDetails.getPriceCurrencyCode();
                        }
                    }
                }
                // 显示等待动画
                showPayingDialog();
                // The same "offline" substring rule picks the online or offline endpoint here too.
                // It also sets offlinePayPending for navigation after the result dialog.
                if (isOnlinePayment(productId)) {
                    offlinePurchasePresenter.googleOnlinePay(googlePayRequestCode, localizedPrice, productId, currencyCode, appPurchase);
                } else {
                    offlinePurchasePresenter.googleOfflinePay(googlePayRequestCode, localizedPrice, productId, currencyCode, appPurchase);
                }
            }
        }
    }
}
