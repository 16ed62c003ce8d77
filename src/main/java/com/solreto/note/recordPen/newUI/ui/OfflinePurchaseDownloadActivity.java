/*
 * Lists the translation languages that can be used offline, attaches the server's package info to
 * each, and downloads and unpacks the chosen language package while one progress bar in a dialog
 * shows the combined progress. The language list is requested 150 ms after the events are bound.
 * The reply is stored in purchaseData, extended by insertExtraResourceInfo, and merged into
 * langList by applyMode. A download tap fetches the shared "config" zip first if it has not yet
 * been unpacked, and then the language zip. Each finished zip is unpacked on a single background
 * thread. The download callbacks and the unzip thread update the shared progress fields, and
 * refreshProgress combines them on the UI thread.
 */
package com.solreto.note.recordPen.newUI.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solreto.note.AskApplication;
import com.solreto.note.R;
import com.solreto.note.common.WrapContentLinearLayoutManager;
import com.solreto.note.core.BaseActivity;
import com.solreto.note.core.model.BaseModel;
import com.solreto.note.recordPen.adapter.OfflinePurchaseDownloadAdapter;
import com.solreto.note.recordPen.model.PurchaseDownloadMode;
import com.solreto.note.recordPen.model.TranslateLanModel;
import com.solreto.note.recordPen.presenter.imp.OfflinePurchaseDownloadPresenter;
import com.solreto.note.recordPen.utils.DownloadOfflineConfig;
import com.solreto.note.recordPen.utils.DownloadOfflineDialogUtil;
import com.solreto.note.recordPen.utils.FilePathUtil;
import com.solreto.note.translate.model.BltContant;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import listener.OnItemClickListener;
import listener.OnItemClickListener2;

import app.util.FileUtils;
import app.util.PrefsHelper;
import app.util.ToastUtil;
import app.util.ZipUtil;

import app.dialog2.PrivacyDialog;

