/*
 * Uploads one recording file to object storage through an OSS client. bindEvents takes the record
 * from the starting intent and builds the presenter; the init button builds the client on a
 * background thread, and the upload button hands the client, record and local file path to the
 * presenter, keeping the returned task so onDestroy can cancel it. Upload failures are printed or
 * logged; the list callbacks required by ListResultCallback are empty.
 */
package com.solreto.note.recordPen.test;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.solreto.note.AskApplication;
import com.solreto.note.R;
import com.solreto.note.core.BaseActivity;
import com.solreto.note.core.ListResultCallback;
import com.solreto.note.core.model.BaseListModel;
import com.solreto.note.recordPen.model.RecordMessage;
import com.solreto.note.recordPen.presenter.imp.AllRecordFragmentPresenter;

import app.util.FileUtils;

import java.util.ArrayList;

import api.ApiConfig;

public class TestOss extends BaseActivity implements ListResultCallback {

    /**
     * Log tag, used for upload failures.
     */
    public String tag = TestOss.class.getSimpleName();

    /**
     * Volatile so the client assigned on the init thread is seen by the UI thread that starts
     * uploads.
     */
    public volatile OSS ossClient;
    public AllRecordFragmentPresenter presenter;
    public RecordMessage record;
    /**
     * The last upload started; onDestroy cancels it.
     */
    public OSSAsyncTask uploadTask;

    @Override
    public void bindEvents() {
        presenter = new AllRecordFragmentPresenter(this);
        // uploadRecord reads the record's client id, so the intent must carry a RecordMessage
        // under "bean".
        record = (RecordMessage) getIntent().getSerializableExtra("bean");
    }

    /**
     * The client is built on a background thread, so ossClient stays null until that thread
     * finishes. An upload started earlier is skipped.
     */
    private void initOss() {
        OSSLog.enableLog();
        // Credentials are fetched from the auth server URL in ApiConfig, not stored in the app.
        OSSCredentialProvider credentialProvider = new OSSAuthCredentialsProvider(ApiConfig.OSS_AUTH_SERVER_URL);
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时
        conf.setSocketTimeout(15 * 1000); // socket超时
        conf.setMaxConcurrentRequest(5); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数
        // Each tap builds a new client and replaces the previous one in ossClient.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ossClient = new OSSClient(getApplicationContext(), ApiConfig.BASE_URL, credentialProvider, conf);
            }
        }).start();
    }


    @Override
    public void initData() {

        findViewById(R.id.btnInit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initOss();
            }
        });

        findViewById(R.id.btnUpload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadRecord();
            }
        });
    }

    private void uploadRecord() {
        // Tapping upload before a client exists does nothing.
        if (ossClient == null) {
            return;
        }
        // The local file path is derived from the record's client id.
        String srcPath = FileUtils.getRecordFilePath(record.getCliendId(), AskApplication.getContext());
        // The presenter starts the upload and returns the task; the progress callback is left
        // empty.
        uploadTask = presenter.uploadRecordFile(ossClient, record, srcPath, true, new OSSProgressCallback() {
            @Override
            public void onProgress(Object request, long currentSize, long totalSize) {

            }
        }, new OSSCompletedCallback() {
            @Override
            public void onSuccess(OSSRequest request, OSSResult result) {
                // Casts the generic request and result to the put-object types.
                handleSuccess((PutObjectRequest) request, (PutObjectResult) result);
            }

            @Override
            public void onFailure(OSSRequest request, ClientException clientException, ServiceException serviceException) {
                handleFailure((PutObjectRequest) request, clientException, serviceException);
            }

            public void handleFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // A client exception comes from the local or network side and is only printed.
                if (clientExcepion != null) {
                    clientExcepion.printStackTrace();
                }
                // A service exception carries the server's error code, request id, host id and raw
                // message, logged together as one line.
                if (serviceException != null) {
                    serviceException.getErrorCode();
                    serviceException.getRequestId();
                    serviceException.getHostId();
                    String errorMsg = serviceException.getRawMessage();
                    Log.e(tag, "errorCode=" + serviceException.getErrorCode() + " requestId=" + serviceException.getRequestId() + " hostId=" + serviceException.getHostId() + " msg=" + errorMsg);
                }
            }

            public void handleSuccess(PutObjectRequest request, PutObjectResult result) {
                String eTag = result.getETag();
                String requestID = result.getRequestId();
                String serverCallbackReturnBody = result.getServerCallbackReturnBody();
            }
        });
    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.test_oss_activity;
    }

    @Override
    public void onDestroy() {

        if (uploadTask != null) {
            // Cancels an upload still running when the activity is destroyed.
            uploadTask.cancel();
        }
        super.onDestroy();
    }

    /**
     * The ListResultCallback methods are required by the interface and left empty.
     */
    @Override
    public void onListSuccess(int requestType, BaseListModel body) {

    }

    @Override
    public void onArrayListSuccess(ArrayList data) {

    }

    @Override
    public void onListFailure(int requestType) {

    }

}
