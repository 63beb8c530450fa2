package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;

/**
 * Stand-in for Android-PickerView's picker base, because Android-PickerView is not served: a
 * panel of NumberPicker wheels under either the caller's layout (setLayoutRes) or a title bar with
 * cancel and submit. With isDialog it shows in a dialog, otherwise at the bottom of the
 * activity's content over a dimmed backdrop; a tap outside the panel dismisses it when the
 * builder allows.
 */
public abstract class BasePickerView {

    protected final PickerOptions options;
    protected View clickView;
    private final FrameLayout rootView;
    private final LinearLayout contentContainer;
    private final LinearLayout wheels;
    private Dialog pickerDialog;

    protected BasePickerView(PickerOptions options) {
        this.options = options;
        Context context = options.context;
        rootView = new FrameLayout(context);
        contentContainer = new LinearLayout(context);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        contentContainer.setBackgroundColor(options.bgColor);
        contentContainer.setClickable(true);
        rootView.addView(contentContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        if (options.layoutRes != 0) {
            View custom = LayoutInflater.from(context).inflate(options.layoutRes, contentContainer, false);
            contentContainer.addView(custom);
            if (options.customListener != null) options.customListener.customLayout(custom);
        } else {
            contentContainer.addView(titleBar(context));
        }
        wheels = new LinearLayout(context);
        contentContainer.addView(wheels);
        rootView.setOnClickListener(v -> {
            if (options.cancelable) dismiss();
        });
        if (options.isDialog) {
            pickerDialog = new Dialog(context);
            pickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            pickerDialog.setContentView(rootView);
            pickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            pickerDialog.setCanceledOnTouchOutside(options.cancelable);
        } else {
            rootView.setBackgroundColor(options.outSideColor);
        }
    }

    private View titleBar(Context context) {
        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(options.titleBgColor);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = text(context, options.cancelText, options.cancelColor, 16);
        TextView title = text(context, options.titleText, options.titleColor, options.titleSize);
        title.setGravity(Gravity.CENTER);
        TextView submit = text(context, options.submitText, options.submitColor, 16);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        cancel.setOnClickListener(v -> dismiss());
        submit.setOnClickListener(v -> {
            clickView = v;
            returnData();
            dismiss();
        });
        return bar;
    }

    private static TextView text(Context context, String text, int color, int sp) {
        TextView view = new TextView(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return view;
    }

    Wheel addWheel() {
        Wheel wheel = new Wheel(options.context);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Below Android 10 the wheels keep NumberPicker's default text size and colour, so
        // contentSize and centerColor take effect only from that level up, while
        // Android-PickerView applies both on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, options.contentSize,
                    options.context.getResources().getDisplayMetrics()));
            if (options.centerColor != 0) wheel.setTextColor(options.centerColor);
        }
        wheels.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    /** Delivers the wheels' current selection to the builder's select listener. */
    public abstract void returnData();

    /**
     * The panel appears and leaves at once, without the slide in and out at the bottom that
     * Android-PickerView animates.
     */
    public void show() {
        if (pickerDialog != null) {
            pickerDialog.show();
        } else if (rootView.getParent() == null) {
            ViewGroup content = ((Activity) options.context).findViewById(android.R.id.content);
            content.addView(rootView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void dismiss() {
        if (pickerDialog != null) {
            pickerDialog.dismiss();
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    /** The dialog when built with isDialog(true), else null. */
    public Dialog getDialog() {
        return pickerDialog;
    }

    /** The panel (title or custom layout plus wheels); its parent is a FrameLayout. */
    public ViewGroup getDialogContainerLayout() {
        return contentContainer;
    }

    /** A NumberPicker that also reports values set by code, so linked wheels follow. */
    static final class Wheel extends NumberPicker {
        Runnable onChange;

        Wheel(Context context) {
            super(context);
            setOnValueChangedListener((picker, oldValue, newValue) -> changed());
        }

        @Override
        public void setValue(int value) {
            super.setValue(value);
            changed();
        }

        private void changed() {
            if (onChange != null) onChange.run();
        }
    }
}
