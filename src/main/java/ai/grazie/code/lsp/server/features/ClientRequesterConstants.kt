@file:JvmName("ClientRequesterKt")

package ai.grazie.code.lsp.server.features

// Methods implemented by the client editor.
public const val CLIENT_PREFIX: String = "client"

// Method names for the client
public const val CLIENT_GET_CURRENT_CODE: String = "getCurrentCode"
public const val CLIENT_GET_FILE: String = "getFile"
public const val CLIENT_GET_OBJECT: String = "getObject"
public const val CLIENT_CALL_FUNCTION: String = "callFunction"
