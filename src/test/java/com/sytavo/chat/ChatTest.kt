package com.sytavo.chat

import android.graphics.Color
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Drives MainActivity against the stand-in server in stubs/. */
@RunWith(RobolectricTestRunner::class)
class ChatTest {
  @get:Rule val rule = createAndroidComposeRule<MainActivity>()
  private val preferences get() = rule.activity.getSharedPreferences("sytavo", 0)

  private fun await(matcher: SemanticsMatcher) = rule.waitUntil(9_000) { rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

  private fun type(vararg texts: String) = texts.forEachIndexed { index, text -> rule.onAllNodes(hasSetTextAction())[index].performTextReplacement(text) }

  private fun click(text: String) = rule.onNodeWithText(text).performClick()

  private fun signIn() {
    type(KEY, "ana")
    click("Sign in")
    await(hasText("Send"))
  }

  @Before fun pointAtTheServer() {
    System.setProperty("sytavo.baseUrl", url)
  }

  @Test fun startsOnSignInWithTheBarColour() {
    rule.onNodeWithText("Sign in").assertExists()
    assertEquals(Color.rgb(244, 207, 225), rule.activity.window.statusBarColor)
  }

  @Test fun aWrongKeyShowsTheCodeAndTheRightOneStoresTheSession() {
    type("wrong", "ana")
    click("Sign in")
    await(hasText("invalid_room_key"))
    signIn()
    assertEquals("ana", preferences.getString("identity", null))
  }

  @Test fun sentAndOthersMessagesAreListedAndTheComposerClears() {
    IrisApi.sendMessage(IrisApi.authenticate(KEY, "bo").token, "hi ana")
    signIn()
    type("hi bo")
    click("Send")
    await(hasText("hi bo") and !hasSetTextAction())
    rule.onNode(hasSetTextAction() and hasText("hi bo")).assertDoesNotExist()
    listOf("hi ana", "A", "B").forEach { rule.onNodeWithText(it).assertExists() }
  }

  @Test fun aRefusedTokenClearsTheSession() {
    preferences.edit().putString("token", "stale").commit()
    rule.activityRule.scenario.recreate()
    await(hasText("Sign in"))
    assertNull(preferences.getString("token", null))
  }

  @Test fun sendingToAnUnreachableServerMarksOfflineAndKeepsTheText() {
    signIn()
    System.setProperty("sytavo.baseUrl", "http://127.0.0.1:1")
    type("lost")
    click("Send")
    await(hasText("Offline"))
    rule.onNode(hasSetTextAction() and hasText("lost")).assertExists()
  }

  @Test fun aNonJsonErrorBodyIsRequestFailed() {
    System.setProperty("sytavo.baseUrl", "$url/missing")
    assertEquals("request_failed", assertThrows(IrisApiException::class.java) { IrisApi.fetchMessages("") }.code)
  }

  companion object {
    const val KEY = "stars"
    lateinit var server: Process
    lateinit var url: String

    @BeforeClass @JvmStatic fun startServer() {
      server = ProcessBuilder("python3", "stubs/chat_server.py", "0", KEY).redirectError(ProcessBuilder.Redirect.DISCARD).start()
      url = "http://127.0.0.1:" + server.inputStream.bufferedReader().readLine()
    }

    @AfterClass @JvmStatic fun stopServer() = server.destroy()
  }
}
