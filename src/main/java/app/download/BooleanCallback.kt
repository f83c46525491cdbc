package app.download

interface BooleanCallback {
    fun onResult(bool: Boolean)
}
