/*
 * Holds one boolean that both the drawing and the listener follow. performClick flips it through
 * setChecked, which redraws and notifies the listener. onDraw paints the track colour and the
 * thumb position from it. The starting state comes from android:checked in layout XML.
 */
package com.zentemex.chain.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch: a tap toggles it. Drawn as a rounded track, blue when on and grey when off, with
 * a white thumb at the right when on and at the left when off.
 */
public class SwitchButton extends View {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton button, boolean isChecked);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean checked;
    private OnCheckedChangeListener listener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read straight from the attribute set. With no attributes, as in the one-argument
        // constructor, the switch starts off.
        checked = attrs != null
                && attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "checked", false);
        setClickable(true);
    }

    public boolean isChecked() {
        return checked;
    }

    /** Calls the listener when the state changes. */
    public void setChecked(boolean checked) {
        // Setting the current value again returns early, so there is no redraw and no listener
        // call.
        if (this.checked == checked) return;
        this.checked = checked;
        invalidate();
        if (listener != null) listener.onCheckedChanged(this, checked);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        // The state flips before super.performClick, so an OnClickListener already sees the new
        // value.
        setChecked(!checked);
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 48 by 28 dp, which is 144 by 84 px at density 3. resolveSize then caps or
        // replaces that size according to the parent's spec.
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), r = h / 2f;
        track.set(0, 0, w, h);
        paint.setColor(checked ? 0xFF3D96FF : 0xFFDDDDDD);
        canvas.drawRoundRect(track, r, r, paint);
        paint.setColor(0xFFFFFFFF);
        // The thumb's centre sits one radius in from the chosen end, and its radius is the track
        // radius less h/14. At h 84 px, r is 42 and the thumb radius is 36.
        canvas.drawCircle(checked ? w - r : r, r, r - h / 14f, paint);
    }
}
