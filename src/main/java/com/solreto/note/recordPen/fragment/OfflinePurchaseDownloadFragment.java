/*
 * Lists offline translation languages with their downloadable resource info, lets the user select
 * rows, and downloads and unpacks a language pack on request. The presenter loads the list;
 * onSuccess2 keeps the response and updateData merges each resource entry into the adapter's
 * language list by matching language id to resource code. A download fetches the shared "config"
 * pack first when it is not yet marked unpacked, then the chosen language pack, and each finished
 * zip is unpacked on a single-thread executor. Download callbacks, the unzip listener and
 * refreshProgress share the progress fields, which refreshProgress combines into one percentage on
 * the UI thread, closing the dialog at 100.
 */
package com.solreto.note.recordPen.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solreto.note.AskApplication;
import com.solreto.note.R;
import com.solreto.note.common.WrapContentLinearLayoutManager;
import com.solreto.note.core.BaseFragment;
import com.solreto.note.core.model.BaseModel;
import com.solreto.note.recordPen.adapter.OfflinePurchaseDownloadAdapter;
import com.solreto.note.recordPen.model.PurchaseDownloadMode;
import com.solreto.note.recordPen.model.TranslateLanModel;
import com.solreto.note.recordPen.newUI.ui.OfflineDetailedInstructionsActivity;
import com.solreto.note.recordPen.presenter.imp.OfflinePurchaseDownloadPresenter;
import com.solreto.note.recordPen.service.RecordPenService;
import com.solreto.note.recordPen.utils.DownloadOfflineConfig;
import com.solreto.note.recordPen.utils.FilePathUtil;
import com.solreto.note.translate.model.BltContant;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import listener.OnItemClickListener;
import listener.OnItemClickListener2;

import app.util.FileUtils;
import app.util.PrefsHelper;
import app.util.ToastUtil;
import app.util.ZipUtil;

import app.dialog2.PrivacyDialog;

/**
 * Receives DownloadOfflineConfig callbacks for both the config pack and the language pack, told
 * apart by the flag code "config", and receives clicks from the recharge row.
 */
public class OfflinePurchaseDownloadFragment extends BaseFragment implements DownloadOfflineConfig.OnDownloadListener, View.OnClickListener {
    /**
     * REQUEST_CODE_DOWNLOAD is used only for the post-unzip report, and onFailure2 and onError
     * drop its failures so the user sees no error for it.
     */
    public final int REQUEST_CODE_LOAD_LANGUAGES = 1040;
    public final int REQUEST_CODE_DOWNLOAD = 1041;
    public RecyclerView recyclerView;
    public TextView balanceText;
    // Adapter
    public OfflinePurchaseDownloadAdapter adapter;
    public String tag3 = OfflinePurchaseDownloadFragment.class.getSimpleName();

    // Presenter
    public OfflinePurchaseDownloadPresenter presenter;

    // API数据
    public PurchaseDownloadMode purchaseData;
    // 缓存暂时的下载数据，下载成功则马上更新界面
    public PurchaseDownloadMode pendingPurchaseData;
    // 存储语言数据
    public ArrayList languageList = new ArrayList<>();

    // 当前操作的语言模型
    public TranslateLanModel currentLanguage;

    // 下载dialog
    public PrivacyDialog downloadDialog;
    public ProgressBar downloadProgressBar;
    public TextView progressText;

    public ExecutorService executor;

    public String zipSuffix = ".zip";

    // 常量
    public final int RECHARGE_REQUEST_CODE = 183; // 充值请求代码
    public final int RESULT_REQUEST_CODE = 184;
    public final long CLICK_INTERVAL = 500; // 防抖间隔

    /**
     * Shared by the row download tap and the dialog's download button, so a tap on either within
     * 500 ms of the other is ignored.
     */
    public volatile long lastClickTime = 0; // 用于防抖

    // 记录是否使用集合大小占比判断
    public boolean isWeightedProgress = false;

    /**
     * Sum of configProgress, downloadProgress and unzipProgress, clamped to 99 until both done
     * flags are true.
     */
    public int totalProgress = 0;

    // config资源下载进度
    public int configProgress = 0;

    // 语言资源下载进度
    public int downloadProgress = 0;

    // 语言包解压进度
    public int unzipProgress = 0;


    public boolean isDownloading = false;

    // config资源是否下载和解压完成
    public boolean isConfigDone = false;

