/*
 * Shows a recording pen's recordings in a swipeable, paged list whose header row sits at adapter
 * position 0, so adapter position p is data index p - 1. A refresh or load-more asks the presenter
 * for a page of cloud records. That page is stored in the local message database on a worker
 * thread, and the whole local list is then read again and replaces the shown records. Broadcasts
 * from the pen service drive the connection bar, battery level, upload state and durations. Long
 * press opens an edit mode whose selection feeds batch rename and delete, and two handlers poll
 * battery and recording time.
 */
package com.solreto.note.recordPen.fragment;

import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemLongClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solreto.note.AskApplication;
import com.solreto.note.R;
import com.solreto.note.common.WrapContentLinearLayoutManager;
import com.solreto.note.core.BaseFragmentList;
import com.solreto.note.core.model.BaseListModel;
import com.solreto.note.core.model.BaseModel;
import com.solreto.note.login.model.LoginModel;
import com.solreto.note.recordPen.RecordPenDiscoverActivity;
import com.solreto.note.recordPen.RecordPenHomeActivity;
import com.solreto.note.recordPen.RecordPenRecordingPlayActivity5;
import com.solreto.note.recordPen.SolretoRecordingActivity;
import com.solreto.note.recordPen.adapter.AllRecordingAdapter;
import com.solreto.note.recordPen.model.MacAddressMode;
import com.solreto.note.recordPen.model.OnlineRecordMessage;
import com.solreto.note.recordPen.model.RecordMessage;
import com.solreto.note.recordPen.newUI.ui.C06DeviceInfoActivity;
import com.solreto.note.recordPen.newUI.ui.RecordPenSettingActivity;
import com.solreto.note.recordPen.presenter.imp.AllRecordFragmentPresenter;
import com.solreto.note.recordPen.service.RecordPenService;
import com.solreto.note.weight.DefineLoadMoreView;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.dialog.DeleteRecordDialog;
import widget.DeviceBindHelper;
import app.dialog2.PrivacyDialog;
import app.storage.MessageDatabaseHelper;
import app.util.CommonUtil;
import app.util.FileUtils;
import app.util.PrefsHelper;
import app.util.ToastUtil;

import api.ApiConfig;
import net.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 录音笔（全部）录音fragment
 */
