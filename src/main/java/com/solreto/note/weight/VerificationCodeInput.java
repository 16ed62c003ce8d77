/*
 * Builds a single row of one-character EditText boxes for entering a code and keeps moving focus
 * through them. The constructor reads the box count, sizes, paddings and text style from XML, then
 * createBoxes adds that many boxes, all sharing one text watcher and one key listener. Typing a
 * character moves focus to the first empty box. Once every box holds a character, the joined code
 * goes to the OnCompleteListener. Delete clears the most recently filled box. onMeasure and
 * onLayout size and place the boxes from the measured size of the first box.
 */
package com.solreto.note.weight;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.solreto.note.R;

import util.ViewRunnable;

public class VerificationCodeInput extends ViewGroup implements View.OnFocusChangeListener {
    /**
     * clearLastDigit and dispatchComplete reach children by indexes below boxCount, so this must
     * stay equal to the number of boxes created in the constructor.
     */
    public int boxCount = 4;
    /**
     * Box size in pixels, used as the fallback when the width or height attribute is absent.
     */
    public int childWidth = 150;
    public int childHeight = 150;
    /**
     * Margin in pixels on each side of a box; onLayout also uses it as the gap between
     * neighbouring boxes.
     */
    public int childHPadding = 14;
    public int childVPadding = 14;
    public String inputType = "password";
    /**
     * Kept so playShake can end a running shake before starting one on another box.
     */
    public ObjectAnimator shakeAnimator;
    public OnCompleteListener completeListener;
    /**
     * Time in milliseconds of the last cleared box; clearLastDigit ignores a delete that arrives
     * within 100 ms of it.
     */
    public long lastClearTime = 0L;
    /**
     * Already in pixels, so createBoxes applies it with COMPLEX_UNIT_PX to avoid scaling the sp
     * fallback a second time.
     */
    public int textSize;
    public int textColor;

