// Stand-in for the LikeButton library: an image that a click toggles between a "liked" and an
// "unliked" drawable, telling its OnLikeListener.
package com.like;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Built on ImageView here; the library's LikeButton is a FrameLayout holding the icon plus circle
 * and dot views for its animation.
 */
public class LikeButton extends ImageView {

    private static final int DEFAULT_ICON_SIZE_DP = 24;

    private boolean liked;
    private int likeDrawableRes;
    private int unlikeDrawableRes;
    private int iconSizePx;
    private float animationScaleFactor = 1f;
    private OnLikeListener onLikeListener;

    public LikeButton(Context context) {
        this(context, null);
    }

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        iconSizePx = dpToPx(DEFAULT_ICON_SIZE_DP);
        setClickable(true);
        setScaleType(ScaleType.FIT_CENTER);
        showIcon();
    }

    public void setAnimationScaleFactor(float animationScaleFactor) {
        this.animationScaleFactor = animationScaleFactor;
    }

    public void setIconSizeDp(int iconSizeDp) {
        this.iconSizePx = dpToPx(iconSizeDp);
        showIcon();
        requestLayout();
    }

    public void setLikeDrawableRes(int resId) {
        this.likeDrawableRes = resId;
        showIcon();
    }

    public void setUnlikeDrawableRes(int resId) {
        this.unlikeDrawableRes = resId;
        showIcon();
    }

    /** Changes the state and the icon without telling the listener. */
    public void setLiked(boolean liked) {
        this.liked = liked;
        showIcon();
    }

    public boolean isLiked() {
        return liked;
    }

    public void setOnLikeListener(OnLikeListener onLikeListener) {
        this.onLikeListener = onLikeListener;
    }

    @Override
    public boolean performClick() {
        liked = !liked;
        showIcon();
        // Only a scale pulse, skipped at a factor of 1 or less; the library plays its circle and
        // dots burst instead.
        if (liked && animationScaleFactor > 1f) {
            // A short pulse: grow by the scale factor, then back to normal size.
            setScaleX(animationScaleFactor);
            setScaleY(animationScaleFactor);
            animate().scaleX(1f).scaleY(1f).setDuration(200).start();
        }
        if (onLikeListener != null) {
            if (liked) {
                onLikeListener.liked(this);
            } else {
                onLikeListener.unLiked(this);
            }
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = iconSizePx + getPaddingLeft() + getPaddingRight();
        int height = iconSizePx + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private void showIcon() {
        int resId = liked ? likeDrawableRes : unlikeDrawableRes;
        Drawable drawable = null;
        // An id of 0 means unset here, where the library would show its default heart icon.
        if (resId != 0) {
            try {
                drawable = getContext().getDrawable(resId);
            } catch (RuntimeException ex) {
                drawable = null;
            }
        }
        if (drawable == null) {
            // No usable drawable: a plain dot, red when liked and grey when not.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(liked ? Color.rgb(0xE5, 0x39, 0x35) : Color.rgb(0x9E, 0x9E, 0x9E));
            dot.setSize(iconSizePx, iconSizePx);
            drawable = dot;
        }
        setImageDrawable(drawable);
    }

    private int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}
