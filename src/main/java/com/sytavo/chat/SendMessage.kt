/*
 * Provides a Compose chat screen that signs in with a room key and identity, polls the message
 * list and posts new messages. The composable keeps all state in MutableState holders and passes
 * them into the suspend helpers, which write results back so the UI recomposes. The token saved in
 * SharedPreferences decides which view shows and restarts polling when it changes. A 401 from the
 * API clears the session, and other exceptions mark the app offline.
 */
package com.sytavo.chat

import android.content.SharedPreferences
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.*
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.*

private suspend fun sendMessage(isSending: MutableState<Boolean>, currentToken: String, text: String, composer: MutableState<String>, token: MutableState<String>, messages: MutableState<List<ChatMessage>>, online: MutableState<Boolean>, preferences: SharedPreferences) { isSending.value = true; try { withContext(Dispatchers.IO) { IrisApi.sendMessage(currentToken, text) }; composer.value = ""; refreshMessages(token, messages, online, preferences) } catch (error: IrisApiException) { if (error.status == 401) clearSession(preferences, token, messages, online) } catch (e: Exception) { online.value = false } finally { isSending.value = false } }

@Composable
fun SytavoChatApp() {
  val preferences = LocalContext.current.getSharedPreferences("sytavo", 0)
  val token = remember { mutableStateOf(preferences.getString("token", "")!!) }
  val messages = remember { mutableStateOf(listOf<ChatMessage>()) }
  val online = remember { mutableStateOf(true) }
  val composer = remember { mutableStateOf("") }
  val isSending = remember { mutableStateOf(false) }
  var roomKey by remember { mutableStateOf("") }
  var identity by remember { mutableStateOf("") }
  var error by remember { mutableStateOf("") }
  val scope = rememberCoroutineScope()
  // Keyed on the token, so signing in starts this loop and a new token restarts it; the loop
  // re-checks the token after each refresh, so clearSession ends polling within one 5-second
  // cycle.
  LaunchedEffect(token.value) { while (token.value != "") { refreshMessages(token, messages, online, preferences); delay(5_000) } }
  StarBackground()
  Column {
    if (!online.value) Text("Offline")
    if (token.value == "") {
      TextField(roomKey, { roomKey = it }, label = { Text("Room key") })
      TextField(identity, { identity = it }, label = { Text("Identity") })
      // Saves the token and identity before setting token.value, because setting it switches to
      // the chat view, which reads the saved identity.
      Button({ scope.launch { try { val session = withContext(Dispatchers.IO) { IrisApi.authenticate(roomKey, identity) }; preferences.edit().putString("token", session.token).putString("identity", session.identity).apply(); token.value = session.token } catch (e: IrisApiException) { error = e.code } catch (e: Exception) { online.value = false } } }) { Text("Sign in") }
      Text(error)
    } else {
      LazyColumn(Modifier.weight(1f)) {
        // Marks a row as the user's own when its author equals the saved identity.
        items(messages.value) { MessageRow(it, it.author == preferences.getString("identity", "")) }
      }
      Row {
        TextField(composer.value, { composer.value = it }, Modifier.weight(1f))
        // The button is disabled while a send runs, and the composer is cleared only after a
        // successful send.
        Button({ scope.launch { sendMessage(isSending, token.value, composer.value, composer, token, messages, online, preferences) } }, enabled = !isSending.value) { Text("Send") }
      }
    }
  }
}

/**
 * Only a 401 clears the session; an IrisApiException with any other status leaves the online flag
 * unchanged.
 */
suspend fun refreshMessages(token: MutableState<String>, messages: MutableState<List<ChatMessage>>, online: MutableState<Boolean>, preferences: SharedPreferences) { try { messages.value = withContext(Dispatchers.IO) { IrisApi.fetchMessages(token.value) }; online.value = true } catch (error: IrisApiException) { if (error.status == 401) clearSession(preferences, token, messages, online) } catch (e: Exception) { online.value = false } }

/**
 * clear() wipes every key in the preferences, including identity, and resetting online hides the
 * Offline banner on the sign-in form.
 */
fun clearSession(preferences: SharedPreferences, token: MutableState<String>, messages: MutableState<List<ChatMessage>>, online: MutableState<Boolean>) { preferences.edit().clear().apply(); token.value = ""; messages.value = emptyList(); online.value = true }
