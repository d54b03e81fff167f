/*
 * Joins VcsHandler and ConnectableService so one object implements both contracts.
 */
package ai.grazie.code.lsp.server.features

interface ConnectableVcsService : VcsHandler, ConnectableService
