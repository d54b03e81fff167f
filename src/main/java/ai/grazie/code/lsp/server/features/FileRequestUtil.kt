/*
 * Holds one shared Gson instance, created with the companion object, that uses
 * FileRequestSerializer for FileRequest values.
 */
package ai.grazie.code.lsp.server.features

import com.google.gson.Gson
import com.google.gson.GsonBuilder

class FileRequestUtil {
    companion object {
        val gson: Gson = GsonBuilder()
            .registerTypeAdapter(FileRequest::class.java, FileRequestSerializer())
            .create()
    }
}