    // 语言包是否解压完成
    public boolean isLangDone = false;

    /**
     * Fractions of the combined download size used when the config pack is fetched as well; a 30
     * MB language plus a 10 MB config gives langWeight 0.75 and configWeight 0.25. Both go back to
     * 0.5 in resetDownloadState.
     */
    public float configWeight = 0.5f;
    public float langWeight = 0.5f;// 权重

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        // Both recharge views use this fragment as their click listener, but onClick reacts only
        // to rlRecharge.
        recyclerView = view.findViewById(R.id.rlData);
        balanceText = view.findViewById(R.id.tvCurrentCurrency);
        view.findViewById(R.id.rlRecharge).setOnClickListener(this);
        view.findViewById(R.id.tvRecharge).setOnClickListener(this);
    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.fg_offline_purchase_download;
    }

    @Override
    public void onFirstHidden() {
    }

    public void loadLanguages() {
        // The list request is posted to run 150 ms later on the RecyclerView's queue, so onFinish2
        // below runs before the request has been sent.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                presenter.loadOfflineLangList(REQUEST_CODE_LOAD_LANGUAGES);
            }
        }, 150);
        onFinish2();
    }

    @Override
    public void onFailure2(int what, String errorMsg, int requestCode) {
        // Failures of the download report are swallowed; all other request codes take the base
        // class handling.
        if (requestCode == REQUEST_CODE_DOWNLOAD) return;
        super.onFailure2(what, errorMsg, requestCode);
    }

    public void initComponents() {
        // A single worker runs unzips one at a time in submission order, so the config unzip
        // queued first finishes before the language unzip starts.
        executor = Executors.newSingleThreadExecutor();
        presenter = new OfflinePurchaseDownloadPresenter(this);
        initRecyclerView();
    }

    public final void refreshRecordPen() {
        if (isAdded()) {
            balanceText.post(new Runnable() {
                @Override
                public void run() {
                    RecordPenService.onOfflineConfigReady();
                }
            });
        }
    }


    @Override
    public void loadData() {
        // initComponents must run first because the delayed request in loadLanguages uses the
        // presenter it creates.
        initComponents();
        loadLanguages();
    }

    /**
     * Returns false for a missing or empty list, and shows a toast and returns false when no row
     * is selected; only the selected rows decide the result.
     */
    public final boolean validateSelection() {
        if (adapter == null || adapter.getData() == null
                || adapter.getData().size() <= 0) {
            return false;
        }
        ArrayList<TranslateLanModel> list = adapter.getData();
        ArrayList<TranslateLanModel> selectedList = new ArrayList<>();

        ArrayList<TranslateLanModel> notExchangeList = new ArrayList<>();
        ArrayList<TranslateLanModel> downloadSuccessList = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            TranslateLanModel languageModel = list.get(i);
            if (languageModel.isSelected()) {
                selectedList.add(languageModel);
            }
            if (languageModel.getResourceInfoBean() != null
                    && languageModel.getResourceInfoBean().getIsExchange() == 1) {
                notExchangeList.add(languageModel);
            }
            if (PrefsHelper.getBoolean("askSpName", "sp_offline_unzip_success" + languageModel.getFlagCode(), false)) {
                downloadSuccessList.add(languageModel);
            }
        }


        if (selectedList.size() == 0) {
            ToastUtil.getInstance().show(requireActivity(),
                    getString(R.string.text_offline_purchase_lang_no_select));
            return false;
        }
        return true;
    }

    private void initRecyclerView() {
        // The adapter is given the languageList reference itself, so populateLanguages can fill it
        // in place before calling setData again.
        adapter = new OfflinePurchaseDownloadAdapter();
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        adapter.setData(languageList);
        adapter.setDownloadListener(new OnItemClickListener2<TranslateLanModel>() {
            @Override
            public void onItemDataClick(TranslateLanModel translateLanModel, int i) {
                // currentLanguage is set even when the tap is rejected below, and
                // showDownloadDialog reads it.
                currentLanguage = translateLanModel;
                // The "cannot download" check comes before the debounce, so its toast appears on
                // every tap.
                if (translateLanModel.getResourceInfoBean() != null
                        && translateLanModel.getResourceInfoBean().getIsCanDownload() == 0) {
                    ToastUtil.getInstance().show(AskApplication.getContext(),
                            getString(R.string.text_offline_download_count_failed)
                    );
                    return;
                }
                if (System.currentTimeMillis() - lastClickTime < CLICK_INTERVAL) return;
                lastClickTime = System.currentTimeMillis();
                showDownloadDialog();
            }
        });
        adapter.setExtraListener(new OnItemClickListener2<TranslateLanModel>() {
            @Override
            public void onItemDataClick(TranslateLanModel translateLanModel, int i) {
                if (languageList == null) return;
                // 找到对应的数据，改变选中状态
                translateLanModel.setSelected(!translateLanModel.isSelected());
                languageList.set(i, translateLanModel);
                adapter.notifyDataSetChanged();
            }
        });
        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Every row click opens the same instructions screen, whatever the position.
                Intent intent = new Intent(requireActivity(), OfflineDetailedInstructionsActivity.class);
                startActivity(intent);
            }
        });

    }

    private void showDownloadDialog() {
        // Without resource info there is nothing to size or download, so no dialog is shown.
        if (currentLanguage.getResourceInfoBean() == null) return;
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_offline_lang_download, null);
        downloadDialog = new PrivacyDialog(activity);
        downloadDialog.setContentView(view);
        downloadDialog.setCanceledOnTouchOutside(false);

        View llDownload = downloadDialog.findViewById(R.id.llDownload);
        TextView tvFileSize = downloadDialog.findViewById(R.id.tvFileSize);
        View rlProgress = downloadDialog.findViewById(R.id.rlProgress);
        downloadProgressBar = downloadDialog.findViewById(R.id.downloadProgress);
        View cancelLayout = downloadDialog.findViewById(R.id.rlCancelDownload);
        View tvDownload = downloadDialog.findViewById(R.id.tvDownload);
        View tvCancel = downloadDialog.findViewById(R.id.tvCancel);

        TextView tvName = downloadDialog.findViewById(R.id.tvName);
        progressText = downloadDialog.findViewById(R.id.tvProgress);

        // 计算下载和解压所需空间
        long sizeOfCurrentLanguage = 0;
        long afterDecompressionSize = 0;
        // Evaluated once when the dialog opens and captured by the download button, so the choice
        // between one or two downloads is fixed for this dialog.
        final boolean isConfigReady = isConfigReady();
        if (isConfigReady) {
            sizeOfCurrentLanguage = currentLanguage.getResourceInfoBean().getSize();
            afterDecompressionSize = currentLanguage.getResourceInfoBean().getAfterDecompressionSize();
        } else {
            // When config is not ready, its sizes are added, which needs purchaseData from an
            // earlier successful load; 30 MB language plus 10 MB config shows 40 MB.
            sizeOfCurrentLanguage = currentLanguage.getResourceInfoBean().getSize() + purchaseData.getConfigInfo().getSize();
            afterDecompressionSize = currentLanguage.getResourceInfoBean().getAfterDecompressionSize() + purchaseData.getConfigInfo().getAfterDecompressionSize();
        }

        final long total = sizeOfCurrentLanguage;
        final long finalAfterDecompressionSize = afterDecompressionSize;

        String translation = BltContant.getOfflineDownload(AskApplication.getContext(), currentLanguage.getFlagCode());
        tvName.setText(translation + "");
        tvFileSize.setText(getString(R.string.text_offline_download_file_size)
                + FileUtils.formatFileSize(total));

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes the dialog; no download has been started from this button.
                downloadDialog.dismiss();
            }
        });

        // 取消下载
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops both an active download and an active unzip, since either may be running.
                downloadDialog.dismiss();
                DownloadOfflineConfig.get().stopDownload();
                ZipUtil.cancel();
            }
        });

        tvDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClickTime < CLICK_INTERVAL) return;
                lastClickTime = System.currentTimeMillis();

                // 使用实际要下载的大小进行空间检测
                if (!hasEnoughStorage(total, finalAfterDecompressionSize)) {
                    ToastUtil.getInstance().show(AskApplication.getContext(),
                            getString(R.string.text_insufficient_storage)
                    );
                    return;
                }

                // Clears progress, done flags and weights left over from any earlier attempt
                // before starting.
                resetDownloadState();
                llDownload.setVisibility(View.GONE);
                cancelLayout.setVisibility(View.VISIBLE);
                tvFileSize.setVisibility(View.INVISIBLE);
                rlProgress.setVisibility(View.VISIBLE);

                String downloadingText = BltContant.getOfflineDownloading(AskApplication.getContext(), currentLanguage.getFlagCode());

                tvName.setText(downloadingText + "");
                // 如果config已存在
                if (isConfigReady) {
                    // Only the language pack is fetched, so the config share stays 0 and
                    // isConfigDone is set now so that only isLangDone gates 100%.
                    isWeightedProgress = false;
                    isConfigDone = true;
                    DownloadOfflineConfig.get().download(
                            currentLanguage.getResourceInfoBean().getUrl(),
                            FilePathUtil.getOfflineZipResourceDownloadFile(currentLanguage.getFlagCode()),
                            currentLanguage.getFlagCode(),
                            OfflinePurchaseDownloadFragment.this
                    );
                } else {

                    // 计算占比
                    if (total > 0) {
                        langWeight = currentLanguage.getResourceInfoBean().getSize() * 1.0f / total;
                        configWeight = purchaseData.getConfigInfo().getSize() * 1.0f / total;
                    }
                    isWeightedProgress = true;

                    // The config pack goes first; onDownloadSuccess starts the language download
                    // when the "config" download completes.
                    DownloadOfflineConfig.get().download(
                            purchaseData.getConfigInfo().getUrl(),
                            FilePathUtil.getOfflineZipResourceDownloadFile("config"),
                            "config",
                            OfflinePurchaseDownloadFragment.this
                    );
                }
            }
        });


        downloadDialog.show();
    }

    private boolean hasEnoughStorage(long downloadSize, long decompressSize) {
        long availableSize = FilePathUtil.getAvailableInternalMemorySize(AskApplication.getContext());
        // Free space must be strictly greater than the sum; equal space fails.
        return availableSize > downloadSize + decompressSize;
    }

    /**
     * A stored unzip-success flag means ready; otherwise any leftover config zip is deleted so the
     * next download writes a fresh file.
     */
    private boolean isConfigReady() {
        // 先判断 config 是否已解压成功
        boolean isConfigDone = PrefsHelper.getBoolean("askSpName",
                "sp_offline_unzip_success" + "config", false);
        if (isConfigDone) return true;

        // 检查文件是否存在
        File resourceFile = new File(FilePathUtil.getOfflineZipResourceDownloadFile("config"));
        if (resourceFile.exists()) {
            resourceFile.delete();
        }
        return false;
    }

    /**
     * 解压 zip 资源包
     */
    private void unzipResource(String zipFile, String flagCode) {
        try {
            ZipUtil.unzip(zipFile, FilePathUtil.PATH, new ZipUtil.ProgressListener() {
                @Override
                public void onProgress(long unzippedBytes) {
                    isDownloading = false;
                    // For a language pack the unpacked share is 4% when weighted and 5% otherwise;
                    // 50 of 100 MB is 50%, giving (int) 2.0 = 2 weighted or (int) 2.5 = 2
                    // unweighted. Download shares reach at most 95, so weighted totals top out at
                    // 99 and unweighted at 100.
                    if (!TextUtils.equals(flagCode, "config")) {
                        long total = currentLanguage.getResourceInfoBean().getAfterDecompressionSize();

                        int percent = Math.round((unzippedBytes / (float) total) * 100);
                        // 解压过程 占比 5%

                        if (isWeightedProgress) {
                            unzipProgress = (int) ((percent * 0.04f));
                        } else {
                            unzipProgress = (int) ((percent * 0.05f));
                        }
                    } else {
                        if (TextUtils.equals(flagCode, "config")) {
                            // Config unzip adds no percentage; its first progress callback already
                            // marks config as done.
                            isConfigDone = true;
                        }
                    }
                    refreshProgress();


                }

                @Override
                public void onFinished() {
                    // The stored flag is what isConfigReady and validateSelection read later for
                    // this flag code.
                    PrefsHelper.putBoolean("askSpName",
                            "sp_offline_unzip_success" + flagCode, true);
                    // Only language packs are reported to the server; a finished config instead
                    // triggers refreshRecordPen.
                    if (presenter != null && !TextUtils.equals(flagCode, "config")) {
                        presenter.uploadDownloadData(REQUEST_CODE_DOWNLOAD, flagCode);
                    }
                    if (TextUtils.equals(flagCode, "config")) {
                        isConfigDone = true;
                        refreshRecordPen();
                    } else {
                        isLangDone = true;
                    }
                    refreshProgress();
                    isDownloading = false;
                }
            });

        } catch (Exception e) {
            // An unzip failure clears isDownloading and, when the fragment is still attached,
            // closes the dialog with a failure toast.
            e.printStackTrace();
            isDownloading = false;
            if (isAdded()) {
                onDownloadFailed(zipFile, flagCode);
            }
        }
    }

    private void updateDownloadProgress(int progress, String flagCode) {
        if (isWeightedProgress) {
            if (TextUtils.equals(flagCode, "config")) {
                // Download progress takes 95% of the bar, split by weight; progress 50 with
                // configWeight 0.25 gives (int) 11.875 = 11.
                configProgress = (int) (progress * 0.95f * configWeight);
            } else {
                downloadProgress = (int) (progress * 0.95f * langWeight);
            }
        } else {
            downloadProgress = (int) (progress * 0.95f);
        }
        refreshProgress();
    }

    /**
     * 刷新进度
     */
    private void refreshProgress() {
        // Callbacks can arrive off the main thread, so the UI update is posted to it, and nothing
        // is done once the fragment is detached.
        Activity host = getActivity();
        if (host == null) return;
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Nothing is shown until the dialog has created the progress bar.
                if (downloadProgressBar != null) {
                    totalProgress = (configProgress + downloadProgress + unzipProgress);

                    // Rounding or a late callback can push the sum to 100 before both parts
                    // finish, so it is held at 99.
                    if (totalProgress >= 100 && (!isConfigDone || !isLangDone)) {
                        totalProgress = 99;
                    }

                    // Once both parts are done, 100 is forced even if the summed shares fell
                    // short, as in the weighted case.
                    if (isConfigDone && isLangDone) {
                        totalProgress = 100;
                    }


                    downloadProgressBar.setProgress(totalProgress);
                    progressText.setText(String.valueOf(totalProgress) + "%");

                    // Reaching 100 closes the dialog and refreshes the list.
                    if (totalProgress >= 100) {
                        showDownloadSuccess();
                    }

                }
            }
        });
    }

    private void showDownloadSuccess() {
        if (downloadDialog != null) {
            downloadDialog.dismiss();
            // Reapplies the last loaded response; no new request is made here.
            updateData(pendingPurchaseData);
            ToastUtil.getInstance().show(AskApplication.getContext(), getErrorMessage(R.string.text_offline_download_success));
        }
    }

    private void updateData(PurchaseDownloadMode model) {
        // A null model or one without resource info is ignored, leaving the previous data and
        // balance on screen.
        if (model != null && model.getResourceInfo() != null) {
            this.purchaseData = model;
            // 更新余币
            balanceText.setText(String.valueOf(purchaseData.getAccountBalance()));
            populateLanguages(model);
        }
    }

    private void populateLanguages(PurchaseDownloadMode data) {
        // The language list is built once from the JSON_TRANSLATION text, initialised first if
        // null, keeping languages that support offline use except the one with id 29.
        if (languageList == null || languageList.size() == 0) {
            ArrayList<TranslateLanModel> lanList = new ArrayList<>();
            if (BltContant.JSON_TRANSLATION == null) {
                BltContant.initLang(AskApplication.getContext());
            }
            Type type = new TypeToken<ArrayList<TranslateLanModel>>() {
            }.getType();
            lanList = new Gson().fromJson(BltContant.JSON_TRANSLATION, type);
            for (TranslateLanModel model : lanList) {
                boolean supportOffline = model.isSupportOffline();
                if (supportOffline && supportOffline && model.getId() != 29) {
                    languageList.add(model);
                }
            }
        }

        List<PurchaseDownloadMode.ResourceInfoBean> rawList = data.getResourceInfo();
        // Each language takes the first resource entry whose code equals its id; a language with
        // no match keeps whatever resource info it already had.
        for (int i = 0; i < languageList.size(); i++) {
            TranslateLanModel bean = (TranslateLanModel) languageList.get(i);
            for (int j = 0; j < rawList.size(); j++) {
                PurchaseDownloadMode.ResourceInfoBean raw = rawList.get(j);
                if (bean.getId() == raw.getCode()) {
                    bean.setResourceInfoBean(raw);
                    break;
                }
            }
        }
        // Passes the same list again so the adapter shows the merged resource info.
        adapter.setData(languageList);
    }

    /**
     * 处理充值结果
     */
    private void handleRechargeResult(PurchaseDownloadMode rechargeModel) {
        // A null result from the recharge screen changes nothing and shows no toast.
        if (rechargeModel != null) {
            updateData(rechargeModel);
            ToastUtil.getInstance().show(requireActivity(), getErrorMessage(R.string.text_exchange_succeeded));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful recharge clears selections, then applies the model returned in the "data"
        // extra.
        if (requestCode == RECHARGE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // 刷新语言列表，取消多余勾选的数据
            clearSelection();
            PurchaseDownloadMode rechargeModel = (PurchaseDownloadMode) data.getSerializableExtra("data");
            handleRechargeResult(rechargeModel);
        }
        // The list is reloaded after every activity result, whatever the request or result code.
        presenter.loadOfflineLangList(REQUEST_CODE_LOAD_LANGUAGES);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rlRecharge) {
            // Only validates; with nothing selected the user gets a toast.
            validateSelection();
        }
    }

    /**
     * Resets every progress part, done flag and weight to its starting value.
     */
    private void resetDownloadState() {
        totalProgress = 0;
        configProgress = 0;
        downloadProgress = 0;
        unzipProgress = 0;
        isDownloading = false;
        isConfigDone = false;
        isLangDone = false;
        langWeight = 0.5f;
        configWeight = 0.5f;
    }

    private void clearSelection() {
        // 刷新语言列表，取消多余勾选的数据
        if (languageList != null && languageList.size() > 0) {
            for (Object language : languageList) {
                ((TranslateLanModel) language).setSelected(false);
            }
        }
    }

    @Override
    public void onHidden() {

    }

    @Override
    public void onVisible() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (executor != null) {
            // shutdown lets queued unzips finish; later submissions are rejected, which
            // onDownloadSuccess handles by starting a plain thread.
            executor.shutdown();
        }
    }


    @Override
    public void onDownloading(int progress, String url, String flagCode) {
        updateDownloadProgress(progress, flagCode);
    }

    @Override
    public void onDownloadSuccess(String path, String flagCode) {
        // Queues the unzip, falling back to a new thread once the executor is shut down.
        File file = new File(path);
        long total = file.length();

        Runnable unzipTask = new Runnable() {
            @Override
            public void run() {
                unzipResource(path, flagCode);

            }
        };
        try {
            executor.execute(unzipTask);
        } catch (RejectedExecutionException e) {
            new Thread(unzipTask).start();
        }

        // After config arrives, the language download starts at once, so it overlaps the config
        // unzip.
        if (TextUtils.equals(flagCode, "config")) {
            DownloadOfflineConfig.get().download(
                    currentLanguage.getResourceInfoBean().getUrl(),
                    FilePathUtil.getOfflineZipResourceDownloadFile(currentLanguage.getFlagCode()),
                    currentLanguage.getFlagCode(),
                    OfflinePurchaseDownloadFragment.this
            );
        }

    }

    @Override
    public void onDownloadFailed(String url, String flagCode) {
        // Handles download failures and unzip exceptions alike: on the UI thread, and only while
        // the host is alive, it closes an open dialog and shows a failure toast.
        Activity host = getActivity();
        if (host != null && !host.isFinishing()) {
            host.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (downloadDialog != null) {
                        downloadDialog.dismiss();
                        ToastUtil.getInstance().show(AskApplication.getContext(),
                                getString(R.string.text_offline_download_failed)
                        );
                    }
                }
            });
        }
    }

    @Override
    public void onDownloadCancel(String url, String flagCode) {

    }

    @Override
    public void onSuccess2(BaseModel rootModel, int requestCode) {
        super.onSuccess2(rootModel, requestCode);
        if (requestCode == REQUEST_CODE_LOAD_LANGUAGES) {
            // The response is kept as pendingPurchaseData so showDownloadSuccess can reapply it
            // later.
            pendingPurchaseData = (PurchaseDownloadMode) rootModel.getData();
            updateData(pendingPurchaseData);
        }
    }

    @Override
    public void onError(int reqCode) {
        // Errors from the download report are hidden, matching onFailure2.
        if (reqCode == REQUEST_CODE_DOWNLOAD) return;
        super.onError(reqCode);
    }
}
