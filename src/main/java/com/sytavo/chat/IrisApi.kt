/*
 * Talks to the chat backend over HTTP with JSON bodies. authenticate trades a room key and
 * identity for a session token, and fetchMessages and sendMessage pass that token on. All three go
 * through request, which sets the headers, writes any body and reads the reply. request throws
 * IrisApiException for any status outside 200..299.
 */
package com.sytavo.chat

import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject

object IrisApi {
  private const val BASE_URL = "https://chat-backend.example"

  fun authenticate(roomKey: String, identity: String): SessionInfo {
    val body = JSONObject()
      .put("roomKey", roomKey)
      .put("identity", identity)
      .toString()

    // There is no token yet, so no token header is sent.
    val response = request("/api/auth", "POST", body, token = null)
    val json = JSONObject(response)
    return SessionInfo(
      token = json.getString("token"),
      identity = json.optString("identity", identity),
    )
  }

  fun fetchMessages(token: String): List<ChatMessage> {
    val response = request("/api/messages", "GET", body = null, token = token)
    val payload = JSONObject(response)
    // A reply without a messages array gives an empty list rather than an error.
    val messages = payload.optJSONArray("messages") ?: JSONArray()

    return buildList(messages.length()) {
      for (index in 0 until messages.length()) {
        val item = messages.getJSONObject(index)
        add(
          ChatMessage(
            id = item.optString("id", "message-$index"),
            author = item.optString("author", "mira"),
            name = item.optString("name", "Mira"),
            text = item.optString("text"),
            createdAt = item.optString("createdAt"),
          ),
        )
      }
    }
  }

  fun sendMessage(token: String, text: String) {
    val body = JSONObject()
      .put("text", text)
      .toString()

    request("/api/messages", "POST", body, token)
  }

  private fun request(path: String, method: String, body: String?, token: String?): String {
    // When the sytavo.baseUrl system property is set, it replaces BASE_URL as the host prefix.
    val connection = URL(System.getProperty("sytavo.baseUrl", BASE_URL) + path).openConnection() as HttpURLConnection

    connection.requestMethod = method
    connection.connectTimeout = 12_000
    connection.readTimeout = 12_000
    connection.useCaches = false
    connection.setRequestProperty("Accept", "application/json")

    if (body != null) {
      connection.doOutput = true
      connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
    }

    if (token != null) {
      connection.setRequestProperty("X-Sytavo-Token", token)
    }

    try {
      if (body != null) {
        connection.outputStream.use { output ->
          output.write(body.toByteArray(Charsets.UTF_8))
        }
      }

      val status = connection.responseCode
      val stream = if (status in 200..299) connection.inputStream else connection.errorStream
      // errorStream can be null, and then the reply is read as an empty string.
      val response = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()

      if (status !in 200..299) {
        // A body that is not JSON, including an empty one, gives the code request_failed.
        val code = runCatching { JSONObject(response).optString("error", "request_failed") }
          .getOrDefault("request_failed")
        throw IrisApiException(status, code)
      }

      return response
    } finally {
      connection.disconnect()
    }
  }
}
