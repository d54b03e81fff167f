/*
 * Joins CodeHandler and ConnectableService so one object implements both contracts.
 */
package ai.grazie.code.lsp.server.features

interface ConnectableCodeService : CodeHandler, ConnectableService
