/*
 * Takes an error code and message but keeps neither as a property.
 */
package app.download

class ErrorMessage(code: Int, _msg: String)
