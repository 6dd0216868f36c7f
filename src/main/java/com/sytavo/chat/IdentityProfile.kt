/*
 * Draws one chat message as a row tinted by a colour derived from its author, so every message
 * from one author gets the same hue.
 */
package com.sytavo.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.*
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

private data class IdentityProfile(
  val id: String,
  val name: String,
  val initial: String,
  val light: Color,
  val accent: Color,
  val text: Color,
)

@Composable
fun MessageRow(message: ChatMessage, own: Boolean) {
  /**
   * Masking to 16 bits makes the value non-negative before it is mapped into 0..360 degrees; a
   * hashCode of -1 gives 65535, so the hue is 15.
   */
  val hue = (message.author.hashCode() and 0xFFFF) % 360f
  val profile = IdentityProfile(message.author, message.name, message.name.take(1).uppercase(), Color.hsv(hue, 0.2f, 1f), Color.hsv(hue, 0.6f, 0.7f), Color.hsv(hue, 0.8f, 0.3f))
  /**
   * Own messages are inset 48dp from the start edge.
   */
  Row(Modifier.padding(start = if (own) 48.dp else 0.dp).background(profile.light)) {
    Text(profile.initial, Modifier.background(profile.accent).padding(8.dp), Color.White)
    Text("${profile.name} ${message.createdAt}\n${message.text}", Modifier.padding(8.dp), profile.text)
  }
}
