/*
 * Supplies the version that AppVersion.CURRENT holds: 1.5.10.
 */
package core

internal fun currentVersion() = AppVersion(major = 1, minor = 5, patch = 10)
