/*
 * Animated indeterminate spinner drawn as one arc that rotates while its length alternately grows
 * and shrinks. Four ValueAnimators write shared fields that draw reads. rotationAnimator repeats a
 * full turn. sweepAnimator and shrinkAnimator start each other from their end listeners, cycling
 * sweepAngle between the min and max angles. fadeAnimator shortens the arc to nothing and then
 * calls stop. Each switch between growing and shrinking advances startAngleOffset so that the arc
 * does not jump, and each completed shrink moves on to the next entry in colors. Instances are
 * made only through Builder, and start and stop switch the whole cycle on and off.
 */
package com.ellavia.freebroadcasters.ypylibs.view;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.ellavia.freebroadcasters.R;

public class CircularProgressDrawable extends Drawable implements Animatable {

    /**
     * Shared evaluator that blends ARGB ints during the colour change at the end of each shrink.
     */
    private static final ArgbEvaluator argbEvaluator = new ArgbEvaluator();

    public static final String simpleName = CircularProgressDrawable.class.getSimpleName();

    public enum Style {
        NORMAL,
        ROUNDED
    }

    /**
     * Drawing oval inset by half the stroke plus 0.5 px so the stroke is not clipped; it is
     * recomputed in onBoundsChange.
     */
    private final RectF fBounds = new RectF();

    private Paint mPaint;
    /**
     * Accumulates minSweepAngle on each grow and 360 - maxSweepAngle on each shrink; draw
     * subtracts it from rotation.
     */
    private float startAngleOffset;
    private float strokeWidth;
    private int[] colors;
    /**
     * Index in colors of currentColor; it wraps modulo colors.length.
     */
    private int colorIndex;
    private int currentColor;
    private float sweepAngle;
    private float sweepSpeed;
    private float rotationSpeed;
    private int minSweepAngle;
    private int maxSweepAngle;
    /**
     * True while the arc grows from a fixed tail, false while it shrinks toward a fixed head; draw
     * chooses the start angle from it.
     */
    private boolean growing;
    private boolean running;
    private float rotation = 0.0f;
    /**
     * When true, the next sweep grows from 0 instead of from minSweepAngle; start sets it and the
     * end of the first sweep clears it.
     */
    private boolean sweepRevert;
    /**
     * Share of the arc that draw keeps: 1 normally, driven from 1 to 0 by fadeAnimator.
     */
    private float sweepFraction = 1f;

    public final static Interpolator linearInterpolator = new LinearInterpolator();
    private final static Interpolator linearInterpolatorAlt = new LinearInterpolator();
    private final static Interpolator decelerateInterpolator = new DecelerateInterpolator();

    private Interpolator sweepInterpolator;
    private Interpolator rotationInterpolator;

    private ValueAnimator fadeAnimator;
    private ValueAnimator sweepAnimator;
    private ValueAnimator shrinkAnimator;
    private ValueAnimator rotationAnimator;

    public static class Builder {
        private float strokeWidth;
        private float sweepSpeed;
        private float rotationSpeed;
        private int[] colors;
        private int minSweepAngle;
        private int maxSweepAngle;
        private Style style;
        /**
         * Builder defaults are a decelerating sweep and a linear rotation; no Builder method
         * changes these or the ROUNDED style.
         */
        private Interpolator sweepInterpolator = decelerateInterpolator;
        private Interpolator rotationInterpolator = linearInterpolatorAlt;

        public Builder(Context context) {
            initDefaults(context);
        }

        private void initDefaults(Context context) {
            // Defaults come from the same resources that CircularProgressBar falls back to, except
            // the two speeds, which are fixed at 1.
            strokeWidth = context.getResources().getDimension(R.dimen.cpb_default_stroke_width);
            sweepSpeed = 1f;
            rotationSpeed = 1f;
            colors = new int[]{context.getResources().getColor(R.color.cpb_default_color)};
            minSweepAngle = context.getResources().getInteger(R.integer.cpb_default_min_sweep_angle);
            maxSweepAngle = context.getResources().getInteger(R.integer.cpb_default_max_sweep_angle);
            style = Style.ROUNDED;
        }

        public Builder withColor(int color) {
            // Replaces any earlier colour list with a one-element array.
            this.colors = new int[]{color};
            return this;
        }

        public Builder withColors(int[] colors) {
            Checks.checkColors(colors);
            // The array is stored as passed here and in the constructor, so later changes to it by
            // the caller reach the drawable.
            this.colors = colors;
            return this;
        }

        public Builder withSweepSpeed(float sweepSpeed) {
            Checks.checkSpeed(sweepSpeed);
            this.sweepSpeed = sweepSpeed;
            return this;
        }

        public Builder withRotationSpeed(float rotationSpeed) {
            Checks.checkSpeed(rotationSpeed);
            this.rotationSpeed = rotationSpeed;
            return this;
        }

        public Builder withMinSweepAngle(int minSweepAngle) {
            Checks.checkAngle(minSweepAngle);
            this.minSweepAngle = minSweepAngle;
            return this;
        }

