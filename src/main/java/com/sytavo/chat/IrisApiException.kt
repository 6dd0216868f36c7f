/*
 * Carries the HTTP status and server error code of a failed request.
 */
package com.sytavo.chat

class IrisApiException(val status: Int, val code: String) : Exception(code)
