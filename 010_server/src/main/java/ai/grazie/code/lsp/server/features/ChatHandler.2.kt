package ai.grazie.code.lsp.server.features

public const val CHAT_PREFIX: String = "chat"

public const val CHAT_SEND_MESSAGE: String = "sendMessage"
public const val CHAT_SET_SYSTEM_PROMPT: String = "setSystemPrompt"
public const val CHAT_GET_HISTORY: String = "getHistory"
public const val CHAT_DELETE: String = "delete"
public const val CHAT_GET_ALL_IDS_AND_NAMES: String = "getAllIdsAndNames"
public const val CHAT_RENAME: String = "rename"
public const val CHAT_DUPLICATE: String = "duplicate"
public const val CHAT_MODES: String = "modes"