        public Builder withMaxSweepAngle(int maxSweepAngle) {
            Checks.checkAngle(maxSweepAngle);
            this.maxSweepAngle = maxSweepAngle;
            return this;
        }

        public Builder withStrokeWidth(float strokeWidth) {
            Checks.checkDimension(strokeWidth, "StrokeWidth");
            this.strokeWidth = strokeWidth;
            return this;
        }

        public CircularProgressDrawable build() {
            return new CircularProgressDrawable(
                    colors,
                    strokeWidth,
                    sweepSpeed,
                    rotationSpeed,
                    minSweepAngle,
                    maxSweepAngle,
                    style,
                    rotationInterpolator,
                    sweepInterpolator
            );
        }
    }

    /**
     * Called by start, so the first sweep after starting grows from 0 and uses the current colour.
     */
    private void prepareSweep() {
        sweepRevert = true;
        mPaint.setColor(currentColor);
    }

    private CircularProgressDrawable(int[] colors, float strokeWidth,
                                     float sweepSpeed, float rotationSpeed, int minSweepAngle, int maxSweepAngle, Style style,
                                     Interpolator rotationInterpolator, Interpolator sweepInterpolator) {
        this.startAngleOffset = 0f;
        this.sweepInterpolator = sweepInterpolator;
        this.rotationInterpolator = rotationInterpolator;
        this.strokeWidth = strokeWidth;
        this.colorIndex = 0;
        this.colors = colors;
        // colors needs at least one element, because index 0 is read here.
        this.currentColor = colors[colorIndex];
        this.sweepSpeed = sweepSpeed;
        this.rotationSpeed = rotationSpeed;
        this.minSweepAngle = minSweepAngle;
        this.maxSweepAngle = maxSweepAngle;

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(strokeWidth);
        // ROUNDED gives round stroke caps; NORMAL gives flat butt caps.
        mPaint.setStrokeCap(style == Style.ROUNDED ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        mPaint.setColor(colors[0]);

        initAnimators();
    }

    @Override
    public void draw(Canvas canvas) {
        // A stopped drawable draws nothing, so stop followed by invalidateSelf erases the arc.
        if (!isRunning()) {
            return;
        }

        float startAngle = rotation - startAngleOffset;
        float sweepAngle = this.sweepAngle;

        // While shrinking, the start moves forward by 360 - sweepAngle, so the end stays at
        // rotation - startAngleOffset + 360 and only the tail advances. Example: rotation 90,
        // offset 0 and sweep 270 give start 180 and end 450, which is 90 degrees.
        if (!growing) {
            startAngle += 360f - sweepAngle;
        }
        startAngle %= 360f;

        // A fade cuts the arc from its tail. With sweep 200 and fraction 0.25, it draws 50 degrees
        // starting 150 degrees further on, so the end does not move.
        if (sweepFraction < 1f) {
            final float originalSweep = sweepAngle;
            sweepAngle *= sweepFraction;
            startAngle += (originalSweep - sweepAngle);
            startAngle %= 360f;
        }
        // useCenter is false, so only the stroked arc is drawn, not a pie wedge.
        canvas.drawArc(fBounds, startAngle, sweepAngle, false, mPaint);
    }

    @Override
    public void setAlpha(int value) {
        mPaint.setAlpha(value);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Example: bounds 0..100 with stroke 8 give fBounds 4.5..95.5, so the 8 px stroke centred
        // on that oval covers 0.5..99.5 and stays inside.
        fBounds.left = bounds.left + strokeWidth / 2f + 0.5f;
        fBounds.right = bounds.right - strokeWidth / 2f - 0.5f;
        fBounds.top = bounds.top + strokeWidth / 2f + 0.5f;
        fBounds.bottom = bounds.bottom - strokeWidth / 2f - 0.5f;
    }

    private void growSweep() {
        growing = true;
        // A shrink leaves a minSweepAngle arc starting at rotation - offset + 360 - min. Adding
        // min to the offset makes the grow start at rotation - offset - min, the same angle, so
        // the tail stays where it was.
        startAngleOffset += minSweepAngle;
    }

    private void shrinkSweep() {
        growing = false;
        // A grown arc starts at rotation - offset. With the offset raised by 360 - max, the
        // shrinking arc starts at rotation - (offset + 360 - max) + 360 - max, which is the same
        // angle, so nothing jumps.
        startAngleOffset += (360 - maxSweepAngle);
    }

    private void initAnimators() {
        // Rotation
        rotationAnimator = ValueAnimator.ofFloat(0f, 360f);
        rotationAnimator.setInterpolator(rotationInterpolator);
        // Duration is inversely proportional to speed. Example: speed 1 gives 2000 ms per turn,
        // and speed 2 gives 1000 ms; the sweep phases use 600 ms in the same way.
        rotationAnimator.setDuration((long) (2000f / rotationSpeed));
        rotationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = animation.getAnimatedFraction() * 360f;
                setRotation(value);
            }
        });
        // INFINITE with RESTART makes rotation jump from 360 back to 0, which draw treats as the
        // same angle.
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotationAnimator.setRepeatMode(ValueAnimator.RESTART);

        // Sweep
        sweepAnimator = ValueAnimator.ofFloat(minSweepAngle, maxSweepAngle);
        sweepAnimator.setInterpolator(sweepInterpolator);
        sweepAnimator.setDuration((long) (600f / sweepSpeed));
        sweepAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedFraction = animation.getAnimatedFraction();
                float value;
                // After start, the first sweep runs from 0 to maxSweepAngle; later sweeps run from
                // minSweepAngle to max. Example: with min 20 and max 300 at fraction 0.5, the
                // first sweep gives 150 and later sweeps give 160.
                if (sweepRevert) {
                    value = maxSweepAngle * animatedFraction;
                } else {
                    value = minSweepAngle + (maxSweepAngle - minSweepAngle) * animatedFraction;
                }
                setSweepAngle(value);
            }
        });
        sweepAnimator.addListener(new Animator.AnimatorListener() {
            // Android delivers onAnimationEnd after a cancel, so this flag stops a cancelled
            // sweep, for example one ended by stop, from starting the shrink.
            boolean cancelled = false;

            @Override
            public void onAnimationStart(Animator animation) {
                cancelled = false;
                growing = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    // The offset is advanced and growing is cleared before shrinkAnimator starts,
                    // so its first frame draws the arc in the same place.
                    sweepRevert = false;
                    shrinkSweep();
                    shrinkAnimator.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        shrinkAnimator = ValueAnimator.ofFloat(maxSweepAngle, minSweepAngle);
        shrinkAnimator.setInterpolator(sweepInterpolator);
        shrinkAnimator.setDuration((long) (600f / sweepSpeed));
        shrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedFraction = animation.getAnimatedFraction();
                // Example: with min 20 and max 300 at fraction 0.25, the sweep is 300 - 0.25 * 280
                // = 230.
                setSweepAngle(maxSweepAngle - animatedFraction * (maxSweepAngle - minSweepAngle));
                long durationAnimation = animation.getDuration();
                long currentTimeAnimation = animation.getCurrentPlayTime();
                // Progress uses raw play time rather than the interpolated fraction, so the colour
                // blend always begins after 70% of the duration, whatever the easing.
                float progress = (float) currentTimeAnimation / durationAnimation;
                if (colors.length > 1 && progress > 0.7f) {
                    int startColor = currentColor;
                    int endColor = colors[(colorIndex + 1) % colors.length];
                    // Maps progress 0.7..1.0 onto 0..1, so at progress 0.85 the paint is halfway
                    // to the next colour; with a single colour, no blending happens.
                    float progressColor = (progress - 0.7f) / 0.3f;
                    int newColor = (int) argbEvaluator.evaluate(progressColor, startColor, endColor);
                    mPaint.setColor(newColor);
                }
            }
        });
        shrinkAnimator.addListener(new Animator.AnimatorListener() {
            boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                cancelled = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    growSweep();
                    // The colour advances only after a full shrink, matching the blend that just
                    // finished; with three colours the index cycles 0, 1, 2, 0.
                    colorIndex = (colorIndex + 1) % colors.length;
                    currentColor = colors[colorIndex];
                    mPaint.setColor(currentColor);
                    sweepAnimator.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        // Fades by shortening the arc through sweepFraction over 200 ms, not by changing alpha.
        fadeAnimator = ValueAnimator.ofFloat(1f, 0f);
        fadeAnimator.setInterpolator(linearInterpolator);
        fadeAnimator.setDuration(200);
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                setSweepFraction(1f - fraction);
            }
        });
        fadeAnimator.addListener(new Animator.AnimatorListener() {
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                cancelled = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The fraction is reset even after a cancel, so the next start draws the full arc.
                setSweepFraction(1f);
                if (!cancelled) {
                    stop();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    @Override
    public void start() {
        // start is ignored while already running, so the animators are not restarted in the middle
        // of a cycle.
        if (isRunning()) {
            return;
        }
        running = true;
        prepareSweep();
        rotationAnimator.start();
        sweepAnimator.start();
        invalidateSelf();
    }

    @Override
    public void stop() {
        if (!isRunning()) {
            return;
        }
        running = false;
        // Cancelling every animator also fires their end callbacks, and the cancelled flags make
        // those callbacks do nothing.
        cancelAnimators();
        invalidateSelf();
    }

    private void cancelAnimators() {
        rotationAnimator.cancel();
        sweepAnimator.cancel();
        shrinkAnimator.cancel();
        fadeAnimator.cancel();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
        invalidateSelf();
    }

    public void setSweepAngle(float sweepAngle) {
        this.sweepAngle = sweepAngle;
        invalidateSelf();
    }

    private void setSweepFraction(float sweepFraction) {
        this.sweepFraction = sweepFraction;
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because only the arc's pixels are painted.
        return PixelFormat.TRANSLUCENT;
    }

}
