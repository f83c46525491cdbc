package app.animation.keyframe;

/**
 * Holds no state, so setValues only allows calls to be chained.
 */
public class ValueBuilder<T> {

  // Ignores the given values and returns this builder.
  public ValueBuilder<T> setValues(float startFrame, float endFrame, T startValue,
      T endValue, float linearKeyframeProgress, float interpolatedKeyframeProgress,
      float overallProgress) {
    return this;
  }
}
