/*
 * Runs the user-centre screen of the recording pen. It binds the membership card and menu rows,
 * sends each tap to an activity or dialog, and draws the membership rank and minute balance.
 * loadData creates the presenter, shows the membership the presenter has stored, then queries
 * fresh user info; onVisible repeats that query. Replies arrive in onSuccess2, which redraws
 * through refreshMembershipView. That method writes each shown membership back through the
 * presenter, so reloadMembership and refreshUserInfo can read it again later. It needs the views
 * bound in onViewInflated and the presenter from loadData.
 */
package com.solreto.note.recordPen.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solreto.note.R;
import com.solreto.note.core.BaseFragment;
import com.solreto.note.core.model.BaseModel;
import com.solreto.note.login.model.LoginModel;
import com.solreto.note.login.ui.Ac_ChooseLang;
import com.solreto.note.recordPen.MyDeviceActivity;
import com.solreto.note.recordPen.MyInformationActivity;
import com.solreto.note.recordPen.RecordPenDiscoverActivity;
import com.solreto.note.recordPen.TransferRecordActivity;
import com.solreto.note.recordPen.model.TimeLengthMode;
import com.solreto.note.recordPen.model.UserMembershipInfo;
import com.solreto.note.recordPen.newUI.ui.C06DeviceInfoActivity;
import com.solreto.note.recordPen.newUI.ui.ConsumeRecordActivity;
import com.solreto.note.recordPen.newUI.ui.OfflineManagerActivity;
import com.solreto.note.recordPen.newUI.ui.RechargeMemberActivity;
import com.solreto.note.recordPen.newUI.ui.RecordPenFeedbackActivity;
import com.solreto.note.recordPen.newUI.ui.RecordPenSettingActivity;
import com.solreto.note.recordPen.newUI.ui.RecordRecoverActivity;
import com.solreto.note.recordPen.newUI.ui.RecordSettingActivity;
import com.solreto.note.recordPen.newUI.ui.RecorderPenInstructions;
import com.solreto.note.recordPen.presenter.imp.UserInformationDurationPresenter;
import com.solreto.note.recordPen.service.RecordPenService;
import com.solreto.note.recordPen.utils.TimeUtil;

import app.util.PrefsHelper;
import app.util.TimeLengthStore;

import app.dialog2.ConfirmDialog;
import app.dialog2.PrivacyDialog;

