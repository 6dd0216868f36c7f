package com.sytavo.chat

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Composer is cleared only after the post succeeds, so failed text stays editable. A 401 clears
 * the session; other API errors change nothing; other exceptions mark offline. Sending flag always
 * resets.
 */
private suspend fun sendMessage(isSending: MutableState<Boolean>, currentToken: String, text: String, composer: MutableState<String>, token: MutableState<String>, messages: MutableState<List<ChatMessage>>, online: MutableState<Boolean>, preferences: SharedPreferences) { isSending.value = true; try { withContext(Dispatchers.IO) { postMessage(currentToken, text) }; composer.value = ""; refreshMessages(token, messages, online, preferences) } catch (error: IrisApiException) { if (error.status == 401) clearSession(preferences, token, messages, online) } catch (e: Exception) { online.value = false } finally { isSending.value = false } }
