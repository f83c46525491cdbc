/*
 * Supplies a fixed value for any keyframe position. computeValue passes its arguments to a shared
 * builder, which ignores them, and then calls getValue. getValue returns the value given at
 * construction unless a subclass overrides it.
 */
package app.animation.keyframe;

import androidx.annotation.Nullable;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;

public class ValueCallback2<T>{

  /**
   * A single builder per callback is reused by every computeValue call.
   */
  public final ValueBuilder<T> builder = new ValueBuilder<>();

  @Nullable public T value = null;

  public ValueCallback2(@Nullable T value) {
    this.value = value;
  }

  public final void setAnimation(@Nullable BaseKeyframeAnimation<?, ?> animation) {
  }


  @Nullable
  public T getValue(ValueBuilder<T> test) {
    return value;
  }

  @Nullable public final T computeValue(float startFrame, float endFrame, T startValue, T endValue,
      float linearKeyframeProgress, float interpolatedKeyframeProgress, float overallProgress) {
    ValueBuilder<T> valueBuilder = builder;
    valueBuilder.setValues(
        startFrame, endFrame, startValue, endValue, linearKeyframeProgress, interpolatedKeyframeProgress,
        overallProgress);
    return getValue(valueBuilder);
  }
}
