package com.sytavo.chat

import androidx.compose.ui.graphics.Color

/**
 * Visible only in this file; holds an identity's display initial and colour set.
 */
private data class IdentityProfile(
  val id: String,
  val name: String,
  val initial: String,
  val light: Color,
  val accent: Color,
  val text: Color,
)