public class OfflinePurchaseDownloadActivity
        extends BaseActivity implements DownloadOfflineConfig.OnDownloadListener, View.OnClickListener {

    private RecyclerView recyclerView;
    private OfflinePurchaseDownloadAdapter adapter;
    private OfflinePurchaseDownloadPresenter presenter;
    private String tag = OfflinePurchaseDownloadActivity.class.getSimpleName();
    /**
     * Filled only once, from the bundled translation JSON, and then changed in place. The adapter
     * receives this same list, so changes to its items show up after a notify.
     */
    private ArrayList<TranslateLanModel> langList = new ArrayList<>();
    /**
     * Request codes that tell the presenter callbacks apart: the list load, and the upload
     * reported after a language package has been unpacked.
     */
    private final int requestLangList = 1040;
    private final int requestUpload = 1041;
    private String zipSuffix = ".zip";
    /**
     * Request code for the recharge screen, checked in onActivityResult.
     */
    private final int requestRecharge = 184;
    private TextView tvCurrentCurrency;
    /**
     * Raw reply from the last list request. onDownloadComplete applies it again so the rows show
     * the new state.
     */
    private PurchaseDownloadMode purchaseData;

    private PrivacyDialog dialog;
    private TextView tvProgress;
    private ExecutorService executor;
    public ProgressBar progressBar;

    private DownloadOfflineDialogUtil downloadDialogUtil;
    /**
     * Set by the download tap on a row and read by the dialog, the download callbacks and the
     * unzip callbacks, so only one language download is tracked at a time.
     */
    private TranslateLanModel selectedLang;
    /**
     * Last reply that applyMode accepted, meaning its resource info was non-null. The config
     * package URL and sizes are read from it.
     */
    private PurchaseDownloadMode currentMode;

    // 是否正在下载两个 zip
    private boolean twoPhaseDownload = false;

    // 各部分进度（0~100）
    private int configProgress = 0;
    /**
     * Progress shares on a 0–100 scale. refreshProgress adds configProgress, resourceProgress and
     * unzipProgress together to get progress.
     */
    private int resourceProgress = 0;
    private int unzipProgress = 0;
    private int progress = 0;
    // 是否正在解压
    private boolean unzipping = false;
    // 两个统一完成的标志位
    private boolean configDone = false;
    /**
     * Both flags must be true before progress can reach 100. configDone is set up front when the
     * config package is already unpacked.
     */
    private boolean resourceDone = false;

    // 资源包和 config 的下载占比
    private float resourceRatio = 0.5f;
    /**
     * Shares of the 95% download budget, recomputed from the byte sizes in a two-phase download.
     */
    private float configRatio  = 0.5f;

    @Override
    public void initViews() {
        super.initViews();
        // The views are looked up here because setupAdapter and bindEvents use recyclerView later.
        recyclerView = findViewById(R.id.rlData);
        tvCurrentCurrency = (TextView) findViewById(R.id.tvCurrentCurrency);
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.rlRecharge).setOnClickListener(this);
        findViewById(R.id.tvRecharge).setOnClickListener(this);
    }

    /**
     * 定义data adapter
     */
    private void setupAdapter() {
        // Connects the list to langList and adds three row listeners: download, select toggle and
        // instructions.
        adapter = new OfflinePurchaseDownloadAdapter();
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setData(langList);
        // 下载离线包
        adapter.setDownloadListener(new OnItemClickListener2() {
            @Override
            public void onItemClick(Object o, int position) {
                onLangClick((TranslateLanModel) o, position);
            }
            public void onLangClick(TranslateLanModel trans, int position) {
                selectedLang = trans;
                // Status 1 means the languages may be downloaded and opens the download dialog.
                // Any other status, or no reply yet, opens the purchase dialog instead.
                if (purchaseData != null && purchaseData.getStatus() == 1) {
                    showDownloadDialog();
                } else {
                    downloadDialogUtil.showPurchaseDialog(OfflinePurchaseDownloadActivity.this, true);
                }
            }
        });
        // 选择语言
        adapter.setExtraListener(new OnItemClickListener2() {
            @Override
            public void onItemClick(Object o, int position) {
                onSelectToggle((TranslateLanModel) o, position);
            }
            public void onSelectToggle(TranslateLanModel trans, int position) {
                if (langList != null ) {
                    // Flips the selection flag. The same object is written back at its position,
                    // and the whole list is redrawn.
                    trans.setSelected(trans.isSelected() ? false : true);
                    langList.set(position, trans);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        // 查看详细说明
        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                startActivity(new Intent(OfflinePurchaseDownloadActivity.this, OfflineDetailedInstructionsActivity.class));
            }
        });
    }


    @Override
    public void initData() {
        // A single thread runs the unzips one at a time in the order they were queued. The config
        // zip is queued before the language zip, so it is unpacked first.
        executor = Executors.newSingleThreadExecutor();
        presenter = new OfflinePurchaseDownloadPresenter(this);
        downloadDialogUtil = new DownloadOfflineDialogUtil();
        setupAdapter();
    }

    @Override
    public void bindEvents() {
        // Loads the list after a 150 ms delay, using the recycler view's handler.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                presenter.loadOfflineLangList(requestLangList);
            }
        }, 150);
        onFinish2();
    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_offline_purchase_download;
    }

    @Override
    public void onSuccess2(BaseModel response, int requestCode) {
        super.onSuccess2(response, requestCode);
        // Only the list request is handled here. The upload reply needs no UI change.
        if (requestCode == requestLangList) {
            purchaseData = (PurchaseDownloadMode) response.getData();
            insertExtraResourceInfo();
            applyMode(purchaseData);
        }
    }

    @Override
    public void onFailure2(int errorCode, String errorMsg, int requestCode) {
        // Upload failures are swallowed so the base class handling does not run for them.
        if (requestCode == requestUpload) {
            return;
        }
        super.onFailure2(errorCode, errorMsg, requestCode);
    }

    @Override
    public void onError(int requestCode) {
        if (requestCode == requestUpload) {
            return;
        }
        super.onError(requestCode);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_back) {
            // 返回
            finish();
        } else if (id == R.id.rlRecharge || id == R.id.tvRecharge) {
            // 充值
            Intent intent = new Intent(this, RechargeNewActivity.class);
            // Tells the recharge screen that it was opened from this page.
            intent.putExtra("fromOfflineDownloadPage", true);
            startActivityForResult(intent, requestRecharge);
        }
    }

    /**
     * Finds the first resource entry with code 27 and builds a new entry with code 29 from it. A
     * row whose id is 29 can then match that entry in applyPurchaseMode.
     */
    private void insertExtraResourceInfo() {
        PurchaseDownloadMode.ResourceInfoBean jbBean = null;
        if (purchaseData != null && purchaseData.getResourceInfo() != null) {
            for (int i = 0; i < purchaseData.getResourceInfo().size(); i++) {
                if (purchaseData.getResourceInfo().get(i).getCode() == 27) {
                    PurchaseDownloadMode.ResourceInfoBean bean = purchaseData.getResourceInfo().get(i);
                    jbBean = new PurchaseDownloadMode.ResourceInfoBean(29, bean);
                    break;
                }
            }
        }
        if (jbBean != null) {
            // Index 1 is valid because the loop found at least one element. Each new reply gets
            // one new entry, because the list is the reply's own list.
            purchaseData.getResourceInfo().add(1, jbBean);
        }
    }

    private void applyMode(PurchaseDownloadMode data) {
        // A null reply or null resource info leaves the current rows and currentMode unchanged.
        if (data == null || data.getResourceInfo() == null) return;
        currentMode = data;
        applyPurchaseMode(data);
    }

    private void applyPurchaseMode(PurchaseDownloadMode data) {
        // On the first call the list is built from BltContant.JSON_TRANSLATION, initialising it if
        // needed, and only offline-capable languages are kept. Later calls reuse the same list.
        if (langList == null || langList.size() == 0) {
            if (BltContant.JSON_TRANSLATION == null) {
                BltContant.initLang(AskApplication.getContext());
            }
            Type type = new TypeToken<ArrayList<TranslateLanModel>>() {
            }.getType();
            ArrayList<TranslateLanModel> localList = new Gson().fromJson(BltContant.JSON_TRANSLATION, type);
            for (TranslateLanModel model : localList) {
                if (model.isSupportOffline()) {
                    langList.add(model);
                }
            }
        }
        List<PurchaseDownloadMode.ResourceInfoBean> resourceInfo = data.getResourceInfo();
        // Each language gets the first resource entry whose code equals its id. A language with no
        // match keeps the entry it had before.
        for (int i = 0; i < langList.size(); i++) {
            TranslateLanModel langMode = langList.get(i);
            for (int j = 0; j < resourceInfo.size(); j++) {
                PurchaseDownloadMode.ResourceInfoBean resourceBean = resourceInfo.get(j);
                if (langMode.getId() == resourceBean.getCode()) {
                    langMode.setResourceInfoBean(resourceBean);
                    break;
                }
            }
        }

        // The status is passed on so the adapter can draw the rows for the purchased or
        // unpurchased state.
        adapter.setDownloadMode(data.getStatus());
        adapter.setData(langList);
    }

    /**
     * 显示下载对话框
     */
    private void showDownloadDialog() {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_offline_lang_download, null);
        dialog = new PrivacyDialog(activity);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(false);
        final View llDownload = dialog.findViewById(R.id.llDownload);
        final TextView tvFileSize = (TextView) dialog.findViewById(R.id.tvFileSize);
        final View rlProgress = dialog.findViewById(R.id.rlProgress);
        progressBar = (ProgressBar) dialog.findViewById(R.id.downloadProgress);
        final View rlCancelDownload = dialog.findViewById(R.id.rlCancelDownload);
        final View tvDownload = dialog.findViewById(R.id.tvDownload);
        final View tvCancel = dialog.findViewById(R.id.tvCancel);
        final TextView tvName = (TextView) dialog.findViewById(R.id.tvName);
        tvProgress = (TextView) dialog.findViewById(R.id.tvProgress);

        // This is read once when the dialog opens, so the choice between one and two downloads is
        // fixed for this dialog. When the flag is false, the call also deletes a leftover config
        // zip.
        final boolean unzip = isConfigUnzipped();
        final long totalSize;
        final long availableTotalSize;
        if (unzip) {
            // Only the language package is counted. Example: a 300 MB zip that unpacks to 500 MB
            // gives totalSize 300 and availableTotalSize 500.
            totalSize = selectedLang.getResourceInfoBean().getSize();
            availableTotalSize = selectedLang.getResourceInfoBean().getAfterDecompressionSize();
        } else {
            // The config package is added to both sums because it will be downloaded and unpacked
            // too.
            totalSize = selectedLang.getResourceInfoBean().getSize() + currentMode.getConfigInfo().getSize();
            availableTotalSize = selectedLang.getResourceInfoBean().getAfterDecompressionSize() + currentMode.getConfigInfo().getAfterDecompressionSize();
        }

        tvName.setText("" + BltContant.getOfflineDownload(AskApplication.getContext(), selectedLang.getFlagCode()));
        tvFileSize.setText(getString(R.string.text_offline_download_file_size) + FileUtils.formatFileSize(totalSize));

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        rlCancelDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // 停止下载
                DownloadOfflineConfig.get().stopDownload();
                // 取消解压
                ZipUtil.cancel();
            }
        });
        tvDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1.单个离线包是否已存在
                if (checkLangUnzipped(selectedLang.getFlagCode())) return;
                // 2.检查存储空间。可用空间大于下载的离线包+解压后的离线包（全新下载时，包括config的）
                if (!hasEnoughStorage(totalSize, availableTotalSize)) {
                    ToastUtil.getInstance().show(AskApplication.getContext(), getString(R.string.text_insufficient_storage));
                    return;
                }

                // 重置所有标志
                resetDownloadState();

                llDownload.setVisibility(View.GONE);
                rlCancelDownload.setVisibility(View.VISIBLE);
                tvFileSize.setVisibility(View.INVISIBLE);
                rlProgress.setVisibility(View.VISIBLE);
                String offlineDownloading = BltContant.getOfflineDownloading(AskApplication.getContext(), selectedLang.getFlagCode());
                tvName.setText("" + offlineDownloading);

                // 3.如果已有config则只需要单下载资源包
                if (unzip) {
                    twoPhaseDownload = false;
                    // With no config phase, resourceDone alone decides completion. The whole 95%
                    // download budget goes to the language package.
                    configDone = true;          // 不需要 config，标记完成
                    DownloadOfflineConfig.get().download(selectedLang.getResourceInfoBean().getUrl(),
                            FilePathUtil.getOfflineZipResourceDownloadFile(selectedLang.getFlagCode()),
                            selectedLang.getFlagCode(),
                            OfflinePurchaseDownloadActivity.this);

                } else {
                    // 根据两个部分的总大小，计算占比
                    if (totalSize > 0) {
                        // Example: a 300 MB language zip and a 100 MB config zip give totalSize
                        // 400, resourceRatio 0.75 and configRatio 0.25. When totalSize is 0 both
                        // ratios stay at 0.5.
                        resourceRatio = selectedLang.getResourceInfoBean().getSize() * 1.0f / totalSize;
                        configRatio = currentMode.getConfigInfo().getSize() * 1.0f / totalSize;
                    }

                    // 需要下载两个离线包
                    twoPhaseDownload = true;
                    // 首先先下载 config
                    DownloadOfflineConfig.get().download(currentMode.getConfigInfo().getUrl(),
                            FilePathUtil.getOfflineZipResourceDownloadFile("config"),
                            "config",
                            OfflinePurchaseDownloadActivity.this);
                }
            }
        });
        dialog.show();
    }

    /**
     * The ratios go back to 0.5 so a single-package download never uses weights from an earlier
     * two-phase run.
     */
    private void resetDownloadState() {
        configProgress = 0;
        resourceProgress = 0;
        unzipProgress = 0;
        progress = 0;
        unzipping = false;
        configDone = false;
        resourceDone = false;
        resourceRatio = 0.5f;
        configRatio = 0.5f;
    }

    private void clearSelection() {
        if (langList != null && langList.size() > 0) {
            for (TranslateLanModel model : langList) {
                model.setSelected(false);
            }
        }
    }

    // 检查config文件是否已经解压带本地
    private boolean isConfigUnzipped() {
        // The key is the same one that the unzip onFinished writes for "config".
        boolean configUnzipped = PrefsHelper.getBoolean("askSpName", "sp_offline_unzip_success" + "config", false);
        if (!configUnzipped) {
            // config 未解压完成时删除残留的压缩包
            File configFile = new File(FilePathUtil.getOfflineZipResourceDownloadFile("config"));
            if (configFile.exists()) {
                // The config zip is deleted whenever its unpack flag is missing, so the next check
                // finds no leftover file.
                configFile.delete();
            }
            return false;
        }
        return true;
    }

    private boolean checkLangUnzipped(String flagCode) {
        // The zh and zhTW flags are read together. Both set means the package is already present,
        // so the method returns true and does nothing else.
        if (TextUtils.equals(flagCode, "zh") || TextUtils.equals(flagCode, "zhTW")) {
            boolean zh = PrefsHelper.getBoolean("askSpName", "sp_offline_unzip_successzh", false);
            boolean zhTW = PrefsHelper.getBoolean("askSpName", "sp_offline_unzip_successzhTW", false);
            // If only the other variant's flag is set, a timed progress run is shown instead of a
            // download. That run then sets the requested variant's flag.
            if (!zh || !zhTW) {
                if (TextUtils.equals(flagCode, "zh") && zhTW) {
                    showUnzipProgress(BltContant.getOfflineDownloading(AskApplication.getContext(), "zh"), "zh");
                    return true;
                }
                if (TextUtils.equals(flagCode, "zhTW") && zh) {
                    showUnzipProgress(BltContant.getOfflineDownloading(AskApplication.getContext(), "zhTW"), "zhTW");
                    return true;
                }
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    private void showUnzipProgress(String offlineDownloading, final String code) {
        // 重置所有标志
        resetDownloadState();

        final View llDownload = dialog.findViewById(R.id.llDownload);
        final TextView tvFileSize = (TextView) dialog.findViewById(R.id.tvFileSize);
        final View rlProgress = dialog.findViewById(R.id.rlProgress);
        progressBar = (ProgressBar) dialog.findViewById(R.id.downloadProgress);
        final View rlCancelDownload = dialog.findViewById(R.id.rlCancelDownload);
        dialog.findViewById(R.id.tvDownload).setVisibility(View.GONE);
        dialog.findViewById(R.id.tvCancel).setVisibility(View.GONE);

        final TextView tvName = (TextView) dialog.findViewById(R.id.tvName);
        llDownload.setVisibility(View.GONE);
        rlCancelDownload.setVisibility(View.INVISIBLE);
        tvFileSize.setVisibility(View.INVISIBLE);
        rlProgress.setVisibility(View.VISIBLE);
        tvName.setText("" + BltContant.getOfflineDownloading(AskApplication.getContext(), selectedLang.getFlagCode()));
        // Counts 100 steps of 50 ms each, about 5 seconds. progress starts from 0 after the reset
        // and rises by 1 on each step, on this worker thread.
        new Thread(() -> {
            int i = 0;
            while (i < 100) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                progress++;
                final int index = i;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(progress);
                        tvProgress.setText(String.valueOf(progress) + "%");
                        // Writing this key makes later checks treat the requested code as
                        // unpacked.
                        PrefsHelper.putBoolean("askSpName", "sp_offline_unzip_success" + code, true);
                        // The last step, index 99, completes the run through the same path as a
                        // real download.
                        if (index == 99) {
                            onDownloadComplete();
                        }
                    }
                });
                i++;
            }
        }).start();
    }

    @Override
    public void onDownloading(int process, String url, String fileName) {
        // The raw percentage is scaled into the weighted total by onDownloadingProgress.
        onDownloadingProgress(process, fileName);
    }

    @Override
    public void onDownloadSuccess(final String path, final String fileName) {
        long downloadSize = new File(path).length();
        // 下载完成后解压
        executor.execute(new Runnable() {
            @Override
            public void run() {
                unzip(path, fileName);
            }
        });

        // 下载完成继续下载离线包
        if (TextUtils.equals(fileName, "config")) {
            DownloadOfflineConfig.get().download(selectedLang.getResourceInfoBean().getUrl(),
                    FilePathUtil.getOfflineZipResourceDownloadFile(selectedLang.getFlagCode()),
                    selectedLang.getFlagCode(),
                    OfflinePurchaseDownloadActivity.this);
        }
    }

    private void unzip(String filePath, final String fileName) {
        try {
            // Both zips unpack into the same root folder, FilePathUtil.PATH.
            ZipUtil.unzip(filePath, FilePathUtil.PATH, new ZipUtil.ProgressListener() {
                @Override
                public void onProgress(long current) {
                    unzipping = false;
                    if (!TextUtils.equals(fileName, "config")) {
                        // 根据当前已处理的字节 / 总需求 算百分比
                        int percent = Math.round((current * 1.0f / selectedLang.getResourceInfoBean().getAfterDecompressionSize()) * 100);
                        // 解压进度占 4%（两个包）或 5%（单包）
                        if (twoPhaseDownload) {
                            unzipProgress = (int) (percent * 0.04f);
                        } else {
                            unzipProgress = (int) (percent * 0.05f);
                        }
                    } else if (TextUtils.equals(fileName, "config")) {
                        // Unpacking the config adds nothing to the percentage. It only raises the
                        // unzipping flag.
                        unzipping = true;
                    }
                    refreshProgress();
                }

                @Override
                public void onFinished() {
                    // This is the key read by isConfigUnzipped and checkLangUnzipped, so a package
                    // counts as present only after it is fully unpacked.
                    PrefsHelper.putBoolean("askSpName", "sp_offline_unzip_success" + fileName, true);
                    // Only language packages are reported to the server. The result comes back
                    // under requestUpload, and both failure paths ignore it.
                    if (presenter != null && !TextUtils.equals(fileName, "config")) {
                        presenter.uploadDownloadData(requestUpload, fileName);
                    }

                    // 标记对应部分完成
                    if (TextUtils.equals(fileName, "config")) {
                        // Setting a done flag here and then refreshing lets refreshProgress reach
                        // 100 once both flags are true.
                        configDone = true;
                    } else {
                        resourceDone = true;
                    }

                    // 强制刷新一次
                    refreshProgress();
                    unzipping = false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            unzipping = false;
            // An unzip error goes through the same path as a failed download, which closes the
            // dialog and shows a toast.
            onDownloadFailed(filePath, fileName);
        }
    }

    // 处理下载进度
    void onDownloadingProgress(int percentage, String fileName) {
        if (twoPhaseDownload) {
            if (TextUtils.equals(fileName, "config")) {
                // Example with configRatio 0.25: config at 100% gives 23 (23.75 cut down). The
                // language zip at 100% with ratio 0.75 gives 71, so the full download shows 94
                // before unpacking.
                configProgress = (int) (percentage * 0.95f * configRatio);
            } else {
                resourceProgress = (int) (percentage * 0.95f * resourceRatio);
            }
        } else {
            // 下载进度占 95%
            resourceProgress = (int) (percentage * 0.95f);
        }
        refreshProgress();
    }

    private void refreshProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null) {
                    // Example in two-phase mode: 23 + 71 + 4 from unzipping makes 98. A single
                    // package gives 95 + 5 = 100.
                    progress = configProgress + resourceProgress + unzipProgress;

                    // The sum is held at 99 until every part is both downloaded and unpacked, so a
                    // rounded-up total cannot end the dialog early.
                    if (progress >= 100 && (!configDone || !resourceDone)) {
                        progress = 99;
                    }
                    if (configDone && resourceDone) {
                        progress = 100;
                    }

                    progressBar.setProgress(progress);
                    tvProgress.setText(String.valueOf(progress) + "%");

                    // Completion runs from here, and again on any later refresh that still
                    // computes 100.
                    if (progress >= 100) {
                        onDownloadComplete();
                    }
                }
            }
        });
    }

    @Override
    public void onDownloadCancel(String path, String fileName) {

    }

    @Override
    public void onDownloadFailed(String path, String fileName) {
        // The guard skips the UI work when the activity is finishing.
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null) {
                        dialog.dismiss();
                        ToastUtil.getInstance().show(AskApplication.getContext(), getString(R.string.text_offline_download_failed));
                    }
                }
            });
        }
    }

    private void onDownloadComplete() {
        if (dialog != null) {
            dialog.dismiss();
            // Applying purchaseData again refreshes the adapter so the rows reflect the newly
            // unpacked package.
            applyMode(purchaseData);
            ToastUtil.getInstance().show(AskApplication.getContext(), getErrorMessage(R.string.text_offline_download_success));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful recharge sends back a new reply in the "data" extra. That reply is applied
        // at once and selections are cleared.
        if (requestCode == requestRecharge && resultCode == Activity.RESULT_OK) {
            clearSelection();
            PurchaseDownloadMode data1 = (PurchaseDownloadMode) data.getSerializableExtra("data");
            if (data1 != null) {
                applyMode(data1);
                ToastUtil.getInstance().show(this, getErrorMessage(R.string.text_exchange_succeeded));
            }
        }
        // The list is reloaded after every returned result, whatever the request code or result.
        presenter.loadOfflineLangList(requestLangList);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown lets an already queued unzip finish but accepts no new tasks.
        if (executor != null) {
            executor.shutdown();
        }
        if (downloadDialogUtil != null) {
            downloadDialogUtil.dismiss();
        }
        if (dialog != null) {
            // A dialog has only been created if a download may have started, so only then is the
            // shared downloader stopped.
            DownloadOfflineConfig.get().stopDownload();
            dialog.dismiss();
        }
    }

    private boolean hasEnoughStorage(long downloadSize, long unzipSize) {
        // Both sizes are in the same unit as the available memory figure, and the space must be
        // strictly greater than their sum.
        return FilePathUtil.getAvailableInternalMemorySize(AskApplication.getContext()) > downloadSize + unzipSize;
    }
}
