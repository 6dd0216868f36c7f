package com.sytavo.chat

import android.content.SharedPreferences
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import kotlinx.coroutines.*

/**
 * Composer is cleared only after the post succeeds, so failed text stays editable. A 401 clears
 * the session; other API errors change nothing; other exceptions mark offline. Sending flag always
 * resets.
 */
private suspend fun sendMessage(isSending: MutableState<Boolean>, currentToken: String, text: String, composer: MutableState<String>, token: MutableState<String>, messages: MutableState<List<ChatMessage>>, online: MutableState<Boolean>, preferences: SharedPreferences) { isSending.value = true; try { withContext(Dispatchers.IO) { IrisApi.sendMessage(currentToken, text) }; composer.value = ""; refreshMessages(token, messages, online, preferences) } catch (error: IrisApiException) { if (error.status == 401) clearSession(preferences, token, messages, online) } catch (e: Exception) { online.value = false } finally { isSending.value = false } }

@Composable
fun Composer(token: MutableState<String>, messages: MutableState<List<ChatMessage>>, online: MutableState<Boolean>, preferences: SharedPreferences) {
  val composer = remember { mutableStateOf("") }
  val isSending = remember { mutableStateOf(false) }
  val scope = rememberCoroutineScope()
  Row(verticalAlignment = Alignment.CenterVertically) {
    TextField(composer.value, { composer.value = it }, Modifier.weight(1f), placeholder = { Text("Message") })
    Button({ scope.launch { sendMessage(isSending, token.value, composer.value, composer, token, messages, online, preferences) } }, enabled = !isSending.value) { Text("Send") }
  }
}
