package app.download

interface BooleanListener {
    fun onChanged(bool: Boolean)
}
