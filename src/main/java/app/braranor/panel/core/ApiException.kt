/*
 * Wraps a failed ApiResult so that its user-facing text becomes the exception message.
 */
package app.braranor.panel.core

class ApiException(val result: ApiResult) : IllegalStateException(result.message())
