package core

// A type with only one value: the `Unit` object.
public object Unit {
    /**
     * Prints the same text as kotlin.Unit, although this is a separate core object.
     */
    override fun toString() = "kotlin.Unit"
}
