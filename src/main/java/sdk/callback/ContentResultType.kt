/*
 * Declares a memberless generic interface pairing content and result types.
 */
package sdk.callback

interface ContentResultType<CONTENT, RESULT> {
}