public class AllRecordFragment extends BaseFragmentList implements SwipeRefreshLayout.OnRefreshListener,
        OnItemClickListener, TextView.OnEditorActionListener, View.OnClickListener {
  private static final String TAG = AllRecordFragment.class.getSimpleName();
  /**
   * Set in onResume and cleared in onStop; the recording timer pushes durations to the adapter
   * only while it is true.
   */
  public boolean resumed = false;
  DeviceBindHelper deviceBindHelper;
  private SwipeRefreshLayout refreshLayout2;
  private SwipeRecyclerView recordList;
  private View emptyView;
  private View disconnectedView;
  private View connectedView;
  private TextView batteryText;
  private ImageView batteryIcon;
  private ImageView deviceIcon;
  private TextView deviceNameText;
  public AllRecordingAdapter recordAdapter;
  private AllRecordFragmentPresenter presenter;
  /**
   * Backing list handed to the adapter. Each local query result (request 8515) replaces it whole,
   * saved recordings are prepended to it and deletes trim it. Its indexes are adapter positions
   * minus one.
   */
  private List records = new ArrayList<>();
  /**
   * Next cloud page to request on load-more. A refresh resets it to 1, and it is incremented only
   * when a response reports a positive next page.
   */
  private int pageNumber = 1;
  String className = getClass().getSimpleName();
  /**
   * Latest cloud page response. Load-more sends nothing until it is set, and its next page decides
   * whether load-more stays enabled after edit mode.
   */
  private OnlineRecordMessage onlineRecordMessage;
  private RecordActionReceiver actionReceiver;
  private long lastActionTime = 0L;

  /**
   * Wires the shared recyclerView with the wrap-content layout manager and the adapter, and starts
   * the refresh spinner, which runs until a local query result or an error turns it off. The
   * attach listener reacts only to adapter position 0, the header, and switches the top
   * selected-count text in edit mode.
   */
  protected void setupRecyclerView(RecyclerView.Adapter adapter){
    refreshLayout2.setColorSchemeResources(R.color.holo_green_light, R.color.holo_blue_bright, R.color.holo_orange_light, R.color.holo_red_light);
    recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
    recyclerView.setAdapter(adapter);
    refreshLayout2.setOnRefreshListener(this);
    refreshLayout2.setRefreshing(true);
    recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
      @Override
      public void onChildViewAttachedToWindow(@NonNull View view) {
        int position = recyclerView.getChildAdapterPosition(view);
        if (position == 0) {
          setSelectedCountVisible(true);
        }
      }

      @Override
      public void onChildViewDetachedFromWindow(@NonNull View view) {
        int position = recyclerView.getChildAdapterPosition(view);
        if (position == 0) {
          setSelectedCountVisible(false);
        }
      }
    });
  }

  /**
   * Builds the adapter over records and attaches click, long-press, swipe menu and load-more
   * handling. setupLoadMore runs before setupRecyclerView, so the footer is added before the
   * adapter is set.
   */
  private void setupAdapter() {
    recordAdapter=new AllRecordingAdapter(activity, records,recyclerView);
    ((SwipeRecyclerView) recyclerView).setOnItemClickListener(this);
    ((SwipeRecyclerView) recyclerView).setOnItemLongClickListener(new OnItemLongClickListener() {
      @Override
      public void onItemLongClick(View view, int adapterPosition) {
        // Adapter position 0 is the header, so a long press on it neither enters edit mode nor
        // selects anything.
        if (adapterPosition == 0) {
          return;
        }
        // Enters edit mode (a no-op if it is already on) and then toggles the pressed row; a long
        // press on adapter row 3 selects data index 2.
        setEditMode(true);
        AllRecordFragment.this.toggleItemSelection(adapterPosition);
      }
    });
    ((SwipeRecyclerView) recyclerView).setSwipeMenuCreator(swipeMenuCreator);
    ((SwipeRecyclerView) recyclerView).setOnItemMenuClickListener(swipeMenuItemClickListener);
    setupLoadMore();
    setupRecyclerView(recordAdapter);
  }

  private DefineLoadMoreView loadMoreView;

  /**
   * Adds a custom footer that also serves as the load-more view. With auto load-more on, reaching
   * the end calls loadMoreListener, which requests the next cloud page.
   */
  private void setupLoadMore() {
    loadMoreView = new DefineLoadMoreView(getActivity());
    ((SwipeRecyclerView)recyclerView).addFooterView(loadMoreView);
    ((SwipeRecyclerView)recyclerView).setLoadMoreView(loadMoreView);
    ((SwipeRecyclerView)recyclerView).setLoadMoreListener(loadMoreListener);
    ((SwipeRecyclerView)recyclerView).setAutoLoadMore(true);
  }

  /**
   * Takes a data index, not an adapter position; the swipe menu subtracts the header row before
   * calling.
   */
  private void showRenameDialogAt(int position) {
    showRenameDialog((RecordMessage) records.get(position));
  }

  /**
   * Takes a data index. While the pen service reports recording, deletion is refused with a toast
   * before any dialog opens.
   */
  private void showDeleteDialog(int position) {
    RecordMessage recordMessage = (RecordMessage) records.get(position);
    if (RecordPenService.recording) {
      ToastUtil.getInstance().show(getActivity(), getString(R.string.text_record_cannot_delete_in_recording));
      return;
    }
    new DeleteRecordDialog(getActivity(), recordMessage, new DeleteRecordDialog.DeleteListener() {
      @Override
      public void deleteRecord() {
        // A cloud record goes through the server first and is removed from the pen and the local
        // store only after the server answers result 1. A pen-only record is deleted on the pen
        // (if connected), loses its audio file, and then loses its database row and list entry.
        if (recordMessage.getFromCloud() == 1) {
          deleteOnlineRecord(recordMessage, position);
        } else {
          deleteRecordOnDevice(recordMessage, position);
          removeLocalRecord(recordMessage, position);
        }
      }

      @Override
      public void deleteAll() {
        // Delete all reuses exactly the same branch as a plain delete.
        deleteRecord();
      }

      @Override
      public void deleteLocal() {
        // Removes only the audio file; the row stays in both the list and the database.
        deleteLocalFile(recordMessage, position);
      }

      @Override
      public void deleteCloud() {
        deleteOnlineRecord(recordMessage, position);
      }

      @Override
      public void deleteLocalPen() {
        deleteRecordOnDevice(recordMessage, position);
      }
    }).show();
  }

  /**
   * Takes an adapter position and reads data index position - 1, so position 1 opens the first
   * record. Returns early when the adapter data is empty.
   */
  private void openRecordAt(int position) {
    if (recordAdapter == null || recordAdapter.getData() == null || recordAdapter.getData().size() == 0) {
      return;
    }
    RecordMessage recordMessage = recordAdapter.getData().get(position - 1);
    // A row still marked recording opens the live recording screen only if the service is still
    // recording. Otherwise the store's deleteFinishedMessages is called and nothing opens, though
    // the row is still marked read below.
    if (recordMessage.getState() == RecordMessage.MSG_STATE_RECORDING) {
      if (RecordPenService.recording) {
        startActivity(new Intent(getActivity(), SolretoRecordingActivity.class).putExtra("recordMessage", recordMessage));
      } else {
        localRecordStore.deleteFinishedMessages();
      }
    } else {
      // An unknown-state row with no content returns here, before anything opens and before its
      // new flag is cleared.
      if (recordMessage.getState() == RecordMessage.MSG_STATE_UNKNOWN) {
        if (TextUtils.isEmpty(recordMessage.getContent())) {
          return;
        }
      }
      startActivity(new Intent(getActivity(), RecordPenRecordingPlayActivity5.class).putExtra("recordMessage", recordMessage));
    }
    // Clears the new flag in the database, on the row object and in the adapter's item state, so
    // the current row and the next local reload agree.
    if (!TextUtils.equals("0", recordMessage.getIsNew())) {
      localRecordStore.markAsRead(recordMessage.getCliendId());
      recordMessage.setIsNew("0");
      recordAdapter.resetItemState(recordMessage.getCliendId());
    }
  }

  /**
   * Client id of the file being uploaded offline. It is loaded from preferences in initData and
   * read again before each offline progress update.
   */
  String offlineClientId = "";

  private MessageDatabaseHelper localRecordStore;

  /**
   * Pull-to-refresh and every path that wants a full reload end here; paging restarts at page 1.
   */
  public void onRefresh() {
    loadRecords(true);
  }

  private SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {
    @Override
    public void onLoadMore() {
      loadRecords(false);
    }
  };

  /**
   * With refresh true, pageNumber is reset to 1 and page 1 is requested with code 8512. With
   * refresh false, pageNumber is requested with code 8513, but only once a cloud response has been
   * kept, so a load-more before the first answer sends nothing. onSuccess2 handles both codes the
   * same way.
   */
  private void loadRecords(boolean refresh) {
    if (refresh) {
      pageNumber = 1;
      presenter.getRecordAllList(8512, 1);
      return;
    }
    if (onlineRecordMessage != null) {
      presenter.getRecordAllList(8513, pageNumber);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    resumed = true;

    // Any earlier timer chain is dropped before a new one starts, so returning to the screen does
    // not leave two chains ticking.
    if (RecordPenService.recording) {
      // 停掉运行中的旧 Runnable
      timerHandler.removeCallbacksAndMessages(null);

      // 开启新的定时器
      scheduleRecordTimer();
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    resumed = false;
    // Stops the recording timer chain; onResume restarts it if the pen is still recording.
    timerHandler.removeCallbacksAndMessages(null);
  }

  /**
   * Request code for the address picker, whose result fills tvAddress in the open rename dialog.
   */
  private final int ADDRESS_REQUEST_CODE = 12;

  /**
   * Address field of the most recently built rename dialog, kept as a field so onActivityResult
   * can write the picked address into it.
   */
  EditText tvAddress;

  @Override
  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only RESULT_OK results are handled. 23445 equals DISCOVER_REQUEST_CODE, used by the
    // disconnected bar, and its return shows the loading dialog.
    if (resultCode == Activity.RESULT_OK) {
      switch (requestCode) {
        case ADDRESS_REQUEST_CODE:
          // 高级地址
          String detailedAddress = data.getStringExtra("DetailedAddress");
          String address = data.getStringExtra("Address");
          tvAddress.setText(address);
          break;
        case 23445://扫描完成返回
          showLoading();
          break;
      }
    }
  }

  /**
   * Opens an edit dialog prefilled with the record's name and address; the cursor is placed at the
   * end of the name.
   */
  private void showRenameDialog(RecordMessage recordMessages) {
    final RecordMessage recordMessage = recordMessages;
    View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_recording_edit, null);
    final PrivacyDialog dialog = new PrivacyDialog(activity);
    dialog.setContentView(dialogView);
    EditText tvName = dialog.findViewById(R.id.etTip);
    tvAddress = dialog.findViewById(R.id.etAddress);
    String language = PrefsHelper.getString("askSpName", "defaultLanguage");
    tvName.setText(recordMessage.getName());
    tvName.setSelection(tvName.getText().length());
    tvAddress.setText(recordMessage.getAddress());

    TextView tvCancel = dialog.findViewById(R.id.tvCancel);
    TextView tvOk = dialog.findViewById(R.id.tvOk);
    // Both fields share onEditorAction, which consumes Enter key events.
    tvName.setOnEditorActionListener(this);
    tvAddress.setOnEditorActionListener(this);

    tvCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });

    tvOk.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        //发送编辑请求
        String editAddress = tvAddress.getText().toString().trim();
        String editName = tvName.getText().toString().trim();
        // A name that is blank after trimming keeps the dialog open with a toast; the address may
        // be blank.
        if (TextUtils.isEmpty(editName)) {
          showToast(getString(R.string.text_please_enter_the_recording_name));
          return;
        }
        // The row object takes the new address at once, while the name changes only through the
        // save path below.
        recordMessage.setAddress(editAddress);
        // Cloud records are edited through the presenter with code 8516, and its success triggers
        // onRefresh. Local records are updated in the database and reloaded at once. Either way
        // edit mode is left, which clears any selection.
        if (recordMessage.getFromCloud() == 1) {
          presenter.edit(8516, recordMessage.getCliendId(), editName, editAddress);
        } else {
          localRecordStore.updateNameAndAddress(recordMessage.getId(), editName, editAddress);
          onRefresh();
        }
        setEditMode(false);
        dialog.dismiss();
      }
    });
    dialog.show();

  }

  /**
   * Pushes records to the adapter and toggles the empty view. With no records it also ends
   * load-more as empty, with no further pages.
   */
  private void refreshEmptyView() {
    if (records.size() <= 0) {
      records.clear();
      recordAdapter.setData(records);
      emptyView.setVisibility(View.VISIBLE);
      ((SwipeRecyclerView)recyclerView).loadMoreFinish(true, false);
    } else {
      recordAdapter.setData(records);
      emptyView.setVisibility(View.GONE);
    }
  }

  @Override
  public int getLayoutId(Bundle savedInstanceState) {
    return R.layout.fg_record_all_recording;
  }

  @Override
  public void onViewInflated(View rootView) {
    // Only looks up views and sets click targets; the adapter and list listeners are set up in
    // initData.
    super.onViewInflated(rootView);
    refreshLayout2 = rootView.findViewById(R.id.layRefresh);
    recordList = rootView.findViewById(R.id.rlData);
    emptyView = rootView.findViewById(R.id.llEmptyView);

    disconnectedView = rootView.findViewById(R.id.clDisconnect);
    connectedView = rootView.findViewById(R.id.clConnected);
    batteryText = rootView.findViewById(R.id.tvBattery);
    batteryIcon = rootView.findViewById(R.id.ivBattery);
    deviceIcon = rootView.findViewById(R.id.ivDeviceIcon);
    deviceNameText = rootView.findViewById(R.id.tvDeviceName);

    topConnectStatusView = rootView.findViewById(R.id.clTopConnectStatus);
    topEditCompleteView = rootView.findViewById(R.id.clTopEditComplete);

    bottomEditView = rootView.findViewById(R.id.clBottomEdit);
    selectedCountText = rootView.findViewById(R.id.tvEditSelectedCount);
    renameIcon = rootView.findViewById(R.id.ivRename);
    renameText = rootView.findViewById(R.id.tvRename);

    rootView.findViewById(R.id.clDisconnect).setOnClickListener(this);
    rootView.findViewById(R.id.clConnected).setOnClickListener(this);

    rootView.findViewById(R.id.clTopEditComplete).setOnClickListener(this);
    rootView.findViewById(R.id.llRename).setOnClickListener(this);
    rootView.findViewById(R.id.llDelete).setOnClickListener(this);
  }

  @Override
  public void initViews() {
    // Reads the local database first (code 8515) and then asks for cloud page 1 (code 8512). Both
    // calls use presenter and localRecordStore, which initData creates.
    queryLocalRecords();
    onRefresh();
  }

  @Override
  public void initData() {
    // Presenter and database helper are created before setupAdapter and before any request, since
    // loadRecords and queryLocalRecords dereference them.
    presenter = new AllRecordFragmentPresenter(this);
    offlineClientId = PrefsHelper.getStringOrDefault("askSpName", "SP_BLE_RECORD_OFFLINE_CLIENTID", offlineClientId);
    localRecordStore = new MessageDatabaseHelper(AskApplication.getInstance());
    setupAdapter();

    // The receiver listens for pen service actions and is unregistered in onDestroy, so the two
    // calls stay paired.
    actionReceiver = new RecordActionReceiver();
    IntentFilter filter = new IntentFilter();
    //录音笔录音列表已经刷新
    filter.addAction("ACTION_RECORD_PEN_RECORD_REFRESH");
    //广播：蓝牙开始连接
    filter.addAction("ACTION_RECORD_PEN_BLE_CONNECTTING");
    //广播：蓝牙已经连接
    filter.addAction("ACTION_RECORD_PEN_BLE_CONNECTED");
    //广播：用于刷新被断开的界面
    filter.addAction("ACTION_RECORD_PEN_BLE_DISCONNECTED");
    filter.addAction("ACTION_RECORD_PEN_BLE_OFFLINE_UPING");
    filter.addAction("ACTION_RECORD_PEN_BLE_OFFLINE_FILE_COUNT_DISPLAY");
    filter.addAction("ACTION_RECORD_PEN_SHOW_EDIT_DIALOG");
    filter.addAction("action_record_pen_upload_file_to_app_success");
    filter.addAction("ACTION_RECORD_PEN_IMEI_CHECK_FAIL");
    filter.addAction("action_record_pen_imei_check_problem");
    //广播：获取离线数据列表
    filter.addAction("ACTION_RECORD_PEN_RECORD_GET_LIST");
    //广播：通过clientId刷新某个item
    filter.addAction("ACTION_RECORD_PEN_ALL_LIST_ITEM_VIEW_REFRESH");
    filter.addAction("action_record_pen_cancel_upload");
    filter.addAction("action_record_pen_save_recording_item");
    filter.addAction("action_record_pen_get_battery");
    filter.addAction("action_record_pen_check_imei_not_network");
    filter.addAction("action_refresh_record_timer");
    filter.addAction("action_refresh_record_list_item_refresh_duration");
    //断点重连结束
    filter.addAction("action_reconnect_finish");
    filter.addAction("ACTION_OPEN_FILE_PERMISSION");
    filter.addAction("action_record_end_save");
    // On O and later the receiver is registered with the RECEIVER_NOT_EXPORTED flag; older
    // versions use the plain overload.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
      getActivity().registerReceiver(actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      getActivity().registerReceiver(actionReceiver, filter);
    }

    // 标记为非离线
    RecordPenService.offlineUploading = false;

    deviceBindHelper = new DeviceBindHelper();
  }
  /**
   * Builds right-side edit and delete items for every row except the header at position 0, each
   * dp_70 wide; text color -1 is opaque white.
   */
  private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
    @Override
    public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
      if (position == 0) {
        return;
      }
      int width = getResources().getDimensionPixelSize(R.dimen.dp_70);
      // 添加右侧的菜单，高度与Item一样高
      {
        SwipeMenuItem editItem = new SwipeMenuItem(getActivity())
            .setBackground(R.color.color_swipe_edit)
            .setImage(R.mipmap.ic_recording_all_item_edit)
            .setText(getString(R.string.text_record_all_edit))
            .setTextColor(-1).setWidth(width).setHeight(-1);
        // Added first, so its menu position is 0, which the click listener maps to rename.
        rightMenu.addMenuItem(editItem);

        SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity())
            .setBackground(R.color.red)
            .setImage(R.mipmap.ic_recording_all_item_clear)
            .setText(getString(R.string.text_record_all_delete))
            .setTextColor(-1).setWidth(width).setHeight(-1);
        // Menu position 1, which the click listener maps to delete.
        rightMenu.addMenuItem(deleteItem);
      }
    }
  };
  /**
   * RecyclerView的Item的Menu点击监听。
   */
  OnItemMenuClickListener swipeMenuItemClickListener = new OnItemMenuClickListener() {
    /**
     * Item的Menu被点击的时候。
     * @param menuBridge bridge 操作菜单的bridge。
     * @param adapterPosition    position RecyclerView的Item的position。
     */
    @Override
    public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
      // The menu is closed before any dialog opens.
      menuBridge.closeMenu();
      int direction = menuBridge.getDirection();
      int menuPosition = menuBridge.getPosition();
      // 右侧菜单
      if (direction == -1) {
        // Menu position 0 is edit and any other position is delete. Subtracting 1 turns the
        // adapter position into a records index; adapter row 4 edits records.get(3).
        if (menuPosition == 0) {
          showRenameDialogAt(adapterPosition - 1);
        } else {
          showDeleteDialog(adapterPosition - 1);
        }
      }
    }
  };
  private TextView selectedCountText;
  private TextView renameText;
  private boolean canRename = false;
  private boolean canDelete = false;
  private ImageView renameIcon;
  private boolean editMode = false;
  private View topEditCompleteView;
  private View topConnectStatusView;
  private View bottomEditView;

  @Override
  public void onClick(View v) {
    int viewId = v.getId();
    if (viewId == R.id.clDisconnect) {
      Intent intent = new Intent(getActivity(), RecordPenDiscoverActivity.class);
      // Started for a result with DISCOVER_REQUEST_CODE, so onActivityResult can show loading when
      // discovery returns OK.
      startActivityForResult(intent, DISCOVER_REQUEST_CODE);
    } else if (viewId == R.id.clConnected) {
      // 打开设备设置
      if (RecordPenService.getInstance() != null && RecordPenService.getInstance().isConnected()) {
        if (RecordPenService.getInstance().isC06) {
          startActivity(new Intent(getActivity(), C06DeviceInfoActivity.class));
        } else {
          startActivity(new Intent(getActivity(), RecordPenSettingActivity.class));
        }
      } else {
        startActivity(new Intent(getActivity(), RecordPenDiscoverActivity.class));
      }
    } else if (viewId == R.id.clTopEditComplete) {
      setEditMode(false);
    } else if (viewId == R.id.llRename) {
      onRenameClicked();
    } else if (viewId == R.id.llDelete) {
      deleteSelectedRecords();
    }
  }

  private final int DISCOVER_REQUEST_CODE = 23445;
  /**
   * Rebuilt by updateSelectedCount from the adapter rows whose selected flag is set; batch rename
   * and delete read it.
   */
  ArrayList selectedRecords = new ArrayList<>();
  private boolean deferred = false;

  /**
   * Recounts the selection from scratch over the adapter data, so the count, label and button
   * states follow the rows' selected flags. Two selected rows give a label ending in (2), enable
   * delete and disable rename.
   */
  private void updateSelectedCount() {
    this.selectedRecords.clear();

    int count = 0;
    if (recordAdapter != null && recordAdapter.getData() != null) {
      for (Object recordMessage : recordAdapter.getData()) {
        if (((RecordMessage) recordMessage).isSelected()) {
          count++;
          this.selectedRecords.add(recordMessage);
        }
      }
    }
    this.recordAdapter.setSelectedCount(count);
    selectedCountText.setText(getString(R.string.text_edit_selected_file_count) + "(" + count + ")");
    updateSelectionButtons(count);
  }

  /**
   * Switches the views between browse and edit. Editing hides the connection bar, shows the done
   * bar and the bottom bar, disables pull-to-refresh and stops load-more.
   */
  private void applyEditMode(boolean editMode) {
    recordAdapter.setSelectionMode(editMode);

    if (editMode) {
      topConnectStatusView.setVisibility(View.INVISIBLE);
      topEditCompleteView.setVisibility(View.VISIBLE);
      bottomEditView.setVisibility(View.VISIBLE);
      recordAdapter.refreshHeader(true);
      refreshLayout2.setEnabled(false);
      ((SwipeRecyclerView)recyclerView).loadMoreFinish(false, false);
      loadMoreView.setVisibility(View.GONE);
    } else {
      topConnectStatusView.setVisibility(View.VISIBLE);
      topEditCompleteView.setVisibility(View.GONE);
      bottomEditView.setVisibility(View.GONE);
      recordAdapter.refreshHeader(false);
      refreshLayout2.setEnabled(true);
      // Leaving edit mode re-enables load-more only if the last cloud page reported a next page
      // above 0; nextPage 0 keeps it off.
      boolean hasMore = onlineRecordMessage != null && onlineRecordMessage.getNextPage() > 0;
      ((SwipeRecyclerView)recyclerView).loadMoreFinish(false, hasMore);
      loadMoreView.setVisibility(View.GONE);
      clearSelection();
      recordAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Entering edit mode twice is ignored, but leaving is always applied, so setEditMode(false)
   * resets the views even when not editing. The host home activity hides its bottom bar while
   * editing. requireActivity throws if the fragment is detached.
   */
  public void setEditMode(boolean editMode) {
    if (editMode) {
      if (this.editMode) {
        return;
      }
    }

    this.editMode = editMode;

    FragmentActivity activity = requireActivity();
    if (activity instanceof RecordPenHomeActivity) {
      ((RecordPenHomeActivity) activity).setBottomViewVisible(!editMode);
    }

    applyEditMode(editMode);
  }

  /**
   * Clears only the rows' flags; selectedRecords and the count label keep their values until the
   * next updateSelectedCount.
   */
  private void clearSelection() {
    if (recordAdapter != null && recordAdapter.getData() != null) {
      for (Object recordMessage : recordAdapter.getData()) {
        ((RecordMessage) recordMessage).setSelected(false);
      }
    }
  }

  /**
   * Acts only when exactly one row is selected, as updateSelectionButtons enforces, so index 0 is
   * that row.
   */
  private void onRenameClicked() {
    if (!canRename) {
      return;
    }
    RecordMessage rm = (RecordMessage) this.selectedRecords.get(0);
    showRenameDialog(rm);

  }

  private int selectedSlot = 0;

  // 删除选中的录音
  private void deleteSelectedRecords() {
    // Requires at least one selected row. Client ids are joined with a trailing comma, so ids a
    // and b give "a,b,", and sent to the delete endpoint with token, uid and language.
    if (!canDelete) {
      return;
    }
    onRefreshChanged(false);
    String clientId = "";
    for (int i = 0; i < this.selectedRecords.size(); i++) {
      clientId = clientId + ((RecordMessage) this.selectedRecords.get(i)).getCliendId() + ",";
    }
    LoginModel loginModel = presenter.getLoginModel();
    String language = PrefsHelper.getString("askSpName", "defaultLanguage");
    HashMap params = new HashMap<>();
    params.put("token", loginModel.getToken());
    params.put("uid", loginModel.getUid());
    params.put("lang", language);
    params.put("fileIds", clientId);

    ApiRequest.request(ApiConfig.DELETE_FILES, params, null, BaseModel.class, new ApiRequest.ResponseCallback<BaseModel>() {

      @Override
      public void onSuccess(BaseModel response) {
        // Only result 1 counts as success. The pen delete broadcast then runs on a worker thread,
        // and the database, list and edit mode are updated back on the UI thread. requireActivity
        // there throws if the fragment has been detached in the meantime.
        if (response == null || response.getResult() != 1) {
          dismissDialogs();
          showToast(getErrorMessage(R.string.smssdk_network_error));
        } else {
          new Thread(new Runnable() {
            @Override
            public void run() {
              deleteSelectedOnCloud();

              requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  deleteSelectedLocal();
                  setEditMode(false);
                  dismissDialogs();
                }
              });
            }
          }).start();
        }
      }

      @Override
      public void onFailure(Exception e) {
        showToast(getErrorMessage(R.string.smssdk_network_error));
        dismissDialogs();
      }
    });

  }

  /**
   * If the pen is connected, sends one delete broadcast for the selected rows whose type is not 3,
   * with the trailing comma trimmed. Rows a (type 1), b (type 3) and c give "a,c". A selection
   * made only of type 3 rows sends an empty id string.
   */
  private void deleteSelectedOnCloud() {
    if (RecordPenService.getInstance() != null && RecordPenService.getInstance().isConnected()) {
      String clientId = "";
      for (int i = 0; i < selectedRecords.size(); i++) {
        RecordMessage rm = (RecordMessage) selectedRecords.get(i);
        if (rm.getType() != 3) {
          clientId = clientId + rm.getCliendId() + ",";
        }
      }
      if (clientId.endsWith(",")) {
        clientId = clientId.substring(0, clientId.length() - 1);
      }
      Intent intent = new Intent("ACTION_RECORD_PEN_DELETE");
      intent.putExtra("clientId", clientId);
      getActivity().sendBroadcast(intent);
    }
  }

  /**
   * Rename is enabled, with darker text, only for exactly one selection; delete is enabled for one
   * or more. Zero selections disable both.
   */
  private void updateSelectionButtons(int count) {
    if (count == 1) {
      renameText.setTextColor(getResources().getColor(R.color.color_23263B));
      canRename = true;
    } else {
      renameText.setTextColor(getResources().getColor(R.color.color_949aa9));
      canRename = false;
    }

    if (count > 0) {
      canDelete = true;
    } else {
      canDelete = false;
    }
  }

  /**
   * Deletes the selected rows from the database and from the in-memory list; removeAll matches
   * rows with equals.
   */
  private void deleteSelectedLocal() {
    localRecordStore.deleteMessages(selectedRecords);
    records.removeAll(selectedRecords);
    recordAdapter.notifyDataSetChanged();
  }

  /**
   * Dispatches pen service broadcasts by action, and each handled branch returns. Several
   * registered actions are ignored. The cancel-upload action without a clientId extra falls
   * through and matches nothing else.
   */
  private class RecordActionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      if ("ACTION_RECORD_PEN_RECORD_REFRESH".equals(intent.getAction())) {
        queryLocalRecords();
        return;
      }
      if ("ACTION_RECORD_PEN_BLE_CONNECTTING".equals(intent.getAction())) {
        connectRecordPen();
        return;
      }
      if ("ACTION_RECORD_PEN_BLE_CONNECTED".equals(intent.getAction())) {
        // A non-C06 pen shows a loading dialog on connect, while a C06 pen goes straight to the
        // connected bar.
        if (!RecordPenService.getInstance().isC06) {
          showLoading();
        }
        updateConnectionView(STATE_CONNECTED);
        return;
      }
      if ("ACTION_RECORD_PEN_BLE_DISCONNECTED".equals(intent.getAction())) {
        // A disconnect clears dialogs, reloads the local list and switches to the disconnected
        // bar.
        dismissDialogs();
        checkDeviceConnection();
        queryLocalRecords();
        updateConnectionView(STATE_DISCONNECTED);
        return;
      }
      if ("ACTION_RECORD_PEN_BLE_OFFLINE_UPING".equals(intent.getAction())) {
        // Progress is applied through mainHandler, and only if the service still reports an
        // offline upload when the runnable runs.
        mainHandler.post(new Runnable() {
          @Override
          public void run() {
            if (RecordPenService.offlineUploading) {
              handleOfflineUploading();
            }
          }
        });
        return;
      }
      if ("ACTION_RECORD_PEN_BLE_OFFLINE_FILE_COUNT_DISPLAY".equals(intent.getAction())) {
        dismissDialogs();
        checkDeviceConnection();
        return;
      }
      if ("ACTION_RECORD_PEN_RECORD_GET_LIST".equals(intent.getAction())) {
        return;
      }
      if ("ACTION_RECORD_PEN_ALL_LIST_ITEM_VIEW_REFRESH".equals(intent.getAction())) {
        // The client id update runs through runOnUiThread on the host activity.
        getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            onClientIdChanged(intent);
          }
        });
        return;
      }
      if ("ACTION_RECORD_PEN_IMEI_CHECK_FAIL".equals(intent.getAction())) {
        // A failed IMEI check dismisses dialogs and asks the service by broadcast to disconnect.
        dismissDialogs();
        sendActionBroadcast("ACTION_RECORD_PEN_DISCONNECT");
        return;
      }
      if ("action_record_pen_imei_check_problem".equals(intent.getAction())) {
        MacAddressMode.DataBean data;
        // The typed getSerializableExtra exists from Android 13 (TIRAMISU); older versions use the
        // untyped call and a cast.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
          data = intent.getSerializableExtra("data", MacAddressMode.DataBean.class);
        } else {
          data = (MacAddressMode.DataBean) intent.getSerializableExtra("data");
        }
        showMacAddressDialog(data);
        dismissDialogs();
        return;
      }
      if ("action_record_pen_cancel_upload".equals(intent.getAction())) {
        if (intent.hasExtra("clientId")) {
          String clientId = intent.getStringExtra("clientId");
          int i = intent.getIntExtra("status", 0);
          updateUploadProgress(clientId, i);
          return;
        }
      }
      if ("action_record_pen_save_recording_item".equals(intent.getAction())) {
        // A saved recording is inserted at the top without waiting for a reload. A missing extra
        // still runs onRecordsChanged.
        if (intent.hasExtra("message")) {
          RecordMessage rm = (RecordMessage) intent.getSerializableExtra("message");
          addRecord(rm);
        }
        onRecordsChanged();
        return;
      }
      if ("action_record_pen_get_battery".equals(intent.getAction())) {
        updateBattery();
        return;
      }
      if ("action_record_pen_check_imei_not_network".equals(intent.getAction())) {
        dismissDialogs();
        return;
      }
      if ("action_refresh_record_timer".equals(intent.getAction())) {
        return;
      }
      if ("action_refresh_record_list_item_refresh_duration".equals(intent.getAction())) {
        updateRecordDuration(intent);
        return;
      }
      if ("action_reconnect_finish".equals(intent.getAction())) {
        dismissDialogs();
        checkDeviceConnection();
        return;
      }
      if ("action_record_pen_upload_file_to_app_success".equals(intent.getAction())) {
        onRecordsChanged();
        return;
      }
      if ("ACTION_OPEN_FILE_PERMISSION".equals(intent.getAction())) {
        return;
      }
      if ("action_record_end_save".equals(intent.getAction())) {
        // The updated record is written to the database and the list is reloaded; a missing extra
        // is ignored.
        RecordMessage messageBean = (RecordMessage) intent.getSerializableExtra("recordBean");
        if (messageBean != null) {
          onRecordEndSave(messageBean);
        }
        return;
      }
    }
  }

  /**
   * Inserts at index 0, so the new record becomes the first row under the header, then scrolls to
   * the top and hides the empty view. A null record is ignored.
   */
  private void addRecord(RecordMessage rm) {
    if (rm == null) {
      return;
    }
    records.add(0, rm);
    recordAdapter.setData(records);
    recyclerView.scrollToPosition(0);
    emptyView.setVisibility(View.GONE);
    return;
  }

  /**
   * When the pen is connected, asks the service by broadcast to delete the file on the pen. The
   * local audio file is removed in both cases.
   */
  private void deleteRecordOnDevice(RecordMessage bean, int position) {
    if (RecordPenService.getInstance() != null && RecordPenService.getInstance().isConnected()) {
      Intent intent = new Intent("ACTION_RECORD_PEN_DELETE");
      intent.putExtra("clientId", bean.getCliendId());
      getActivity().sendBroadcast(intent);
      deleteLocalFile(bean, position);
    } else {
      deleteLocalFile(bean, position);
    }
  }

  @Override
  public void onListSuccess(int request, BaseListModel response) {
  }

  /**
   * Routes presenter results by request code: 8512 and 8513 are cloud pages, 8515 is the local
   * query result and 8516 is a finished cloud edit.
   */
  @Override
  public void onSuccess2(BaseModel response, int request) {
    super.onSuccess2(response, request);
    if (request == 8512 || request == 8513) {
      // Storing the page and starting the local query run off the UI thread. Paging state is
      // updated back on the UI thread, which is skipped if the fragment has lost its activity.
      Thread thread = new Thread(new Runnable() {
        @Override
        public void run() {
          onlineRecordMessage = (OnlineRecordMessage) response.getData();
          uploadOnlineFiles(onlineRecordMessage);
          queryLocalRecords();

          FragmentActivity hostActivity = getActivity();
          if (hostActivity == null) {
            return;
          }
          hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              onlineRecordMessage.getNextPage();
              // A positive next page keeps load-more on and advances pageNumber. After a refresh
              // answers with next page 2, pageNumber goes from 1 to 2 and the next load-more
              // requests page 2. Otherwise load-more ends and the footer is hidden.
              if (onlineRecordMessage.getNextPage() > 0) {
                ((SwipeRecyclerView)recyclerView).loadMoreFinish(false, true);
                pageNumber++;
              } else {

                ((SwipeRecyclerView)recyclerView).loadMoreFinish(false, false);
                loadMoreView.setVisibility(View.GONE);
              }
            }
          });
        }
      });
      thread.start();
    } else if (request == 8516) {
      onRefresh();
    } else if (request == 8515) {
      // The local list replaces records entirely, and then the empty view, spinner and dialogs are
      // settled. The result is dropped if the fragment is detached or its activity is finishing.
      if (this.isAdded()&&getActivity()!=null&&!getActivity().isFinishing()) {
        getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            records = (List) response.getData();
            refreshEmptyView();
            onRecordsChanged();
            refreshLayout2.setRefreshing(false);
            dismissDialogs();
          }
        });
      }
    }
  }

  /**
   * Needs both the clientId and totalSize extras. The adapter row with that client id gets the new
   * total, and getLongExtra yields 0 if the extra is not a long.
   */
  private void updateRecordDuration(Intent intent) {
    if (intent.hasExtra("clientId") && intent.hasExtra("totalSize")) {
      String clientId = intent.getStringExtra("clientId");
      long totalSize = intent.getLongExtra("totalSize", 0);
      //刷新时长
      recordAdapter.updateProgress(clientId, totalSize);
    }

  }

  /**
   * Maps a percentage to ten icons by inclusive upper bounds in steps of 10. 45 picks the 50 icon,
   * 10 or less (negatives too) picks the 10 icon, and anything above 100 leaves the icon
   * unchanged.
   */
  private void updateBatteryIcon(int batteryPercent) {
    if (batteryPercent <= 10) {
      batteryIcon.setImageResource(R.mipmap.ic_battery_10);
    } else if (batteryPercent <= 20) {
      batteryIcon.setImageResource(R.mipmap.ic_battery_20);
    } else if (batteryPercent <= 30) {
      batteryIcon.setImageResource(R.mipmap.ic_battery_30);
    } else if (batteryPercent <= 40) {
      batteryIcon.setImageResource(R.mipmap.ic_battery_40);
    } else if (batteryPercent <= 50) {
      batteryIcon.setImageResource(R.mipmap.ic_battery_50);
    } else if (batteryPercent <= 60) {
      batteryIcon.setImageResource(R.mipmap.ic_battery_60);
    } else if (batteryPercent <= 70) {
      batteryIcon.setImageResource(R.mipmap.ic_battery_70);
    } else if (batteryPercent <= 80) {
      batteryIcon.setImageResource(R.mipmap.ic_battery_80);
    } else if (batteryPercent <= 90) {
      batteryIcon.setImageResource(R.mipmap.ic_battery_90);
    } else if (batteryPercent <= 100) {
      batteryIcon.setImageResource(R.mipmap.ic_battery_100);
    }
  }

  //蓝牙未连接
  private static final int STATE_DISCONNECTED = 1;
  //蓝牙尝试连接超时
  private static final int STATE_TIME_OUT = 2;
  //蓝牙已连接
  private static final int STATE_CONNECTED = 3;

  /**
   * The timeout state shows the same disconnected bar as a plain disconnect; only the connected
   * state refreshes the device icon and name.
   */
  private void updateConnectionView(int state) {
    if (state == STATE_DISCONNECTED) {
      disconnectedView.setVisibility(View.VISIBLE);
      connectedView.setVisibility(View.GONE);
    } else if (state == STATE_TIME_OUT) {
      disconnectedView.setVisibility(View.VISIBLE);
      connectedView.setVisibility(View.GONE);
    } else if (state == STATE_CONNECTED) {
      disconnectedView.setVisibility(View.GONE);
      connectedView.setVisibility(View.VISIBLE);
      updateDeviceIcon();
    }
  }

  /**
   * Chooses the icon and name text by whether the service instance is a C06 pen; nothing changes
   * when no service instance exists.
   */
  private void updateDeviceIcon() {
    if (RecordPenService.getInstance() != null) {
      if (RecordPenService.getInstance().isC06) {
        deviceIcon.setImageResource(R.mipmap.ic_c06_connect_status_connected);
        deviceNameText.setText("Woooask Note");
      } else {
        deviceIcon.setImageResource(R.mipmap.ic_s01_connect_status_connected);
        deviceNameText.setText("S01 Pro");
      }
    }
  }

  /**
   * Reads the last stored battery value, defaulting to "8". Non-C06 pens store a decimal level
   * that CommonUtil.mapLevelToValue converts; C06 pens store hex, so "1E" becomes 30. If parsing
   * fails, the text keeps its old value and the icon is drawn for 0.
   */
  private void updateBattery() {
    String autoUpload = PrefsHelper.getStringOrDefault("askSpName", "SP_BLE_DEVICE_BAT", "8");
    int batteryPercent = 0;
    try {
      if (!RecordPenService.getInstance().isC06) {
        batteryPercent = Integer.valueOf(autoUpload);
        batteryPercent = CommonUtil.mapLevelToValue(batteryPercent);
      } else {
        //十六进制转10进制
        batteryPercent = Integer.parseInt(autoUpload, 16);
      }
      batteryText.setText(batteryPercent + "%");
    } catch (Exception e) {
      e.printStackTrace();
    }
    updateBatteryIcon(batteryPercent);
    // Pending battery polls are removed before scheduling, so each call leaves a single poll
    // chain.
    batteryHandler.removeCallbacksAndMessages(null);
    scheduleBatteryRefresh();
  }

  /**
   * All three handlers use the looper of the thread that constructs the fragment. The battery and
   * timer handlers are cleared separately, so each chain can be stopped alone.
   */
  Handler mainHandler = new Handler();
  Handler batteryHandler = new Handler();
  Handler timerHandler = new Handler();

  // 每3分钟请求一次电量
  private void scheduleBatteryRefresh() {
    // Reschedules before doing its work, so the chain repeats every 180000 ms until batteryHandler
    // is cleared. A poll is skipped while recording, during an offline upload, while the loading
    // dialog shows, or when there is no activity.
    batteryHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        scheduleBatteryRefresh();
        if (!RecordPenService.instance.recording && !RecordPenService.instance.offlineUploading) {
          if (loadingDialog == null || !loadingDialog.isShowing()) {
            Intent intent = new Intent("ACTION_RECORD_PEN_GET_BATTERY_BROAD");
            intent.putExtra("onlyGetBattery", true);
            if (getActivity() != null) {
              getActivity().sendBroadcast(intent);
            }
          }
        }
      }
    }, 3 * 60 * 1000);
  }

  // 录音中每秒刷新录音时长
  private void scheduleRecordTimer() {
    // Ticks every 1000 ms. While the fragment is resumed, the service's recording duration goes to
    // the adapter. The chain reschedules only while recording and clears itself once recording
    // stops.
    timerHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (resumed && RecordPenService.getInstance() != null) {
          long duration = RecordPenService.getInstance().getRecordingDuration();
          recordAdapter.updateTransferProgress(duration);
        }
        if (RecordPenService.recording) {
          scheduleRecordTimer();
          return;
        }
        timerHandler.removeCallbacksAndMessages(null);
      }
    }, 1000L);
  }

  /**
   * 处理离线文件上传状态，主动获取（不等广播）
   */
  private void handleOfflineUploading() {
    // Reads the offline client id again, so the progress reaches the row being uploaded now; with
    // no stored id nothing is updated.
    offlineClientId = PrefsHelper.getStringOrDefault("askSpName", "SP_BLE_RECORD_OFFLINE_CLIENTID", offlineClientId);
    if (TextUtils.isEmpty(offlineClientId)) {
      return;
    }
    recordAdapter.updateItemStatus(offlineClientId, RecordPenService.uploadProgress);
  }

  private void checkDeviceConnection() {
    if (RecordPenService.getInstance() == null || !RecordPenService.getInstance().isConnected()) {
      if (!this.isAdded()) {
        return;
      }
    }
  }

  /**
   * When an upload moves from one client id to another, the old row's state is reset to 0.
   * Identical ids and an empty old id are ignored.
   */
  private void onClientIdChanged(Intent intent) {
    if (intent != null && intent.hasExtra("oldUpClientId") && intent.hasExtra("newUpClientId")) {
      String oldUpClientId = intent.getStringExtra("oldUpClientId");
      String newUpClientId = intent.getStringExtra("newUpClientId");
      if (!TextUtils.equals(oldUpClientId, newUpClientId)) {
        if (!TextUtils.isEmpty(oldUpClientId)) {
          recordAdapter.updateItemState(oldUpClientId, 0);
        }
      }
    }
  }

  private void updateUploadProgress(String clientId, int i) {
    recordAdapter.updateItemState(clientId, i);
  }

  private void showMacAddressDialog(MacAddressMode.DataBean data) {
    // Skipped while the service flags a MAC dialog as already showing, so repeated problem
    // broadcasts do not stack dialogs.
    if (RecordPenService.macDialogShowing) {
      return;
    }
    deviceBindHelper.show(data, requireActivity());
  }

  private void connectRecordPen() {
    if (!this.isAdded()) {
      return;
    }
    if (RecordPenService.getInstance() == null) {
      return;
    }
    RecordPenService.getInstance().isConnected();
  }

  private void onRecordsChanged() {
    // Does nothing when the fragment is not added; otherwise it ends with checkDeviceConnection
    // and dismissDialogs.
    if (!this.isAdded()) {
      return;
    }
    if (recordAdapter != null && recordAdapter.getData() != null && recordAdapter.getData().size() > 0) {
      List<RecordMessage> list = recordAdapter.getData();
      for (RecordMessage rm : list) {
        if (rm == null) {
          continue;
        }
        if (rm.getFromCloud() != 1) {
          if (rm.getState() == RecordMessage.MSG_STATE_RECORDING) {
          }
        }
      }
    }
    checkDeviceConnection();
    dismissDialogs();
  }

  private void setSelectedCountVisible(boolean visible) {
    // Only in edit mode: while the header row (position 0) is attached the top count text is
    // hidden, and once the header scrolls away the text is shown.
    if (editMode) {
      if (visible) {
        selectedCountText.setVisibility(View.GONE);
      } else {
        selectedCountText.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Sends a bare broadcast with no extras and needs an attached activity.
   */
  public void sendActionBroadcast(String action) {
    Intent intent2 = new Intent(action);
    getActivity().sendBroadcast(intent2);
  }

  @Override
  public void onArrayListSuccess(ArrayList data) {
  }

  @Override
  public void loadData() {
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // Returns true only for Enter key events, which consumes them; IME actions delivered with a
    // null event return false.
    return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
  }

  @Override
  public void onDestroy() {
    // Teardown order: edit mode is stopped (with a broadcast first if it was on), the receiver
    // from initData is unregistered, the pen service instance is stopped, and both polling
    // handlers are cleared before the superclass runs.
    if (recordAdapter != null && recordAdapter.isEditMode()) {
      sendActionBroadcast("ACTION_RECORD_PEN_FILE_UP_OFF");
    }
    if (recordAdapter != null) {
      recordAdapter.setEditMode(false);
    }
    getActivity().unregisterReceiver(actionReceiver);
    if (RecordPenService.getInstance() != null) {
      RecordPenService.getInstance().stopSelf();
    }
    batteryHandler.removeCallbacksAndMessages(null);

    timerHandler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }

  private void queryLocalRecords() {
    // Asks the presenter to read the local records from localRecordStore. The result comes back to
    // onSuccess2 as request 8515 and replaces records.
    presenter.queryLocalRecord(8515, localRecordStore);
  }

  private void onRecordEndSave(RecordMessage messageBean) {
    // Posted on mainHandler. The database update comes before the refresh, so the reload sees the
    // saved record.
    mainHandler.post(() -> {
      localRecordStore.updateMessage(messageBean);
      onRefresh();
    });

  }

  private void uploadOnlineFiles(OnlineRecordMessage onlineRecordMessage) {
    // Saves each cloud page into the local database under the user's uid as a string, so the
    // following local query includes those files. A missing file list is skipped.
    if (onlineRecordMessage != null) {
      ArrayList fileList = onlineRecordMessage.getFilelist();
      if (fileList == null) {
        return;
      }
      //请将在线文件转为本地文件存储起来
      localRecordStore.saveMessageList(fileList, "" + presenter.getLoginModel().getUid());
    }
  }

  /**
   * Sends a single client id to the delete endpoint. Only on result 1 is the record deleted from
   * the pen and from the local list; otherwise a network error toast shows.
   */
  private void deleteOnlineRecord(final RecordMessage bean, int position) {
    LoginModel loginModel = presenter.getLoginModel();
    String language = PrefsHelper.getString("askSpName", "defaultLanguage");
    HashMap params = new HashMap<>();
    params.put("token", loginModel.getToken());
    params.put("uid", loginModel.getUid());
    params.put("lang", language);
    params.put("fileIds", bean.getCliendId());

    ApiRequest.request(ApiConfig.DELETE_FILES, params, null, BaseModel.class, new ApiRequest.ResponseCallback<BaseModel>() {
      @Override
      public void onSuccess(BaseModel response) {
        if (response == null || response.getResult() != 1) {
          showToast(getErrorMessage(R.string.smssdk_network_error));
        } else {
          deleteRecordOnDevice(bean, position);
          removeLocalRecord(bean, position);
        }
      }

      @Override
      public void onFailure(Exception e) {
        showToast(getErrorMessage(R.string.smssdk_network_error));
      }
    });

  }

  //移除当把对应item
  private void removeLocalRecord(RecordMessage bean, int position) {
    // position is a records index and has to refer to the same record as bean, because the list
    // entry is removed by index while the database row is removed by id.
    localRecordStore.deleteById(bean.getId());
    records.remove(position);
    recordAdapter.notifyDataSetChanged();
    onRecordsChanged();
  }

  private void deleteLocalFile(RecordMessage bean, int position) {
    // Removes the audio file by client id and keeps the row; cloud records keep their state.
    String clientId = bean.getCliendId();
    FileUtils.deleteRecordFile(clientId, AskApplication.getContext());
    if (bean.getFromCloud() == 0) {
      //如果是本地文件，修改成未传
      bean.setState(RecordMessage.MSG_STATE_UNKNOWN);
    }
    recordAdapter.notifyDataSetChanged();
    onRecordsChanged();
  }

  @Override
  public void onError(int request) {
    // On a failed request the spinner stops, the current records are shown again, and load-more is
    // left reporting more pages, so scrolling can retry.
    refreshLayout2.setRefreshing(false);
    refreshEmptyView();
    ((SwipeRecyclerView)recyclerView).loadMoreFinish(false, true);
  }

  @Override
  public void onFailure2(int request, String content, int code) {
    // Same handling as onError.
    refreshLayout2.setRefreshing(false);
    refreshEmptyView();
    ((SwipeRecyclerView)recyclerView).loadMoreFinish(false, true);
  }

  @Override
  public void onListFailure(int request) {
  }

  @Override
  public void onItemClick(View view, int position) {
    // Position 0 is the header and is ignored. In edit mode a tap toggles the row's selection;
    // otherwise it opens the record.
    if (position == 0) {
      return;
    }
    if (editMode) {
      toggleItemSelection(position);
    } else {
      openRecordAt(position);
    }
  }

  private void toggleItemSelection(int position) {
    // Maps the adapter position to data index position - 1, flips the row's selected flag and
    // recounts the selection.
    RecordMessage rm = recordAdapter.getData().get(position - 1);
    recordAdapter.notifyItemChanged(position);
    rm.setSelected(!rm.isSelected());
    updateSelectedCount();
  }

  /**
   * Stops the recording that is running on the pen.
   */
  public void stopRecording() {
    if (RecordPenService.getInstance() != null) {
      RecordPenService.getInstance().stopRecording();
    }
  }

  public void playFirstRecord() {
    // Opens the first record through adapter position 1, the row after the header; nothing happens
    // when records is null or empty.
    if (records == null || records.size() == 0) {
      return;
    }
    openRecordAt(1);
  }
}
