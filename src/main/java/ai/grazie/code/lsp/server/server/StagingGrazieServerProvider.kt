package ai.grazie.code.lsp.server.server

/**
 * Provides a Grazie server URL for the staging environment.
 *
 * This object implements the [GrazieServerProvider] interface and specifies the Grazie
 * API staging server URL. The subscription mechanism is a no-op in this implementation
 * since the server URL is static and does not change in staging.
 */
object StagingGrazieServerProvider : GrazieServerProvider {
  /**
   * The environment variable, when set, overrides the staging URL; it is read once, when the
   * object is first initialized.
   */
  override val serverUrl: String = System.getenv("GRAZIE_SERVER_URL") ?: "https://api.staging.example"
  /**
   * Subscribers are never called because the URL never changes after initialization.
   */
  override fun subscribe(onServerUrlChanged: (String) -> Unit) {}
}
