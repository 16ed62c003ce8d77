/*
 * Home screen for a Bluetooth recording pen: a two-page pager (record list and user center) sits
 * behind a custom bottom tab bar and a side drawer. A broadcast receiver registered in bindEvents
 * turns service broadcasts into a connect mode (0, 1 or 2). That mode goes to the record-type
 * dialog and the user center fragment, and the receiver also opens dialogs for a full disk, idle
 * live transcription and failed firmware updates. Imports take a URI from the file picker, the
 * gallery or a share intent, copy it to cache on a worker thread, convert it with FFmpeg to a 16
 * kHz mono MP3, measure it with FFprobe and save a RecordMessage through RecordPenService.
 * Presenter replies arrive in onSuccess2, matched by request code, and drive the app and firmware
 * update dialogs. initViews must run before initData, and initData before bindEvents, because each
 * uses objects the previous one creates.
 */
package com.solreto.note.recordPen;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFprobeKit;
import com.arthenica.ffmpegkit.FFprobeSession;
import com.arthenica.ffmpegkit.MediaInformation;
import com.arthenica.ffmpegkit.ReturnCode;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnPermissionDescriptionListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.solreto.note.Ac_Welcome;
import com.solreto.note.AskApplication;
import com.solreto.note.R;
import com.solreto.note.core.BaseActivity;
import com.solreto.note.core.adapter.FragmentAdapter;
import com.solreto.note.core.model.BaseModel;
import com.solreto.note.recordPen.fragment.AllRecordFragment;
import com.solreto.note.recordPen.fragment.UserCenterFragment;
import com.solreto.note.recordPen.model.AppUpdateMode;
import com.solreto.note.recordPen.model.FirmwareUpdateMode;
import com.solreto.note.recordPen.model.RecordMessage;
import com.solreto.note.recordPen.model.TimeLengthMode;
import com.solreto.note.recordPen.model.UserInfoDurationMode;
import com.solreto.note.recordPen.presenter.imp.RecordPenHomePresenter;
import com.solreto.note.recordPen.presenter.imp.UserInformationDurationPresenter;
import com.solreto.note.recordPen.service.RecordPenService;
import com.solreto.note.recordPen.utils.DeviceInfoManager;
import com.solreto.note.recordPen.utils.PermissionsManager;
import com.solreto.note.recordPen.utils.TimeUtil;
import com.solreto.note.weight.IndexViewPager;

import listener.DeviceInfoListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import app.util.AppConfig;
import app.util.FileUtils;
import app.util.IdGenerator;
import app.util.PictureEngineFactory;
import app.util.PrefsHelper;
import app.util.PulseAnimation;
import app.util.StatusBarUtil;
import app.util.TimeLengthStore;
import app.util.ToastUtil;

import app.dialog2.BottomSheetImportDialog;
import app.dialog2.ConfirmDialog;
import app.dialog2.ConfirmDialog2;
import app.dialog2.PrivacyDialog;

import listener.OnItemClickListener;

import api.ApiConfig;
import config.AppConstants;

import ble.RecordPenStateHolder;

/**
 * 录音笔-首页
 */
public class RecordPenHomeActivity extends BaseActivity implements DeviceInfoListener, View.OnClickListener {
    /**
     * Created and registered in registerStateReceiver and unregistered in onDestroy; the pair must
     * stay balanced or unregisterReceiver throws.
     */
    private RecordPenStateReceiver stateReceiver;
    private RecordPenHomePresenter presenter;
    /**
     * Request code for the pen discovery screen; onActivityResult does not act on its result.
     */
    private final int discoverRequestCode = 2344;
    /**
     * Used both as the presenter request code for firmware checks and as the key onSuccess2
     * matches, so changing it changes both ends at once.
     */
    private final int firmwareRequestCode = 3354;
    /**
     * Matched in onActivityResult to pick up the URI returned by openFilePicker.
     */
    private final int pickFileRequestCode = 62341;
    /**
     * Rebuilt on every showTransferIdleDialog call; the field keeps the latest one so broadcasts
     * can close it.
     */
    private ConfirmDialog2 transferIdleDialog;
    /**
     * Used as the fragment tag when the record-type dialog is shown.
     */
    private String className = getClass().getSimpleName();
    private IndexViewPager viewPager;
    private FragmentManager fragmentManager;
    private FragmentAdapter pagerAdapter;
    /**
     * Order matters: index 0 is the record list and index 1 the user center, matching the
     * positions passed to selectTab and viewPager.setCurrentItem.
     */
    ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    private PulseAnimation animation;

    /**
     * Read by animateTabSelection to tell a repeat tap on the current tab from a switch to the
     * other tab.
     */
    private int selectedTab = 0;//当前选中的tab 从0开始

    /**
     * Shared by every firmware update prompt so that a disconnect broadcast and onDestroy can
     * close whichever one is open.
     */
    private PrivacyDialog updateDialog;//升级提示

    private TextView listTabText;//列表tab
    private ImageView listTabIcon;//列表tab


    private ImageView meTabIcon;
    private TextView meTabText;


    private View bottomView;

    private TextView connectText;
    private ImageView connectIcon;
    View connectLayout;

    private TextView startText;
    private ImageView startIcon;

    private ConstraintLayout menuLayout;
    private ConstraintLayout leftMenuContent;
    private DrawerLayout drawerLayout;

    private RecordTypeDialog recordTypeDialog;
    private AllRecordFragment allRecordFragment;
    private UserCenterFragment userCenterFragment;
    private static final int USER_INFO_LOAD = 1294;//用户时长余额
    private static final int USER_TIME_LENGTH_LOAD = 19443;//时长余额

    /**
     * Written only through setConnectMode; showRecordTypeDialog reads it to sync a newly shown
     * dialog.
     */
    private int connectMode = 0;//0:未连接，1：连接中，2：连接成功
    private ConfirmDialog firmwareFailDialog;

