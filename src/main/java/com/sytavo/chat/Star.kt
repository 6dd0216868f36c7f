/*
 * Paints a flat fill with 60 white dots that fade on a four-second loop, each offset by its own
 * phase.
 */
package com.sytavo.chat

import androidx.compose.animation.core.*
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import kotlin.random.Random

private data class Star(
  val x: Float,
  val y: Float,
  val radius: Float,
  val phase: Float,
  val color: Color,
)

@Composable
fun StarBackground() {
  /**
   * Seed 7 gives the same layout each time; positions are fractions of the canvas and radii fall
   * in 2..6.
   */
  val stars = remember { Random(7).run { List(60) { Star(nextFloat(), nextFloat(), 2 + 4 * nextFloat(), nextFloat(), Color.White) } } }
  val time by rememberInfiniteTransition().animateFloat(0f, 1f, infiniteRepeatable(tween(4_000)))
  Canvas(Modifier.fillMaxSize()) {
    drawRect(Color(0xFFF4CFE1))
    // Alpha is (time + phase) mod 1, so with time 0.8 and phase 0.5 a star is drawn at 0.3.
    for (star in stars) drawCircle(star.color, star.radius, Offset(star.x * size.width, star.y * size.height), (time + star.phase) % 1)
  }
}
