/*
 * Describes one segment of an animated value: start and end values, an optional interpolator, and
 * start and end frames, from which it derives where the segment falls on the composition's 0-to-1
 * progress scale. Progress, and the unboxed float and int forms of the values, are computed on the
 * first getter call and cached in public fields whose initial values mark them as not yet
 * computed. Without a composition, the segment spans the whole 0-to-1 range.
 */
package app.animation.keyframe;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieComposition;

public class Keyframe<T> {
  @Nullable public final LottieComposition composition;

  @Nullable public final T startValue;
  @Nullable public T endValue;

  @Nullable public final Interpolator interpolator;

  public final float startFrame;
  @Nullable public Float endFrame;

  /**
   * Float.MIN_VALUE means the progress has not been computed yet; getStartProgress and
   * getEndProgress fill these fields on first use.
   */
  public float startProgress = Float.MIN_VALUE;
  public float endProgress = Float.MIN_VALUE;

  /**
   * Each getter reads and unboxes its generic value on the first call and reuses the result
   * afterwards; the initial value marks the field as unread.
   */
  public float startFloat = -3.9876458E06F;
  public float endFloat = -3.9876458E06F;

  public int startInt = 784923401;
  public int endInt = 784923401;

  public PointF startPoint = null;
  public PointF endPoint = null;

  public Keyframe(
      @Nullable LottieComposition composition,
      @Nullable T startValue,
      @Nullable T endValue,
      @Nullable Interpolator interpolator,
      float startFrame,
      @Nullable Float endFrame) {
    this.composition = composition;
    this.startValue = startValue;
    this.endValue = endValue;
    this.interpolator = interpolator;
    this.startFrame = startFrame;
    this.endFrame = endFrame;
  }

  /**
   * Holds one fixed value over all time: with no composition, the progress getters return 0 and 1,
   * so containsProgress accepts progress from 0 up to, but not including, 1.
   */
  public Keyframe(T value) {
    this.composition = null;
    this.startValue = value;
    this.endValue = value;
    this.interpolator = null;
    this.startFrame = Float.MIN_VALUE;
    this.endFrame = Float.MAX_VALUE;
  }

  /** Whether this keyframe has no interpolator. */
  public boolean isHold() {
    return this.interpolator == null;
  }

  public float getStartProgress() {
    if (composition == null) {
      return 0f;
    } else if (startProgress == Float.MIN_VALUE) {
      // For example, if getStartFrame() returns 10 and getDurationFrames() returns 40, a startFrame of 30 gives (30 - 10) / 40
      // = 0.5.
      startProgress = (startFrame - composition.getStartFrame()) / composition.getDurationFrames();
    }
    return startProgress;
  }

  public float getEndProgress() {
    if (composition == null) {
      return 1f;
    } else if (endProgress == Float.MIN_VALUE) {
      // A missing end frame stretches the keyframe to the end of the composition.
      if (endFrame == null) {
        endProgress = 1f;
      } else {
        // End progress builds on start progress, so this call also caches startProgress.
        final float startProgress = getStartProgress();
        final float durationFrames = endFrame - startFrame;
        final float durationProgress = durationFrames / composition.getDurationFrames();
        // For example, start 0.5, frames 30 to 50 and getDurationFrames() of 40 give 0.5 + 20 / 40 = 1.0.
        endProgress = startProgress + durationProgress;
      }
    }
    return endProgress;
  }


  public float getStartFloatValue() {
    if (startFloat == -3.9876458E06F) {
      // The unboxing throws ClassCastException if startValue is not a Float and
      // NullPointerException if it is null; the other three value getters fail in the same way for
      // their values.
      startFloat = (Float) startValue;
    }
    return startFloat;
  }

  public float getEndFloatValue() {
    if (endFloat == -3.9876458E06F) {
      endFloat = (Float) endValue;
    }
    return endFloat;
  }

  public int getStartIntValue() {
    if (startInt == 784923401) {
      startInt = (Integer) startValue;
    }
    return startInt;
  }

  public int getEndIntValue() {
    if (endInt == 784923401) {
      endInt = (Integer) endValue;
    }
    return endInt;
  }

  /**
   * @return Whether progress is contained within this keyframe's range.
   */
  public boolean containsProgress(float progress) {
    // The range is half-open: with start 0.5 and end 1.0, progress 0.5 is contained but 1.0 is
    // not, so two keyframes that share a boundary never both match.
    return progress >= getStartProgress() && progress < getEndProgress();
  }

  @SuppressWarnings("StringBuilderReimplementation")
  @Override
  @NonNull
  public String toString() {
    return "Keyframe{" + "startValue=" + startValue +
        ", endValue=" + endValue +
        ", startFrame=" + startFrame +
        ", endFrame=" + endFrame +
        ", interpolator=" + interpolator +
        '}';
  }
}
