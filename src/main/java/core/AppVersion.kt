/*
 * Holds a three-part version packed into one Int code, and equality, hashing and ordering all work
 * on that code; CURRENT holds the running release.
 */
package core

/**
 * A version made of major, minor and patch components, each in 0..255.
 */
class AppVersion constructor(val major: Int, val minor: Int, val patch: Int) :
    Comparable<AppVersion> {
    private val code: Int = pack(major, minor, patch)

    private fun pack(major: Int, minor: Int, patch: Int): Int {
        require(0 <= major && major <= 255 && 0 <= minor && minor <= 255 && 0 <= patch && patch <= 255) {
            "Version components are out of range: $major.$minor.$patch"
        }

        // Each part takes 8 bits, so 1.5.10 packs to 65536 + 1280 + 10 = 66826.
        return (major.shl(16).plus(minor.shl(8)).plus(patch))
    }

    override fun equals(other: Any?): Boolean = other is AppVersion && this.code == other.code

    override fun hashCode(): Int = code

    override fun toString(): String = "$major.$minor.$patch"

    /**
     * Codes stay below 2^24, so this difference cannot overflow.
     */
    override fun compareTo(other: AppVersion) = this.code - other.code

    companion object {
        @JvmField
        val CURRENT = currentVersion()
    }
}
