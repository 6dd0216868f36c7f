/*
 * Drives MainActivity under Robolectric against a Python chat stub whose first output line gives
 * its port. One test switches the base URL property between steps to provoke sign-in, listing,
 * sending, offline and stale-token paths in that order.
 */
package com.sytavo.chat

import android.graphics.Color
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatTest {
  @OptIn(ExperimentalTestApi::class) @get:Rule val rule = createAndroidComposeRule<MainActivity>(kotlinx.coroutines.test.StandardTestDispatcher())
  private val preferences get() = rule.activity.getSharedPreferences("sytavo", 0)

  /**
   * Excludes editable nodes, so text just typed into a field cannot end the wait.
   */
  private fun await(text: String, timeout: Long = 9_000) = rule.waitUntil(timeout) { rule.onAllNodes(hasText(text, substring = true) and !hasSetTextAction()).fetchSemanticsNodes().any() }

  private fun enter(button: String, vararg texts: String) {
    // The nth text replaces the nth editable field, so argument order must match field order.
    texts.forEachIndexed { index, text -> rule.onAllNodes(hasSetTextAction())[index].performTextReplacement(text) }
    rule.onNodeWithText(button).performClick()
  }

  private fun pointAt(baseUrl: String) = System.setProperty("sytavo.baseUrl", baseUrl)

  @Test fun startsSignsInListsAndSendsMessagesAndHandlesErrors() {
    val server = ProcessBuilder("python3", "stubs/chat_server.py", "0", "key").redirectError(ProcessBuilder.Redirect.DISCARD).start()
    Runtime.getRuntime().addShutdownHook(Thread(server::destroy))
    val url = "http://127.0.0.1:" + server.inputStream.bufferedReader().readLine()
    assertEquals(Color.rgb(244, 207, 225), rule.activity.window.statusBarColor)
    pointAt("$url/missing")
    enter("Sign in", "key", "ana")
    await("request_failed")
    pointAt(url)
    // Seeds a message from bo through the API, so it is already there to be listed after ana signs
    // in.
    IrisApi.sendMessage(IrisApi.authenticate("key", "bo").token, "hi ana")
    enter("Sign in", "wrong")
    await("invalid_room_key")
    enter("Sign in", "key")
    await("hi ana")
    assertEquals("ana", preferences.getString("identity", null))
    enter("Send", "hi bo")
    await("hi bo")
    // The sent text must have been cleared from the input.
    rule.onNode(hasSetTextAction() and hasText("hi bo")).assertDoesNotExist()
    rule.onNodeWithText("A").assertExists()
    pointAt("http://127.0.0.1:1")
    enter("Send", "lost")
    // An unreachable port should show Offline within a second while the unsent text stays visible.
    await("Offline", 1_000)
    rule.onNodeWithText("lost").assertExists()
    pointAt(url)
    // commit writes synchronously, so the stale token is stored before recreate.
    preferences.edit().putString("token", "stale").commit()
    rule.activityRule.scenario.recreate()
    await("Sign in")
    assertNull(preferences.getString("token", null))
  }
}