    public VerificationCodeInput(Context context, AttributeSet attri) {
        super(context, attri);

        // Each read falls back to the field default or a fixed value, and recycle must come after
        // the last read.
        TypedArray ta = context.obtainStyledAttributes(attri, R.styleable.vericationCodeInput);
        boxCount = ta.getInt(R.styleable.vericationCodeInput_box, 4);
        // getDimension returns the fallback unchanged, so the padding defaults of 14 are raw
        // pixels, not dp. The text size falls back to 16 sp.
        childHPadding = (int) ta.getDimension(R.styleable.vericationCodeInput_child_h_padding, 14);
        childVPadding = (int) ta.getDimension(R.styleable.vericationCodeInput_child_v_padding, 14);
        // Null when the attribute is absent; createBoxes sets every box to phone input regardless
        // of this value.
        inputType = ta.getString(R.styleable.vericationCodeInput_inputType);
        childWidth = (int) ta.getDimension(R.styleable.vericationCodeInput_child_width, childWidth);
        childHeight = (int) ta.getDimension(R.styleable.vericationCodeInput_child_height, childHeight);
        textColor = ta.getColor(R.styleable.vericationCodeInput_textColor, context.getColor(R.color.color_23263B));
        textSize = (int) ta.getDimension(R.styleable.vericationCodeInput_textSize,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, context.getResources().getDisplayMetrics()));
        ta.recycle();
        // Boxes are built once, here, so the count, size and style attributes only take effect at
        // construction.
        createBoxes();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LinearLayout.LayoutParams(getContext(), attrs);
    }

    public final void createBoxes() {
        // The watcher and key listener below are shared by every box and act on the whole group,
        // not on the box that fired.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clearing a box also fires this watcher with empty text; returning early stops a
                // delete or clear() from moving focus or reporting a code.
                if (editable.length() == 0) {
                    return;
                }
                advanceFocus(VerificationCodeInput.this);
                notifyIfComplete(VerificationCodeInput.this);
            }
        };

        OnKeyListener mOnKeyListener = new OnKeyListener() {
            @Override
            public synchronized boolean onKey(View view, int i, KeyEvent keyEvent) {
                // onKey fires on both key down and key up, so only key down clears a digit.
                // Returning false leaves the key to the EditText.
                if (i == KeyEvent.KEYCODE_DEL && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    onBackspace(VerificationCodeInput.this);
                }
                return false;
            }
        };

        // Box i gets id i and is added at child index i, so child order matches entry order.
        for (int i = 0; i < boxCount; i++) {
            EditText editText = new EditText(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(childWidth, childHeight);
            layoutParams.bottomMargin = layoutParams.topMargin = childVPadding;
            layoutParams.leftMargin = layoutParams.rightMargin = childHPadding;
            layoutParams.gravity = Gravity.CENTER;
            editText.setOnKeyListener(mOnKeyListener);
            editText.setTextColor(textColor);
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            editText.setLayoutParams(layoutParams);
            editText.setGravity(Gravity.CENTER);
            // Caps each box at one character.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
            editText.setId(i);
            editText.setEms(1);
            editText.addTextChangedListener(textWatcher);
            // The group itself handles focus, so tapping any box redirects focus to the first
            // empty one.
            editText.setOnFocusChangeListener(this);
            editText.setCursorVisible(false);
            editText.setBackground(getResources().getDrawable(R.drawable.verification_edit_bg_selector2));
            addView(editText, i);
        }
    }

    /**
     * Called from the shared watcher; it only forwards to focusNextEmptyBox on the group.
     */
    public static void advanceFocus(VerificationCodeInput currentBox) {
        currentBox.focusNextEmptyBox();
    }

    public static void onBackspace(VerificationCodeInput currentBox) {
        currentBox.clearLastDigit();
    }

    /**
     * Scans from the last box backwards and clears the first non-empty one, which is the most
     * recently filled box. Example: with boxes 1,2,_,_ a delete clears the second box and focuses
     * it. That focus then runs onFocusChange, which picks the first empty box, here the same one.
     */
    public final void clearLastDigit() {
        long currentTime = System.currentTimeMillis();
        for (int i = boxCount - 1; i >= 0; i--) {
            EditText editText = (EditText) getChildAt(i);
            if (editText.getText().length() >= 1 && currentTime - lastClearTime > 100) {
                editText.setText("");
                editText.setCursorVisible(false);
                editText.requestFocus();
                lastClearTime = currentTime;
                break;
            }
        }
    }

    public static void notifyIfComplete(VerificationCodeInput currentBox) {
        currentBox.dispatchComplete();
    }

    /**
     * Joins the text of the boxes in order and stops at the first empty box, so the listener is
     * called only when every box holds a character. Example: 1,2,3,4 reports "1234"; 1,_,3,4
     * reports nothing.
     */
    public final void dispatchComplete() {
        StringBuilder code = new StringBuilder();
        boolean complete = true;
        for (int i = 0; i < boxCount; i++) {
            EditText editText = (EditText) getChildAt(i);
            String text = editText.getText().toString();
            if (text.length() == 0) {
                complete = false;
                break;
            }
            code.append(text);
        }
        if (complete && completeListener != null) {
            completeListener.onComplete(code.toString());
        }
    }

    /**
     * Children that are not EditText are skipped. Clearing text fires the watcher with empty text,
     * which returns early, so no code is reported.
     */
    public void clear() {
        final int count = getChildCount();
        for (int index = 0; index < count; index++) {
            final View child = getChildAt(index);
            if (child == null || !(child instanceof EditText)) {
                continue;
            }
            EditText box = (EditText) child;
            box.setText("");
            if (index == 0) {
                // Focusing box 0 runs onFocusChange, which looks for the first empty box; after
                // the reset that is box 0 itself.
                box.requestFocus();
            } else {
                box.clearFocus();
            }
        }
    }

    /**
     * Focuses the first empty box and shakes it as a cue, or focuses the last box when all are
     * filled. Example: with 1,_,_,_ the box at index 1 is shaken and focused.
     */
    public final void focusNextEmptyBox() {
        final int count = getChildCount();
        for (int index = 0; index < count; index++) {
            final EditText child = (EditText) getChildAt(index);
            if (child.getText().length() < 1) {
                playShake(child);
                showKeyboard(child);
                break;
            } else if (index == (count - 1)) {
                showKeyboard(child);
            }
        }
    }

    /**
     * The soft keyboard is requested 200 ms after focus, for the view returned by getView of the
     * ViewRunnable built around this box.
     */
    public final void showKeyboard(EditText child) {
        child.requestFocus();
        child.postDelayed(new ViewRunnable(child) {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(getView(), InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);
    }

    /**
     * Ending the previous animator jumps its view to the final keyframe values, scale 1 and
     * rotation 0, before the new shake starts.
     */
    public final void playShake(View view) {
        if (shakeAnimator != null) {
            shakeAnimator.end();
        }
        shakeAnimator = createShakeAnimator(view, 2F);
        shakeAnimator.start();
    }

    /**
     * Builds a 400 ms wiggle: scale dips to 0.9 and then holds at 1.1, while rotation swings
     * between -3 and +3 times factor degrees, and both end at rest. With factor 2 the swing is ±6
     * degrees.
     */
    public final ObjectAnimator createShakeAnimator(View view, float factor) {
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofKeyframe(View.SCALE_X,
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(.1f, .9f),
                Keyframe.ofFloat(.2f, .9f),
                Keyframe.ofFloat(.3f, 1.1f),
                Keyframe.ofFloat(.4f, 1.1f),
                Keyframe.ofFloat(.5f, 1.1f),
                Keyframe.ofFloat(.6f, 1.1f),
                Keyframe.ofFloat(.7f, 1.1f),
                Keyframe.ofFloat(.8f, 1.1f),
                Keyframe.ofFloat(.9f, 1.1f),
                Keyframe.ofFloat(1f, 1f));

        PropertyValuesHolder rotation = PropertyValuesHolder.ofKeyframe(View.ROTATION,
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(.1f, -3f * factor),
                Keyframe.ofFloat(.2f, -3f * factor),
                Keyframe.ofFloat(.3f, 3f * factor),
                Keyframe.ofFloat(.4f, -3f * factor),
                Keyframe.ofFloat(.5f, 3f * factor),
                Keyframe.ofFloat(.6f, -3f * factor),
                Keyframe.ofFloat(.7f, 3f * factor),
                Keyframe.ofFloat(.8f, -3f * factor),
                Keyframe.ofFloat(.9f, 3f * factor),
                Keyframe.ofFloat(1f, 0));
        return ObjectAnimator.ofPropertyValuesHolder(view, scaleX, rotation).setDuration(400);
    }

    /**
     * Box i goes at x = i × (width + childHPadding) and y = childVPadding, all in one row, and
     * each box is made visible. Example: 150 px boxes with 14 px padding start at x = 0, 164, 328
     * and 492.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        for (int index = 0; index < count; index++) {
            final View child = getChildAt(index);
            child.setVisibility(View.VISIBLE);
            final int width = child.getMeasuredWidth();
            final int height = child.getMeasuredHeight();
            final int wSum = width * index + (childHPadding * index);
            final int hSum = childVPadding;
            child.layout(wSum, hSum, wSum + width, hSum + height);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        final int count = getChildCount();
        for (int index = 0; index < count; index++) {
            final View child = getChildAt(index);
            child.setEnabled(enabled);
        }
    }

    /**
     * Width covers boxCount boxes plus boxCount + 1 paddings, and height covers one box plus
     * padding above and below, both limited by the parent spec through resolveSize. Example: four
     * 150 px boxes with 14 px padding ask for 600 + 56 + 14 = 670 px by 150 + 28 = 178 px. With no
     * children, the size from super stands.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int count = getChildCount();
        for (int index = 0; index < count; index++) {
            measureChild(getChildAt(index), widthMeasureSpec, heightMeasureSpec);
        }

        if (count > 0) {
            final View child = getChildAt(0);
            final int childHeight = child.getMeasuredHeight();
            final int childWidth = child.getMeasuredWidth();

            widthMeasureSpec = resolveSize(boxCount * childWidth +
                    childHPadding * boxCount + childHPadding, widthMeasureSpec);
            heightMeasureSpec = resolveSize(childHeight + 2 * childVPadding,
                    heightMeasureSpec);
            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            focusNextEmptyBox();
        }
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.completeListener = listener;
    }

    /**
     * Receives the full code, one character per box in order, each time a change leaves all boxes
     * filled.
     */
    public interface OnCompleteListener {
        void onComplete(String code);
    }
}
