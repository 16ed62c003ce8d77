/*
 * Lets the user edit their nickname and post it, along with an avatar path, through
 * UserPresenterImp. bindEvents fills the avatar and nickname from the serialized "bean" extra. A
 * save click checks the trimmed nickname, then submits it with photoPath under infoRequestCode.
 * onSuccess2 finishes with RESULT_OK only when a response carrying that code comes back.
 * NicknameWatcher shows or hides the clear icon as the text changes.
 */
package com.solreto.note.recordPen;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.solreto.note.R;
import com.solreto.note.core.BaseActivity;
import com.solreto.note.core.model.BaseModel;
import com.solreto.note.recordPen.model.UserInfoDurationMode;
import com.solreto.note.user.presenter.presenterImp.UserPresenterImp;

import java.io.File;
import java.util.ArrayList;

import api.ApiConfig;

public class MyInformationActivity extends BaseActivity implements View.OnClickListener {
    public RoundedImageView avatarView;
    public EditText nicknameEdit;
    public RelativeLayout saveLayout;
    public ImageView clearView;
    public String photoPath;
    public UserPresenterImp presenter;
    /**
     * Tags the profile post so onSuccess2 can tell its response apart from any other request the
     * presenter reports.
     */
    public final int infoRequestCode = 0x04;
    public UserInfoDurationMode userInfo;
    /**
     * Holds the paths returned under "result"; only the first entry is used, as photoPath.
     */
    public ArrayList selectedImages;
    public final int photoRequestCode = 0x05;

    @Override
    public void initData() {
        // The watcher only toggles the clear button. nicknameEdit is assigned in initViews, which
        // runs before this.
        nicknameEdit.addTextChangedListener(new NicknameWatcher());
    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_my_information;
    }

    @Override
    public void initViews() {
        avatarView = findViewById(R.id.iv_user_photo);
        nicknameEdit = findViewById(R.id.etUsername);
        saveLayout = findViewById(R.id.rlSave);
        clearView = findViewById(R.id.ivSurnameClose);

        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.rlSave).setOnClickListener(this);
        findViewById(R.id.ivSurnameClose).setOnClickListener(this);
        findViewById(R.id.iv_user_photo).setOnClickListener(this);
    }

    @Override
    public void bindEvents() {
        presenter = new UserPresenterImp(this);
        // The caller passes the current profile as a Serializable "bean"; when it is missing, both
        // views keep their layout defaults.
        userInfo = (UserInfoDurationMode) getIntent().getSerializableExtra("bean");
        if (userInfo != null) {
            if (!TextUtils.isEmpty(userInfo.getInfo().getAvatar())) {
                // The avatar URL is the base URL, the login uid, a slash and the stored file name;
                // uid "42" with "a.png" gives base + "42/a.png".
                String imageUrl = ApiConfig.AVATAR_BASE_URL + presenter.getLoginModel().getUid() + "/" + userInfo.getInfo().getAvatar();
                // The default image covers both loading and a failed load, so a broken URL still
                // leaves a picture in place.
                Glide.with(this).load(imageUrl).placeholder(R.drawable.ease_default_image).error(R.drawable.ease_default_image).into(avatarView);
            }
            if (!TextUtils.isEmpty(userInfo.getInfo().getUsername())) {
                nicknameEdit.setText(userInfo.getInfo().getUsername());
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.img_back) {
            finish();
        } else if (id == R.id.rlSave) {
            // Trimming means a nickname made only of spaces counts as empty and is rejected before
            // anything is posted.
            String nickname = nicknameEdit.getText().toString().trim();
            if (TextUtils.isEmpty(nickname)) {
                showMessage(getString(R.string.text_please_fill_in_nickname));
                return;
            }
            onFinish2();
            // photoPath stays null unless a photo result arrived, so the presenter may receive a
            // null photo together with the nickname.
            submitUserInfo(nickname, photoPath);
        } else if (id == R.id.ivSurnameClose) {
            nicknameEdit.setText("");
        } else if (id == R.id.iv_user_photo) {
            choosePhoto();
        }
    }

    public final void choosePhoto() {
        // Avatar selection is currently disabled.
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == photoRequestCode) {
                // Only a RESULT_OK reply with the photo request code reaches here; the chosen path
                // is kept for the next save and shown at once from the local file.
                selectedImages = data.getStringArrayListExtra("result");
                photoPath = (String) selectedImages.get(0);
                Glide.with(this).load(new File(photoPath)).into(avatarView);
            }
        }
    }

    public final void submitUserInfo(String nickname, String photo) {
        presenter.postUserInfo(photo, nickname, infoRequestCode);
    }

    @Override
    public void onSuccess2(BaseModel data, int code) {
        // Responses for other request codes are ignored, so the screen stays open.
        if (code != infoRequestCode) {
            return;
        }
        // RESULT_OK tells the launching screen that the profile changed.
        setResult(RESULT_OK);
        finish();
    }

    public class NicknameWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String editStr = editable.toString().trim();
            if (TextUtils.isEmpty(editStr)) {
                clearView.setVisibility(View.GONE);
            } else {
                // Non-empty text shows the icon only while the field has focus; text set from
                // bindEvents before focus leaves the icon as it was.
                if (MyInformationActivity.this.nicknameEdit.hasFocus()) {
                    clearView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
