/*
 * One chat message, as parsed by fetchMessages and drawn by MessageRow.
 */
package com.sytavo.chat

data class ChatMessage(
  val id: String,
  val author: String,
  val name: String,
  val text: String,
  val createdAt: String,
)
