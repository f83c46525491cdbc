package app.util

import androidx.recyclerview.widget.DefaultItemAnimator

class ClickSafeBase : DefaultItemAnimator() {
  init {
    // Runs during construction, so every instance starts without change animations.
    supportsChangeAnimations = false
  }
}
