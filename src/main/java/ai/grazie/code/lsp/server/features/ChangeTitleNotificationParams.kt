/*
 * Parameters that name a chat by its id and give the title to set.
 */
package ai.grazie.code.lsp.server.features

data class ChangeTitleNotificationParams(val chatId: String, val title: String)