    private UserInformationDurationPresenter userDurationPresenter;

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_record_pen_home;
    }

    /**
     * Opens the in-app web page for audio import, with the stored language value appended to the
     * URL so the page matches the user's language.
     */
    private void openImportWebPage() {
        String lang = PrefsHelper.getString("askSpName", "defaultLanguage");
        Intent i = new Intent(this, WebViewActivity.class);
        i.putExtra("url", ApiConfig.IMPORT_AUDIO_URL + lang);
        i.putExtra("title", "导入音频");
        startActivity(i);
    }

    /**
     * Reads the extras that the share-handling entry point puts on the intent; a single shared URI
     * is checked first and goes straight into importAudioUri.
     */
    private void handleShareIntent(Intent intent) {
        Uri shared = intent.getParcelableExtra("shared_file_uri");
        ArrayList<Uri> sharedMulti = intent.getParcelableArrayListExtra("shared_file_uris");
        String mime = intent.getStringExtra("shared_file_mime_type");

        if (shared != null) {
            shared.toString();
            importAudioUri(shared);
        } else if (sharedMulti != null && !sharedMulti.isEmpty()) {
            sharedMulti.size();
            for (Uri u : sharedMulti) u.toString();
        }
    }

    /**
     * Set only by onNewIntent just before restartToWelcome finishes this activity; onDestroy reads
     * it and resets it to false.
     */
    boolean restartFlag = false;

    /**
     * Only looks up views and attaches this activity as click listener for the four bottom areas;
     * behaviour for each id is in onClick.
     */
    @Override
    public void initViews() {
        super.initViews();
        viewPager = findViewById(R.id.viewpager);
        listTabText = findViewById(R.id.tvList);
        listTabIcon = findViewById(R.id.imgList);
        connectLayout = findViewById(R.id.layConnect);
        connectText = findViewById(R.id.tvConnect);
        connectIcon = findViewById(R.id.imgConnect);
        meTabText = findViewById(R.id.tvMe);
        meTabIcon = findViewById(R.id.ivMe);

        menuLayout = findViewById(R.id.clMenu);
        leftMenuContent = findViewById(R.id.clLeftMenuContent);
        drawerLayout = findViewById(R.id.drawerLayout);

        startText = findViewById(R.id.tvStart);
        startIcon = findViewById(R.id.ivStart);

        bottomView = findViewById(R.id.clBottomView);

        findViewById(R.id.layList).setOnClickListener(this);
        findViewById(R.id.layConnect).setOnClickListener(this);//开启蓝牙设备搜索
        findViewById(R.id.layMe).setOnClickListener(this);
        findViewById(R.id.layStart).setOnClickListener(this);

    }

    private Animation balloonAnimation;


    /**
     * The balloon animation is loaded once and reused for every tab view; the pulse animation gets
     * an accelerating interpolator so each pulse speeds up.
     */
    private void initAnimations() {
        balloonAnimation = AnimationUtils.loadAnimation(this, R.anim.balloonscale);

        animation = new PulseAnimation();
        animation.setInterpolator(new AccelerateInterpolator());


    }

    /**
     * Relies on initData having created presenter and userDurationPresenter. Fragments are built
     * first because later steps and broadcasts call into them. Registering the receiver also
     * restarts the pen service, and the launch intent is checked for share data last.
     */
    @Override
    public void bindEvents() {
        initFragments();
        // Starts from "not connected" so any dialog or fragment sees a defined state before the
        // first broadcast arrives.
        setConnectMode(0);
        registerStateReceiver();


        try {
            // The version code goes to the server check under request code 3940, which onSuccess2
            // matches to show the app update dialog.
            long versionCode = getAppVersionCode(this);
            presenter.checkAppUpdate(3940, versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        userDurationPresenter.getUserInfo(USER_INFO_LOAD);
        refreshRecordList();

        if (getIntent() != null && getIntent().getBooleanExtra("hasShareData", false)) {
            handleShareIntent(getIntent());
        }


    }

    /**
     * Creates the presenters and dialogs that bindEvents and the broadcast receiver use later, and
     * registers for device info callbacks; removeListener in onDestroy balances that registration.
     */
    @Override
    public void initData() {
        initAnimations();
        userDurationPresenter = new UserInformationDurationPresenter(this);
        presenter = new RecordPenHomePresenter(this);
        initDiskFullDialog();
        initFirmwareFailDialog();
        bindClickListeners();

        DeviceInfoManager.getInstance().addListener(this);

    }

    /**
     * Needs initViews to have found leftMenuContent and menuLayout first.
     */
    private void bindClickListeners() {
        leftMenuContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch on the drawer content, so taps there never
                // fall through to the page underneath.
                return true;
            }
        });

        menuLayout.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Tapping the menu layout itself, outside the consumed content area, opens or
                // closes the drawer.
                toggleDrawer();
            }
        });
    }

    /**
     * Built once and reused; it cannot be cancelled by back or an outside tap, so the user has to
     * press OK.
     */
    private void initFirmwareFailDialog() {
        firmwareFailDialog = new ConfirmDialog(this);
        firmwareFailDialog.setMessageText(getString(R.string.text_gwf_update_fail_dialog_content));
        firmwareFailDialog.getTitleView().setVisibility(View.GONE);
        firmwareFailDialog.getOkButton().setText(R.string.text_dialog_delete_sure);
        firmwareFailDialog.setCancelable(false);
        firmwareFailDialog.getOkButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firmwareFailDialog.dismiss();
                // When the pen is still connected, only the dialog closes; otherwise the user is
                // sent to the discovery screen to reconnect.
                if (RecordPenService.getInstance() != null && RecordPenService.getInstance().isConnected()) {
                    return;
                }
                startActivityForResult(new Intent(RecordPenHomeActivity.this, RecordPenDiscoverActivity.class), discoverRequestCode);//录音笔设备搜索
            }
        });

    }

    /**
     * Builds both pages at once and locks the pager to the tab bar.
     */
    private void initFragments() {
        fragmentManager = getSupportFragmentManager();
        allRecordFragment = new AllRecordFragment();
        userCenterFragment = new UserCenterFragment();
        fragments.add(allRecordFragment);
        fragments.add(userCenterFragment);

        pagerAdapter = new FragmentAdapter(fragmentManager, fragments);
        viewPager.setAdapter(pagerAdapter);
        // The limit equals the page count (2), so both fragments stay created; calls such as
        // allRecordFragment.stopRecording and userCenterFragment.refreshUserInfo then reach live
        // fragments whichever page is showing.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setCurrentItem(0);
        viewPager.setScanScroll(false);
    }

    /**
     * Hands the URL to any app that handles ACTION_VIEW, usually a browser, for example the
     * download link from the app update dialog.
     */
    private void openUrl(String url) {
        Intent view = new Intent();
        view.setAction(Intent.ACTION_VIEW);
        view.setData(Uri.parse(url));
        startActivity(view);
    }

    /**
     * Only positions 0 and 1 are handled; any other value leaves both tab styles unchanged.
     */
    private void selectTab(int position) {

        switch (position) {

            case 0: {
                updateListTabState(true);
                updateMeTabState(false);
                break;
            }

            case 1: {
                updateListTabState(false);
                updateMeTabState(true);

                break;
            }
        }
    }

    /**
     * 更新Tab的图标和字体颜色
     *
     * @param selected 是否选中
     */
    private void updateListTabState(boolean selected) {
        if (selected) {
            listTabIcon.setImageResource(R.mipmap.ic_c06_file_selected);
            listTabText.setTextColor(getResources().getColor(R.color.color_black_deep));
        } else {
            listTabIcon.setImageResource(R.mipmap.ic_c06_file_norml);
            listTabText.setTextColor(getResources().getColor(R.color.color_black_light));
        }
    }

    /**
     * The open check uses menuLayout while opening and closing address the END edge, so menuLayout
     * has to be the drawer attached at END for the toggle to work.
     */
    public void toggleDrawer() {
        if (drawerLayout.isDrawerOpen(menuLayout)) { // 判断是否处于打开状态
            drawerLayout.closeDrawer(Gravity.END);
        } else {
            drawerLayout.openDrawer(Gravity.END);
        }
    }

    @Override
    public void initSystem() {


        StatusBarUtil.setTransparentForImageView(this, null);
        StatusBarUtil.setLightStatusBar(this);
    }

    private void openFilePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"audio/*", "video/*"});
        startActivityForResult(intent, pickFileRequestCode);
    }

    /**
     * Android 13 and later split storage access into per-media permissions, so the check uses
     * READ_MEDIA_VIDEO there and READ_EXTERNAL_STORAGE below.
     */
    private void pickMediaFromGallery() {


        String mediaPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (checkSelfPermission(mediaPermission) == PackageManager.PERMISSION_GRANTED) {
            // Opens a video-only gallery with no camera entry and a single selection; each
            // selected item is imported as soon as the result arrives.
            PictureSelector.create(this)
                    .openGallery(SelectMimeType.ofVideo())
                    .isDisplayCamera(false)
                    .setImageEngine(PictureEngineFactory.createEngine())
                    .setMaxSelectNum(1)
                    .setPermissionDescriptionListener(new OnPermissionDescriptionListener() {
                        @Override
                        public void onPermissionDescription(Fragment fragment, String[] permissionArray) {

                            // Shows an explanation for each permission the picker is about to ask
                            // for: a camera hint, or a file hint for either storage permission.
                            if (permissionArray != null)
                                for (String permissionName : permissionArray) {
                                    if (TextUtils.equals(permissionName, Manifest.permission.CAMERA)) {
                                        PermissionsManager.cameraFeedPermissionHint(AskApplication.getContext());
                                    } else if (TextUtils.equals(permissionName, Manifest.permission.READ_EXTERNAL_STORAGE)
                                            || TextUtils.equals(permissionName, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                        PermissionsManager.fileFeedPermissionHint(fragment.getActivity());
                                    }
                                }

                        }

                        @Override
                        public void onDismiss(Fragment fragment) {

                        }
                    })
                    .forResult(new OnResultCallbackListener<LocalMedia>() {

                        @Override
                        public void onResult(ArrayList<LocalMedia> list) {

                            list.size();
                            if (list.size() > 0) {
                                for (int i = 0; i < list.size(); i++) {
                                    LocalMedia localMedia = list.get(i);
                                    Uri uri;
                                    // 新版本
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        uri = Uri.parse(localMedia.getAvailablePath());
                                    } else {
                                        uri = Uri.fromFile(new File(localMedia.getRealPath()));
                                    }

                                    importAudioUri(uri);

                                }
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });


        } else {

            // Without permission, a hint is shown and the permissions are requested under code
            // 111; the gallery itself does not open on this call.
            PermissionsManager.fileFeedPermissionHint(this);

            requestPermissions(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? new String[]{
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_IMAGES
            } : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 111);
        }


    }

    /**
     * Listens for connection, disk, transcription, firmware and data-refresh broadcasts, then
     * restarts RecordPenService.
     */
    private void registerStateReceiver() {
        stateReceiver = new RecordPenStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_RECORD_PEN_BLE_CONNECTTING");
        intentFilter.addAction("ACTION_RECORD_PEN_BLE_CONNECTED");
        intentFilter.addAction("ACTION_RECORD_PEN_BLE_DISCONNECTED");
        intentFilter.addAction("action_record_pen_disk_full");
        intentFilter.addAction("action_aliyun_asr_auto_close");
        intentFilter.addAction("ACTION_RECORD_PEN_CLOSE");
        intentFilter.addAction("action_refresh_reconnect_state");
        intentFilter.addAction("action_reconnect_finish");
        intentFilter.addAction("ACTION_RECORD_GET_VERSION_SUCCESS");
        intentFilter.addAction("action_ota_update_fail");
        intentFilter.addAction(AppConstants.action_refresh_data);
        intentFilter.addAction("action_recharge_success_update_time_length");
        // From Android 8.0 the flags overload is used and the receiver is marked exported so
        // broadcasts from other processes still reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(stateReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(stateReceiver, intentFilter);
        }
        // Cleared before the service is started again so the new instance is not treated as
        // stopped.
        RecordPenService.stopFlag = false;


        // Any running instance is stopped first, so each setup of this screen gets a new service
        // rather than one left by an earlier activity.
        if (RecordPenService.getInstance() != null) {
            RecordPenService.getInstance().stopSelf();
        }
        startService(new Intent(activity, RecordPenService.class));

    }

    /**
     * Applies the app configuration, then opens the welcome screen in a new task with CLEAR_TOP so
     * activities above it are removed, and finishes this one.
     */
    private void restartToWelcome() {
        AppConfig appConfig = new AppConfig(RecordPenHomeActivity.this);
        appConfig.apply();
        Intent intent = new Intent(activity, Ac_Welcome.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    // 启动动画效果
    View lastRotatedView;

    /**
     * Clears the animation from the previously pulsed view so only one tab animates. A repeat
     * count of 3 makes the pulse play four times in total.
     */
    private void startBlinkAnimation(View view) {
        if (lastRotatedView != null) {
            lastRotatedView.clearAnimation();
        }

        animation.setRepeatCount(3);
        view.startAnimation(animation);
        lastRotatedView = view;
    }

    //启动气球动画
    View lastAnimatedView;

    /**
     * All tab views share one Animation object, so the previous view's animation is cleared before
     * it is attached to the new view and restarted.
     */
    private void startBalloonAnimation(View view) {
        if (lastAnimatedView != null) {
            lastAnimatedView.clearAnimation();
        }

        view.setAnimation(balloonAnimation);
        balloonAnimation.start();
        lastAnimatedView = view;
    }

    private void updateMeTabState(boolean selected) {
        if (selected) {
            meTabIcon.setImageResource(R.mipmap.ic_c06_me_selected);
            meTabText.setTextColor(getResources().getColor(R.color.color_black_deep));
        } else {
            meTabIcon.setImageResource(R.mipmap.ic_c06_me_normal);
            meTabText.setTextColor(getResources().getColor(R.color.color_black_light));
        }
    }

    private void refreshRecordList() {
    }

    /**
     * Keeps the mode and tells the record-type dialog whether the pen is connected; only mode 2
     * counts as connected.
     */
    private void setConnectMode(int type) {
        connectMode = type;

        updateRecordTypeDialog(type == 2);
    }

    /**
     * The dialog is created lazily, so nothing happens until it exists; showRecordTypeDialog syncs
     * it when shown.
     */
    private void updateRecordTypeDialog(boolean connected) {
        if (recordTypeDialog != null) {
            recordTypeDialog.setConnected(connected);
        }
    }

    BottomSheetImportDialog recordTypeMenu;

    /**
     * Creates the dialog and its listener on first use and reuses it after that. While a recording
     * runs, any choice goes to handleRecordingState instead.
     */
    private void showRecordTypeDialog() {
        if (recordTypeDialog == null) {
            recordTypeDialog = new RecordTypeDialog();
            recordTypeDialog.setTypeListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (RecordPenService.isRecording) {
                        handleRecordingState(position);
                        return;
                    }

                    // Positions 1 to 3 open the same recording screen, and only when the service
                    // exists and reports a connection; position 4 opens the import menu; any other
                    // position does nothing.
                    if (position == 1) {

                        if (RecordPenService.getInstance() != null && RecordPenService.getInstance().isConnected()) {//设备在线
                            startActivity(new Intent(RecordPenHomeActivity.this, SolretoRecordingActivity.class));
                        } else {
                            ToastUtil.getInstance().show(AskApplication.getInstance(), getString(R.string.text_device_is_not_currently_connected));
                        }
                        return;
                    } else if (position == 2) {
                        if (RecordPenService.getInstance() != null && RecordPenService.getInstance().isConnected()) {//设备在线
                            startActivity(new Intent(RecordPenHomeActivity.this, SolretoRecordingActivity.class));
                        } else {
                            ToastUtil.getInstance().show(AskApplication.getInstance(), getString(R.string.text_device_is_not_currently_connected));
                        }
                        return;
                    } else if (position == 3) {
                        if (RecordPenService.getInstance() != null && RecordPenService.getInstance().isConnected()) {//设备在线
                            startActivity(new Intent(RecordPenHomeActivity.this, SolretoRecordingActivity.class));
                        } else {
                            ToastUtil.getInstance().show(AskApplication.getInstance(), getString(R.string.text_device_is_not_currently_connected));
                        }
                        return;
                    } else if (position == 4) {
                        showRecordTypeMenu();
                        return;
                    }
                }
            });


        }
        recordTypeDialog.show(getSupportFragmentManager(), className);
        // Syncs the connected flag each time the dialog is shown, because the mode may have
        // changed while no dialog existed.
        updateRecordTypeDialog(connectMode == 2);
    }

    /**
     * Choosing the type that is already recording (the same value as
     * RecordPenService.currentRecordType) stops it at once; choosing another type asks first.
     */
    private void handleRecordingState(int position) {
        if (position == RecordPenService.currentRecordType) {
            allRecordFragment.stopRecording();
        } else {
            ConfirmDialog2 dialog = new ConfirmDialog2(activity);
            TextView title = dialog.getTitleView();
            TextView content = dialog.getMessageView();
            TextView okBtn = dialog.getOkButton();
            TextView cancelBtn = dialog.getCancelButton();

            title.setText(getString(R.string.text_record_recording_dialog_tip_title));
            content.setText(getString(R.string.text_recording));

            okBtn.setText(R.string.text_dialog_again_stop);
            cancelBtn.setText(R.string.text_dialog_again_cancel);

            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recording can end while the dialog is open, so OK stops and closes only when
                    // a recording is still running.
                    if (RecordPenService.isRecording) {
                        allRecordFragment.stopRecording();
                        dialog.dismiss();
                    }
                }
            });

            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Example: with selectedTab 0, tapping the list tab again plays the balloon animation, while
     * tapping the me tab plays the pulse and sets selectedTab to 1.
     */
    private void animateTabSelection(View tabView, int tabIndex) {
        if (selectedTab == tabIndex) {
            startBalloonAnimation(tabView);
        } else {
            startBlinkAnimation(tabView);
            selectedTab = tabIndex;
        }
    }


    /**
     * Shown when live transcription closes after being idle during a recording. OK asks the
     * service to retry transcription if the recording is still running, and the cancel button only
     * closes the dialog.
     */
    private void showTransferIdleDialog() {
        transferIdleDialog = new ConfirmDialog2(RecordPenHomeActivity.this);
        transferIdleDialog.getTitleView().setVisibility(View.GONE);

        transferIdleDialog.getMessageView().setText(getString(R.string.text_record_show_transfering_idle_close));
        //继续
        transferIdleDialog.getOkButton().setText(getString(R.string.text_record_show_transfering_idle_close_continue));
        //停止录音
        transferIdleDialog.getCancelButton().setText(getString(R.string.text_record_show_transfering_idle_close_record));
        transferIdleDialog.getOkButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transferIdleDialog.dismiss();
                if (RecordPenService.isRecording) {
                    sendAction("action_real_time_asr_retry");
                }

            }
        });
        transferIdleDialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transferIdleDialog.dismiss();
            }
        });

        transferIdleDialog.show();
    }


    @Override
    public void onSuccess2(BaseModel model, int requestCode) {
        if (requestCode == 3940) {
            AppUpdateMode updateMode = (AppUpdateMode) model.getData();
            showAppUpdateDialog(updateMode);
        } else if (requestCode == firmwareRequestCode) {
            FirmwareUpdateMode firmwareUpdateMode = (FirmwareUpdateMode) model.getData();
            if (firmwareUpdateMode != null) {
                String data = firmwareUpdateMode.getEncrySerialNumber();

                // The serial number is stored only when it is non-empty, so an empty reply keeps
                // the value saved earlier.
                if (!TextUtils.isEmpty(data)) {
                    PrefsHelper.putString("askSpName", "sp_encry_serial_number", data);
                }

                // The upgrade prompt appears only when the reply carries info and a status above
                // zero.
                if (firmwareUpdateMode.getInfo() != null && firmwareUpdateMode.getStatus() > 0) {
                    showFirmwareUpdateDialog(firmwareUpdateMode);
                }
            }

        } else if (USER_INFO_LOAD == requestCode) {
            UserInfoDurationMode mode = (UserInfoDurationMode) model.getData();
            // Saves the user info and time balance before the fragment refreshes, so the refresh
            // reads the new values.
            userDurationPresenter.saveInfoAndTimeLength(mode);
            if (userCenterFragment != null) {
                userCenterFragment.refreshUserInfo();
            }

        } else if (USER_TIME_LENGTH_LOAD == requestCode) {
            TimeLengthMode mode = (TimeLengthMode) model.getData();
            TimeLengthStore.getInstance().saveTimeLength(mode);

        }
    }

    /**
     * Reuses updateDialog and replaces its content view each time, so the dismiss calls elsewhere
     * always reach the current prompt. The dialog is never cancelable here; a promote value of 2
     * also hides the cancel button and divider, so the upgrade cannot be skipped.
     */
    private void showFirmwareUpdateDialog(FirmwareUpdateMode firmwareUpdateMode) {
        View view = LayoutInflater.from(RecordPenHomeActivity.this.activity).inflate(R.layout.dialog_app_gwf_update, null);

        if (updateDialog == null)
            updateDialog = new PrivacyDialog(activity);
        updateDialog.setContentView(view);

        View tvCancel = updateDialog.findViewById(R.id.tvCancel);
        View line = updateDialog.findViewById(R.id.line);
        updateDialog.setCancelable(false);

        if (firmwareUpdateMode.getInfo().getIsPromote() == 2) {//强制升级
            tvCancel.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        } else {
            tvCancel.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        }
        updateDialog.findViewById(R.id.tvOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RecordPenHomeActivity.this, RecordPenFirmwareUpgradeActivity.class);
                // The service flag picks the upgrade screen for the device family; the firmware
                // info travels in the "bean" extra.
                if (RecordPenService.getInstance().isC06Device) {
                    intent = new Intent(RecordPenHomeActivity.this, C06FirmwareUpgradeActivity.class);
                } else {
                    intent = new Intent(RecordPenHomeActivity.this, RecordPenFirmwareUpgradeActivity.class);
                }
                intent.putExtra("bean", firmwareUpdateMode);
                startActivity(intent);
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();

            }
        });
        updateDialog.show();
    }

    /**
     * GONE rather than INVISIBLE, so the layout reclaims the bar's space while it is hidden.
     */
    public void setBottomViewVisible(boolean visible) {
        if (visible) {
            bottomView.setVisibility(View.VISIBLE);
        } else {
            bottomView.setVisibility(View.GONE);

        }
    }

    /**
     * A null reply or status "0" means no update. Status "2" makes the dialog non-cancelable with
     * no cancel button; status "1" keeps it cancelable. OK opens the download link without closing
     * the dialog.
     */
    private void showAppUpdateDialog(AppUpdateMode appUpdateMode) {
        if (appUpdateMode == null || TextUtils.equals(appUpdateMode.getVersionStatus(), "0")) {
            return;
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_app_update, null);

        PrivacyDialog appUpdateDialog = new PrivacyDialog(activity);
        appUpdateDialog.setContentView(view);

        View tvCancel = appUpdateDialog.findViewById(R.id.tvCancel);
        TextView tvDesc = (TextView) appUpdateDialog.findViewById(R.id.tvDesc);
        View line = appUpdateDialog.findViewById(R.id.line);
        View tvOk = appUpdateDialog.findViewById(R.id.tvOk);
        tvDesc.setText(appUpdateMode.getMessage());

        if (TextUtils.equals(appUpdateMode.getVersionStatus(), "2")) {//强制更新
            appUpdateDialog.setCancelable(false);
            tvCancel.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        } else if (TextUtils.equals(appUpdateMode.getVersionStatus(), "1")) {
            appUpdateDialog.setCancelable(true);
        }
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(appUpdateMode.getDownloadUrl());
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appUpdateDialog.dismiss();
            }
        });
        appUpdateDialog.show();
    }

    /**
     * Builds FFmpeg arguments from the input file type and converts on FFmpeg's own thread; the
     * callback also runs off the main thread, which is why it ends through endImport.
     */
    public void convertAndSaveRecording(String cachePath, String voiceFilePath, RecordMessage recordMessage) {
        String[] cmd;
        // Raw PCM carries no header, so its format is stated before -i: signed 16-bit
        // little-endian, 16000 Hz, mono, encoded to 128 kbit/s MP3. For example, 320000 bytes of
        // such PCM is 10 seconds (16000 samples × 2 bytes per second).
        if (cachePath.toLowerCase().endsWith(".pcm")) {
            cmd = new String[]{
                    "-f", "s16le",
                    "-ar", "16000",
                    "-ac", "1",
                    "-i", cachePath,
                    "-acodec", "libmp3lame",
                    "-b:a", "128k",
                    voiceFilePath
            };
        } else {
            // Files with a container are probed by FFmpeg itself: the video stream is dropped
            // (-vn) and the audio is resampled to 16 kHz mono at 32 kbit/s MP3.
            cmd = new String[]{
                    "-i", cachePath,
                    "-vn",
                    "-ar", "16000",
                    "-ac", "1",
                    "-ab", "32k",
                    "-f", "mp3",
                    voiceFilePath
            };
        }

        FFmpegKit.executeWithArgumentsAsync(cmd, session -> {
            ReturnCode code = session.getReturnCode();
            // On failure both the cached source and any partial output are deleted, so no
            // half-written file is left for a later import.
            if (!ReturnCode.isSuccess(code)) {
                session.getState();
                code.toString();
                session.getOutput();
                session.getFailStackTrace();
                new File(cachePath).delete();
                new File(voiceFilePath).delete();
                endImport();
                return;
            }
            //统一删除缓存文件
            new File(cachePath).delete();

            // 转换完成后再计算时长
            long duration = getAudioDurationSeconds(voiceFilePath);

            recordMessage.setVoiceFileSize(new File(voiceFilePath).length() + "");
            recordMessage.setFromBle(3);//来源 APP导入
            recordMessage.setState(RecordMessage.MSG_STATE_SUCCESS);//1：完成
            recordMessage.setSeconds(duration);
            // Size, source, state and duration must all be set before the message is handed to the
            // service to save.
            RecordPenService.getInstance().saveRecordMessage(recordMessage);

            endImport();
        });
    }

    /** Ends an import on the main thread: the import flag is cleared and the waiting dialog closes. */
    private void endImport() {
        runOnUiThread(() -> {
            AppConstants.isImporting = false;
            dismissWaitingDialog();
        });
    }

    /**
     * Streams the URI into the target file in 1 KB chunks. On an IOException the partial file is
     * deleted, so importAudioUri's exists check sees the copy as failed.
     */
    private void copyUriToFile(Uri uri, String fullPath) {
        File file = new File(fullPath);
        try (InputStream in = getContentResolver().openInputStream(uri);
             FileOutputStream out = new FileOutputStream(file)) {
            String name = getFileBaseName(uri);


            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.flush();
            out.close();
            in.close();


            file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        }
    }

    @Override
    public void onTextResult(String str) {

    }

    @Override
    public void onFailure2(int code, String msg, int requestCode) {
    }

    @Override
    public void onError(int requestCode) {

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.getBooleanExtra("restart", false)) {
            restartFlag = true;
            restartToWelcome();
        } else if (intent != null && intent.getBooleanExtra("hasShareData", false)) {
            setIntent(intent);
            handleShareIntent(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == pickFileRequestCode && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            importAudioUri(uri);
        }
    }


    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.layList) {
            selectTab(0);
            animateTabSelection(v, 0);
            viewPager.setCurrentItem(0);
        } else if (id == R.id.layConnect) {
            sendAction("action_cancel_reconnect");//取消循环重连回连
            startActivityForResult(new Intent(this, RecordPenDiscoverActivity.class), discoverRequestCode);//录音笔设备搜索
            //状态改为未连接
            setConnectMode(0);
        } else if (id == R.id.layMe) {
            selectTab(1);
            animateTabSelection(v, 1);
            viewPager.setCurrentItem(1);
            // The user center shows 1 when the service reports a connection and 0 otherwise.
            if (RecordPenService.getInstance() != null && RecordPenService.getInstance().isConnected()) {
                updateUserCenterState(1);
            } else {
                updateUserCenterState(0);
            }
        } else if (id == R.id.layStart) {
            showRecordTypeDialog();
        }
    }

    /**
     * Only forwarded while the fragment is attached; earlier calls are dropped.
     */
    public void updateUserCenterState(int type) {
        if (userCenterFragment.isAdded()) {
            userCenterFragment.updateConnectState(type);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(stateReceiver);

        if (RecordPenService.getInstance() != null) {
            RecordPenService.getInstance().stopSelf();
        }

        if (!restartFlag) {
            restartFlag = false;
            if (RecordPenService.getInstance() != null) {
                RecordPenService.getInstance().stopSelf();
            }
        } else {
            restartFlag = false;
        }


        if (updateDialog != null) {
            updateDialog.dismiss();
        }

        DeviceInfoManager.getInstance().removeListener(this);

    }

    ConfirmDialog diskFullDialog;

    @Override
    public void onDeviceInfoUpdated() {
        String deviceInfo = DeviceInfoManager.getInstance().getC06DeviceInfo();
        if (!TextUtils.isEmpty(deviceInfo)) {
            String curretVersion = deviceInfo.substring(22, 28);
            FirmwareUpdateMode firmwareUpdateMode = buildFirmwareUpdateMode();
            if (firmwareUpdateMode != null) {
                presenter.checkFirmwareUpdate(firmwareRequestCode, curretVersion);
            }
        }
    }


    /**
     * Built once in initData; the receiver shows it on a disk-full broadcast only if it is not
     * already showing.
     */
    private void initDiskFullDialog() {
        diskFullDialog = new ConfirmDialog(activity);
        diskFullDialog.getTitleView().setText(getString(R.string.text_record_dialog_disk_full_title));
        diskFullDialog.getMessageView().setText(getString(R.string.text_record_dialog_disk_full_content));
        diskFullDialog.getOkButton().setText(getString(R.string.text_record_dialog_disk_full_ok));
        diskFullDialog.getOkButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                diskFullDialog.dismiss();
            }
        });


    }

    /**
     * Hides the waiting dialog that showWaitingDialog shows (an import, a pen connecting).
     */
    public void dismissWaitingDialog() {
        if (waitingDialog != null) {
            waitingDialog.dismiss();
        }
    }

    /**
     * The null and isShowing checks let broadcasts call this whether or not the dialog was ever
     * created.
     */
    private void dismissTransferIdleDialog() {
        if (transferIdleDialog != null && transferIdleDialog.isShowing()) {
            transferIdleDialog.dismiss();
        }
    }

    private void dismissUpdateDialog() {
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
    }

    /**
     * Created on first use. The menu closes before acting; position 1 opens the system file
     * picker, 2 the video gallery and 3 the import web page.
     */
    private void showRecordTypeMenu() {
        if (recordTypeMenu == null) {
            recordTypeMenu = new BottomSheetImportDialog(this);
            recordTypeMenu.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    recordTypeMenu.dismiss();
                    if (position == 1) {
                        openFilePicker();
                    } else if (position == 2) {
                        pickMediaFromGallery();
                    } else if (position == 3) {
                        openImportWebPage();
                    }
                }

            });
        }
        recordTypeMenu.show();
    }

    /**
     * The name comes from the DISPLAY_NAME column for content URIs or from the last path segment
     * for file URIs. Examples: "song.mp3" gives "mp3"; "memo" and ".hidden" give "", since a dot
     * at index 0 is not treated as a separator.
     */
    private String getFileExtension(Uri uri) {
        String fileName = null;
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            try (Cursor c = getContentResolver().query(uri, null, null, null, null)) {
                if (c != null && c.moveToFirst()) {
                    int idx = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (idx != -1) fileName = c.getString(idx);
                }
            }
        } else if (uri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
            fileName = uri.getLastPathSegment();
        }
        fileName = stripDirectories(fileName);

        int i = fileName.lastIndexOf('.');
        return (i > 0) ? fileName.substring(i + 1) : "";
    }

    /**
     * Same name lookup as getFileExtension, but keeps the part before the last dot. Examples:
     * "song.mp3" gives "song"; ".hidden" and "memo" come back whole.
     */
    private String getFileBaseName(Uri uri) {
        String fileName = null;
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            try (Cursor c = getContentResolver().query(uri, null, null, null, null)) {
                if (c != null && c.moveToFirst()) {
                    int idx = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (idx != -1) fileName = c.getString(idx);
                }
            }
        } else if (uri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
            fileName = uri.getLastPathSegment();
        }
        fileName = stripDirectories(fileName);

        int i = fileName.lastIndexOf('.');
        return (i > 0) ? fileName.substring(0, i) : fileName;
    }

    /**
     * Keeps only the final path component, so "a/b/clip.m4a" becomes "clip.m4a" and a slash in the
     * name cannot reach outside the cache folder; null passes through unchanged.
     */
    private String stripDirectories(String fileName) {
        if (fileName == null) {
            return null;
        }
        return new File(fileName).getName();
    }

    /**
     * Runs the import on a new thread so the content query, copy and FFprobe work stay off the
     * main thread; the import flag and waiting dialog are set on the UI thread.
     */
    private void importAudioUri(Uri uri) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                runOnUiThread(() -> {
                    AppConstants.isImporting = true;
                    showWaitingDialog(false);

                });
                String fileName = getFileBaseName(uri);
                String ext = getFileExtension(uri);
                // Example: "Talk.PCM" becomes cache path "Talk" plus ".PCM", and
                // convertAndSaveRecording lowercases it, so it still takes the raw PCM branch. A
                // name without an extension ends in a bare dot.
                String srcFilePath = FileUtils.getCacheFilePath(fileName) + "." + ext;

                // The output name comes from the current time, so repeat imports of the same
                // source file do not overwrite each other. The display name stays the source's
                // base name.
                String sourceFilePath = TimeUtil.longToFileName(System.currentTimeMillis());
                String voiceFilePath = FileUtils.getLocalFile(sourceFilePath, AskApplication.getInstance());
                String idu = IdGenerator.generateId();

                RecordMessage message = new RecordMessage(3, 1, "" + getLoginModel().getUid() + "", idu);
                message.setName(fileName);
                message.setVoicePath(voiceFilePath);
                message.setIsNew("1");//新录音
                message.setCliendId(sourceFilePath);//设定显示原文文件名
                if (!new File(srcFilePath).exists()) {
                    new File(srcFilePath).delete();
                }
                copyUriToFile(uri, srcFilePath);
                // A missing copy means copyUriToFile failed, so the import ends here and
                // conversion never runs.
                if (!new File(srcFilePath).exists()) {
                    endImport();
                    return;
                }

                convertAndSaveRecording(srcFilePath, voiceFilePath, message);

            }
        }).start();

    }

    private FirmwareUpdateMode buildFirmwareUpdateMode() {

        //模拟数据
        FirmwareUpdateMode.InfoBean infoBean = new FirmwareUpdateMode.InfoBean();
        infoBean.setFirmwareUrl(ApiConfig.BASE_URL + "/firmware/ota.bin");

        infoBean.setCurrentVersion("7.00");
        infoBean.setNewVersion(8.00F);
        infoBean.setDescription("升级了新的解码库,减少音频数据丢失");
        infoBean.setCreateTime(1601344586000L);
        infoBean.setSize(1326592L);
        infoBean.setIsPromote(0);
        infoBean.setModifyTime(1601280700000L);
        FirmwareUpdateMode firmwareUpdateMode = new FirmwareUpdateMode();
        firmwareUpdateMode.setInfo(infoBean);
        return firmwareUpdateMode;
    }

    /**
     * FFprobe reads the file synchronously and its duration string is in seconds. The value is
     * truncated, not rounded: "63.84" gives 63, and a missing or unparseable duration gives 0.
     */
    private long getAudioDurationSeconds(String ossUrl) {

        FFprobeSession session = FFprobeKit.getMediaInformation(ossUrl);
        MediaInformation info = session.getMediaInformation();

        double durationSeconds = 0;
        if (info != null) {
            String duration = info.getDuration();
            if (!TextUtils.isEmpty(duration)) {
                try {
                    durationSeconds = Double.parseDouble(duration);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return (long) durationSeconds;
    }

    private class RecordPenStateReceiver extends BroadcastReceiver {
        /**
         * Each action maps to a state change or dialog. A connecting broadcast is ignored once the
         * service already reports CONNECTED, so a late broadcast cannot downgrade the shown state.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            intent.getAction();

            if ("ACTION_RECORD_PEN_RECORD_REFRESH".equals(intent.getAction())) {
            } else if ("ACTION_RECORD_PEN_BLE_CONNECTTING".equals(intent.getAction())) {
                if (RecordPenService.getInstance() != null && RecordPenService.getInstance().getConnectState() != RecordPenStateHolder.ConnectState.CONNECTED) {
                    setConnectMode(1);
                    updateUserCenterState(0);
                }

            } else if ("ACTION_RECORD_PEN_BLE_CONNECTED".equals(intent.getAction())) {
                // The waiting dialog shown while connecting closes as soon as the connection is
                // confirmed.
                dismissWaitingDialog();
                setConnectMode(2);
                updateUserCenterState(1);
            } else if ("ACTION_RECORD_PEN_BLE_DISCONNECTED".equals(intent.getAction())) {
                setConnectMode(0);
                // The user center gets 2 on disconnect, unlike the 0 sent while connecting.
                // Dialogs that need a live pen are closed.
                updateUserCenterState(2);
                dismissTransferIdleDialog();
                dismissUpdateDialog();
            } else if ("action_record_pen_disk_full".equals(intent.getAction())) {
                if (diskFullDialog != null && !diskFullDialog.isShowing()) {
                    diskFullDialog.show();
                }
                dismissTransferIdleDialog();
            } else if ("action_aliyun_asr_auto_close".equals(intent.getAction())) {
                // The idle prompt matters only while a recording with live transcription is
                // running.
                if (RecordPenService.isRecording && RecordPenService.isRealTimeAsr) {
                    showTransferIdleDialog();
                }
            } else if ("ACTION_RECORD_PEN_CLOSE".equals(intent.getAction())) {
                dismissTransferIdleDialog();
            } else if ("action_refresh_reconnect_state".equals(intent.getAction())) {
            } else if ("action_reconnect_finish".equals(intent.getAction())) {
                // After reconnect attempts end, the mode is rebuilt from the service's state, and
                // any state other than CONNECTING or CONNECTED counts as not connected.
                if (RecordPenService.getInstance() == null) {
                    setConnectMode(0);
                } else {
                    RecordPenStateHolder.ConnectState state = RecordPenService.getInstance().getConnectState();
                    if (RecordPenStateHolder.ConnectState.CONNECTING == state) {
                        setConnectMode(1);
                    } else if (RecordPenStateHolder.ConnectState.CONNECTED == state) {
                        setConnectMode(2);
                    } else {
                        setConnectMode(0);
                    }
                }
            } else if ("ACTION_RECORD_GET_VERSION_SUCCESS".equals(intent.getAction())) {
                // The version stored after the pen reports it is sent for a firmware check; the
                // reply comes back to onSuccess2.
                String curretVersion = PrefsHelper.getString("askSpName", "SP_BLE_DEVICE_VERSION");
                presenter.checkFirmwareUpdate(firmwareRequestCode, curretVersion);
            } else if ("action_ota_update_fail".equals(intent.getAction())) {
                if (firmwareFailDialog != null && !firmwareFailDialog.isShowing()) {
                    firmwareFailDialog.show();
                }

            } else if (AppConstants.action_refresh_data.equals(intent.getAction())) {
                refreshRecordList();
            } else if ("action_recharge_success_update_time_length".equals(intent.getAction())) {
                refreshRecordList();
            }
        }

    }
    /**
     * On API 28 and later the long version code, which includes the major part, is used; older
     * versions only offer the int field.
     */
    private long getAppVersionCode(Context context) throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        if (Build.VERSION.SDK_INT >= 28) {
            return packageInfo.getLongVersionCode();
        } else {
            return packageInfo.versionCode;
        }
    }
}