public class UserCenterFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Created in loadData and null before it. reloadMembership and refreshUserInfo check for null,
     * but refreshMembershipView does not.
     */
    public UserInformationDurationPresenter infoPresenter;
    /**
     * Request codes passed to presenter queries and handed back as `what` in onSuccess2 to tell
     * replies apart. This class only sends requestUserInfo itself.
     */
    public final int requestUserInfo = 19442;
    public final int requestTimeLength = 19443;

    /**
     * The membership last drawn: either the presenter's stored copy or the latest user-info reply.
     */
    public UserMembershipInfo membershipInfo;
    /**
     * Shown in place of membershipLayout when the rank is -1, and hidden otherwise.
     */
    public View unlockMembershipLayout;
    public View membershipLayout;
    public TextView membershipLevelText;
    public TextView membershipTimeText;
    public TextView resetTimeText;
    public ProgressBar timeLengthProgress;

    public TextView uidText;

    /**
     * Stays null until onViewInflated runs, which is why updateConnectState checks it.
     */
    public TextView tvConnectStatus;


    @Override
    public void onViewInflated(View rootView) {
        tvConnectStatus = rootView.findViewById(R.id.tvConnectStatus);

        unlockMembershipLayout = rootView.findViewById(R.id.llUnlockMembership);
        membershipLayout = rootView.findViewById(R.id.llMembership);
        membershipLevelText = rootView.findViewById(R.id.tvMembershipLevel);
        membershipTimeText = rootView.findViewById(R.id.tvMembershipTime);
        resetTimeText = rootView.findViewById(R.id.tvResetTime);
        timeLengthProgress = rootView.findViewById(R.id.pbTimeLength);
        uidText = rootView.findViewById(R.id.tvUid);

        // Every row shares this fragment as its listener, and onClick dispatches on the view id.
        // clCard, rlRecharge and clMyMembership all lead to RechargeMemberActivity.
        rootView.findViewById(R.id.llPenSetting).setOnClickListener(this);
        rootView.findViewById(R.id.llLang).setOnClickListener(this);
        rootView.findViewById(R.id.llConsumeRecord).setOnClickListener(this);
        rootView.findViewById(R.id.llPenRecover).setOnClickListener(this);
        rootView.findViewById(R.id.llHelp).setOnClickListener(this);
        rootView.findViewById(R.id.llFeed).setOnClickListener(this);
        rootView.findViewById(R.id.llSetting).setOnClickListener(this);
        rootView.findViewById(R.id.clCard).setOnClickListener(this);
        rootView.findViewById(R.id.llUnlockMembership).setOnClickListener(this);
        rootView.findViewById(R.id.clMyMembership).setOnClickListener(this);
        rootView.findViewById(R.id.llTransferRecord).setOnClickListener(this);
        rootView.findViewById(R.id.clMe).setOnClickListener(this);
        rootView.findViewById(R.id.rlRecharge).setOnClickListener(this);
        rootView.findViewById(R.id.ivCloudHelp).setOnClickListener(this);
        rootView.findViewById(R.id.llOffline).setOnClickListener(this);
    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.fg_record_user_centre;
    }

    @Override
    public void onFirstHidden() {

    }

    @Override
    public void loadData() {
        // The presenter must exist before refreshMembershipView runs, because that method saves
        // through it.
        infoPresenter = new UserInformationDurationPresenter(this);
        // The stored membership is drawn at once so the card is not blank while the query below is
        // pending.
        this.membershipInfo = infoPresenter.getInfoMembership();
        refreshMembershipView();
        infoPresenter.queryUserInfo(requestUserInfo);
        // onDurationUpdate has an empty body, so this call changes nothing.
        onDurationUpdate(0);

        LoginModel data = infoPresenter.getLoginModel();
        // Without a login model the ID line keeps whatever text the layout gave it.
        if (data != null) {
            uidText.setText("ID: " + data.getUid());
        }
    }

    @Override
    public void onHidden() {

    }

    @Override
    public void onVisible() {
        // Re-queries every time the screen becomes visible, and the reply redraws the card in
        // onSuccess2.
        infoPresenter.queryUserInfo(requestUserInfo);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onClick(View v) {
        // Unknown ids fall through every branch and do nothing.
        int viewId = v.getId();
        if (viewId == R.id.rlRecharge || viewId == R.id.clMyMembership) {
            startActivity(new Intent(getActivity(), RechargeMemberActivity.class));
        } else if (viewId == R.id.llPenSetting) {
            startActivity(new Intent(requireActivity(), MyDeviceActivity.class));
        } else if (viewId == R.id.llUnlockMembership) {
            //解锁会员  搜索设备
            if (RecordPenService.getInstance() != null && RecordPenService.getInstance().isDeviceConnected()) {

                // With a connected pen, C06 devices open their own info screen and other pens open
                // the pen settings.
                if (RecordPenService.getInstance().isC06Device) {
                    startActivity(new Intent(getActivity(), C06DeviceInfoActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), RecordPenSettingActivity.class));
                }

            } else {
                //检查是否在录音
                if (RecordPenService.recording) {
                    // With no pen connected and a recording running, discovery is refused: only
                    // the tip dialog shows.
                    showRecordingTipDialog();
                    return;
                }

                // With no pen connected and nothing recording, start searching for a pen.
                startActivity(new Intent(getActivity(), RecordPenDiscoverActivity.class));
            }
        } else if (viewId == R.id.llLang) {
            //语言
            String locCode = PrefsHelper.getString("askSpName", "defaultLanguage");
            // Opens the language picker in change-locale mode, passing the locale code saved under
            // "defaultLanguage" in the "askSpName" preferences.
            startActivity(new Intent(getActivity(), Ac_ChooseLang.class).putExtra("isChangeLocal", true).putExtra("des", getErrorMessage(R.string.select_sys_language)).putExtra("locCode", locCode));
        } else if (viewId == R.id.llConsumeRecord) {
            startActivity(new Intent(getActivity(), ConsumeRecordActivity.class));
        } else if (viewId == R.id.llPenRecover) {
            startActivity(new Intent(getActivity(), RecordRecoverActivity.class));
        } else if (viewId == R.id.llHelp) {
            startActivity(new Intent(getActivity(), RecorderPenInstructions.class));
        } else if (viewId == R.id.llFeed) {
            startActivity(new Intent(getActivity(), RecordPenFeedbackActivity.class));
        } else if (viewId == R.id.llSetting) {
            startActivity(new Intent(getActivity(), RecordSettingActivity.class));
        } else if (viewId == R.id.clCard) {
            startActivity(new Intent(getActivity(), RechargeMemberActivity.class));
        } else if (viewId == R.id.llTransferRecord) {
            startActivity(new Intent(getActivity(), TransferRecordActivity.class));
        } else if (viewId == R.id.ivCloudHelp) {
            showCloudHelpDialog();
        } else if (viewId == R.id.llOffline) {
            startActivity(new Intent(requireActivity(), OfflineManagerActivity.class));
        } else if (viewId == R.id.clMe) {
            // Hands the presenter's combined user-info and time-length bean to the profile screen
            // as the "bean" extra.
            startActivity(new Intent(requireActivity(), MyInformationActivity.class).putExtra("bean", infoPresenter.getInfoAndTimeLength()));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onError(int what) {
        // Failures only close dialogs, so the card keeps showing the previous membership.
        dismissDialogs();
    }

    @Override
    public void onFailure2(int state, String msg, int what) {
        dismissDialogs();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSuccess2(BaseModel response, int what) {
        super.onSuccess2(response, what);
        if (what == requestUserInfo) {
            // The cast assumes a user-info reply carries UserMembershipInfo. Null data sets the
            // field to null, and refreshMembershipView then leaves the views untouched.
            this.membershipInfo = (UserMembershipInfo) response.getData();
            refreshMembershipView();
        } else if (what == requestTimeLength) {
            TimeLengthMode data = (TimeLengthMode) response.getData();
            // The time-length reply is saved to TimeLengthStore and is not drawn on this screen.
            TimeLengthStore.getInstance().saveTimeLength(data);
        }
    }

    public void reloadMembership() {
        // Skipped while the fragment is detached, since its views and getString need an attached
        // fragment.
        if (isAdded()) {

            if (this.infoPresenter != null) {
                // Without a presenter the current field is redrawn as it stands.
                this.membershipInfo = this.infoPresenter.getInfoMembership();
            }

            refreshMembershipView();
        }
    }

    public final void refreshMembershipView() {
        // A null membership changes nothing: no save and no view update.
        if (this.membershipInfo != null) {

            // The membership is saved first so later reloadMembership calls read back what is
            // drawn now.
            this.infoPresenter.saveInfoMembership(this.membershipInfo);

            int rank = membershipInfo.getRank();
            // A rank of -1 means no membership, so only the unlock entry is shown.
            if (rank == -1) {
                unlockMembershipLayout.setVisibility(View.VISIBLE);
                membershipLayout.setVisibility(View.GONE);
            } else {
                unlockMembershipLayout.setVisibility(View.GONE);
                membershipLayout.setVisibility(View.VISIBLE);

                // Ranks 2, 1 and 0 get labels. Any other rank leaves the previous label text in
                // place.
                if (rank == 2) {
                    membershipLevelText.setText(getString(R.string.text_membership_unlimited));
                } else if (rank == 1) {
                    membershipLevelText.setText(getString(R.string.text_membership_pro));
                } else if (rank == 0) {
                    membershipLevelText.setText(getString(R.string.text_membership_free));
                }

                UserMembershipInfo.MembershipPackageTime vipTime = membershipInfo.getVipTime();
                UserMembershipInfo.MembershipPackageTime packageTime = membershipInfo.getPackageTime();

                // The displayed balance adds the VIP minutes and the package minutes.
                int maxTime = 0;
                int minTime = 0;

                int resetTotalMinute = 0;
                int resetTotalMinuteOne = 0;

                int resetRemainMinute = 0;
                int resetRemainMinuteOne = 0;
                long resetDateVip = 0;

                // Package minutes count only when a VIP time is also present, because the block
                // below needs vipTime.
                if (packageTime != null) {
                    resetRemainMinute = packageTime.getRemainingMinutes();
                    resetTotalMinute = packageTime.getTotalMinutes();
                }

                // the time display is only refreshed when the membership has a VIP time
                if (vipTime != null) {
                    resetTotalMinuteOne = vipTime.getTotalMinutes();
                    resetRemainMinuteOne = vipTime.getRemainingMinutes();
                    resetDateVip = vipTime.getResetTime();

                    //总时间
                    maxTime = resetTotalMinuteOne + resetTotalMinute;
                    //剩余时间
                    minTime = resetRemainMinuteOne + resetRemainMinute;

                    int prog = 0;
                    // A total of zero or less shows 0/0 with an empty bar, which also avoids
                    // dividing by zero.
                    if (maxTime <= 0) {
                        membershipTimeText.setText(0 + "/" + 0 + getString(R.string.text_my_package_minute));
                    } else {
                        membershipTimeText.setText(minTime + "/" + maxTime + getString(R.string.text_my_package_minute));
                        // Integer percentage, truncated. For example, 45 remaining of 120 total
                        // gives 4500 / 120 = 37.
                        prog = minTime * 100 / maxTime;
                    }
                    timeLengthProgress.setProgress(prog);

                    // A reset time of zero or less clears the text. Otherwise TimeUtil formats it
                    // as a year-month-day date.
                    if (resetDateVip <= 0) {
                        resetTimeText.setText("");
                    } else {
                        String resetTotalTime = TimeUtil.conversionToYearMonthDay(resetDateVip);

                        resetTimeText.setText(resetTotalTime + "");
                    }
                }

            }

        }
    }

    public void onDurationUpdate(int percentage) {

    }

    /**
     * Called by the home screen after it saved a fresh user-info reply: shows the saved
     * membership and the user ID again.
     */
    public void refreshUserInfo() {
        // reloadMembership does its own attached check, so only the ID update needs one here.
        reloadMembership();
        if (isAdded() && infoPresenter != null) {
            LoginModel data = infoPresenter.getLoginModel();
            if (data != null) {
                uidText.setText("ID: " + data.getUid());
            }
        }
    }

    /**
     * Shows the pen's connection state: 1 is connected, anything else not connected.
     */
    public void updateConnectState(int type) {
        if (tvConnectStatus != null) {
            // Only a type of exactly 1 reads as connected.
            tvConnectStatus.setText(type == 1 ? R.string.text_c06_ble_connected : R.string.text_record_connect_status_not);
        }
    }


    /**
     * Builds a one-button notice from a custom layout; tapping tv_sure closes it.
     */
    public final void showRecordingTipDialog() {
        PrivacyDialog dialog = new PrivacyDialog(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_record_pen_common_i_know, null);
        dialog.setContentView(view);

        TextView title = view.findViewById(R.id.tv_title);
        title.setText(getString(R.string.text_record_recording_dialog_tip_title));
        TextView content = view.findViewById(R.id.tv_content);
        content.setText(getString(R.string.text_record_recording_dialog_tip_content));
        TextView sure = view.findViewById(R.id.tv_sure);
        sure.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * The cancel button is hidden, so the dialog has only a confirm button, and that button just
     * closes it.
     */
    public final void showCloudHelpDialog() {
        ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.getMessageView().setText(R.string.text_cloud_help);
        dialog.getCancelView().setVisibility(View.GONE);
        dialog.getConfirmView().setText(R.string.text_dialog_delete_sure);
        dialog.getConfirmView().setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }


}
