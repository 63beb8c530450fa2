/*
 * Glide target that shows a loaded bitmap, then sets the ImageView's height so the image keeps its
 * aspect ratio at the view's current width.
 */
package com.zentemex.chain.widget;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.request.target.ImageViewTarget;

/**
 * 图片比例处理
 */

public class TransformationUtils extends ImageViewTarget<Bitmap> {

    /**
     * The same ImageView that the superclass keeps as view.
     */
    private ImageView target;

    public TransformationUtils(ImageView target) {
        super(target);
        this.target = target;
    }

    @Override
    protected void setResource(Bitmap resource) {
        view.setImageBitmap(resource);
        // Glide sets a null resource when a load starts or is cleared: nothing to size then.
        if (resource == null) {
            return;
        }
        int picWidth = resource.getWidth();
        int picHeight = resource.getHeight();
        // This is 0 if the view has not been laid out yet, and then the height below becomes 0.
        double screenWidth = target.getWidth();
        ViewGroup.LayoutParams linearParams = target.getLayoutParams(); //取控件当前的布局参数
        // 按控件宽度与图片宽度之比缩放控件高度
        linearParams.height = (int) (picHeight * ((float) (screenWidth * 0.1) / (float) (picWidth * 0.1)));
        // For example, a 1080-wide view and a 540×300 bitmap give 300 × (108 / 54) = 600 px.
        target.setLayoutParams(linearParams);
    }

}
