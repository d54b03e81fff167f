// Stand-in for the Grazie utilities' JSON (ai.grazie.utils.json): writes and reads values as JSON text, here with Gson.
package ai.grazie.utils.json

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class JSON(val gson: Gson) {
    inline fun <reified T> string(value: T): String = gson.toJson(value, object : TypeToken<T>() {}.type)

    inline fun <reified T> parse(text: String): T = gson.fromJson(text, object : TypeToken<T>() {}.type)

    companion object {
        val Default = JSON(Gson())
    }
}
