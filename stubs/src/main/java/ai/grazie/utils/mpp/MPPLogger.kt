// Stand-in for the Grazie multiplatform logger (ai.grazie.utils.mpp): writes to standard error, which the LSP stdio channel leaves free.
package ai.grazie.utils.mpp

import kotlin.reflect.KClass

class MPPLogger(private val name: String) {
    fun info(message: () -> String) = log("INFO", null, message)

    fun warning(e: Throwable? = null, message: () -> String) = log("WARN", e, message)

    fun error(e: Throwable? = null, message: () -> String) = log("ERROR", e, message)

    suspend fun <T> withTimer(message: () -> String, block: suspend () -> T): T {
        val start = System.currentTimeMillis()
        try {
            return block()
        } finally {
            info { "${message()} took ${System.currentTimeMillis() - start} ms" }
        }
    }

    private fun log(level: String, e: Throwable?, message: () -> String) {
        System.err.println("[$level] $name: ${message()}")
        e?.printStackTrace(System.err)
    }
}

object LoggerFactory {
    fun create(name: String): MPPLogger = MPPLogger(name)
}

fun LoggerFactory.create(kClass: KClass<*>): MPPLogger = create(kClass.qualifiedName ?: kClass.toString())
