// Stand-in for the Grazie model library's auth type (ai.grazie.model.cloud): whose token a request carries.
package ai.grazie.model.cloud

enum class AuthType {
    User,
}
