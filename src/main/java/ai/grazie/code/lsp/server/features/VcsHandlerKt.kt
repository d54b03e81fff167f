package ai.grazie.code.lsp.server.features

const val VCS_PREFIX = "vcs"
const val VCS_GENERATE_COMMIT_MESSAGE = "generateCommitMessage"
