/*
 * Holds a mutable horizontal and vertical scale pair that defaults to 1 by 1. It can be updated in
 * place, compared exactly against two floats, and printed in a form such as 2.0x0.5.
 */
package app.animation.keyframe;

import androidx.annotation.NonNull;

public class ScaleXY {
  public float scaleX;
  public float scaleY;

  public ScaleXY() {
    this(1f, 1f);
  }

  public ScaleXY(float scaleX, float scaleY) {
    this.scaleX = scaleX;
    this.scaleY = scaleY;
  }

  public float getScaleX() {
    return scaleX;
  }

  public float getScaleY() {
    return scaleY;
  }

  @NonNull
  @Override
  @SuppressWarnings("StringBuilderReimplementation")
  public String toString() {
    return getScaleX() + "x" + getScaleY();
  }

  public boolean equalsScale(float scaleX, float scaleY) {
    return this.scaleX == scaleX && this.scaleY == scaleY;
  }

  public void setScaleXY(float scaleX, float scaleY) {
    this.scaleX = scaleX;
    this.scaleY = scaleY;
  }
}
