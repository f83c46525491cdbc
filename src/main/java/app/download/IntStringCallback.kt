package app.download

interface IntStringCallback {
    fun onResult(key: Int?, s: String?)
}
