package app.util

class ClickSafeBase : e.t.e.c() {
  init {
    // Runs during construction, so every instance starts with a(false) applied.
    a(false)
  }
}
