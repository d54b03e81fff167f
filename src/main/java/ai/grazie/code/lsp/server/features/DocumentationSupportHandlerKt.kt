package ai.grazie.code.lsp.server.features
