/*
 * Shows the chat screen from SytavoChatApp after setting the system bar colours; the status bar
 * uses the same RGB as StarBackground's fill.
 */
package com.sytavo.chat

import android.graphics.Color
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    window.statusBarColor = Color.rgb(244, 207, 225)
    window.navigationBarColor = Color.rgb(231, 202, 225)

    setContent {
      SytavoChatApp()
    }
  }
}
