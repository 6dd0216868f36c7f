package com.sytavo.chat

/**
 * Token is sent as X-Sytavo-Token on later requests.
 */
data class SessionInfo(
  val token: String,
  val identity: String,
)
