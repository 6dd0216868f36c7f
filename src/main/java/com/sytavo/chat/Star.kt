package com.sytavo.chat

import androidx.compose.ui.graphics.Color

/**
 * Visible only in this file; phase offsets each star's animation.
 */
private data class Star(
  val x: Float,
  val y: Float,
  val radius: Float,
  val phase: Float,
  val color: Color,
)
