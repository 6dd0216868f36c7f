package com.sytavo.chat

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.*

@Composable
fun SytavoChatApp() {
  val preferences = LocalContext.current.getSharedPreferences("sytavo", Context.MODE_PRIVATE)
  val token = remember { mutableStateOf(preferences.getString("token", "")!!) }
  val messages = remember { mutableStateOf(emptyList<ChatMessage>()) }
  val online = remember { mutableStateOf(true) }
  val error = remember { mutableStateOf("") }
  val scope = rememberCoroutineScope()
  LaunchedEffect(token.value) {
    while (token.value != "") {
      refreshMessages(token, messages, online, preferences)
      delay(5_000)
    }
  }
  StarBackground()
  Column(Modifier.padding(16.dp)) {
    if (!online.value) Text("Offline", color = Color.Red)
    if (token.value == "") {
      val roomKey = remember { mutableStateOf("") }
      val identity = remember { mutableStateOf("") }
      TextField(roomKey.value, { roomKey.value = it }, label = { Text("Room key") })
      TextField(identity.value, { identity.value = it }, label = { Text("Identity") })
      Button({
        scope.launch {
          try {
            val session = withContext(Dispatchers.IO) { IrisApi.authenticate(roomKey.value, identity.value) }
            preferences.edit().putString("token", session.token).putString("identity", session.identity).apply()
            online.value = true
            token.value = session.token
          } catch (e: IrisApiException) {
            error.value = e.code
          } catch (e: Exception) {
            online.value = false
          }
        }
      }) { Text("Sign in") }
      Text(error.value, color = Color.Red)
    } else {
      Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) {
        messages.value.forEach { MessageRow(it, it.author == preferences.getString("identity", "")) }
      }
      Composer(token, messages, online, preferences)
    }
  }
}

suspend fun refreshMessages(token: MutableState<String>, messages: MutableState<List<ChatMessage>>, online: MutableState<Boolean>, preferences: SharedPreferences) {
  try {
    messages.value = withContext(Dispatchers.IO) { IrisApi.fetchMessages(token.value) }
    online.value = true
  } catch (error: IrisApiException) {
    if (error.status == 401) clearSession(preferences, token, messages, online)
  } catch (e: Exception) {
    online.value = false
  }
}

fun clearSession(preferences: SharedPreferences, token: MutableState<String>, messages: MutableState<List<ChatMessage>>, online: MutableState<Boolean>) {
  preferences.edit().clear().apply()
  token.value = ""
  messages.value = emptyList()
  online.value = true
}
