package core

// Whether assertions are enabled for this class.
@PublishedApi
internal object AssertionConfig {
    /**
     * Read once when the object initialises, so later status changes aren't seen.
     */
    @JvmField
    val enabled: Boolean = AssertionConfig::class.java.desiredAssertionStatus()
}
