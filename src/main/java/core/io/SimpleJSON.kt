/*
 * Wraps a JSONObject or JSONArray and reads values by dotted paths with bracketed array indices.
 * get() rewrites a path so each index becomes its own segment. navigate() then walks the path one
 * segment at a time, reparsing the current value from its string form to decide whether to index
 * an array or look up a key. The helpers built on get() differ on a path that does not resolve:
 * they return null, return an empty list, or throw.
 */
package core.io

import util.StringHelper

import core.CoreException

import org.json.JSONArray
import org.json.JSONObject

class SimpleJSON private constructor(@JvmField val json: Any) {

    companion object {

        /**
         * Recursive: it handles the first segment and recurses on the rest, returning directly
         * once one segment is left. For the segments a, b, [0], c it reads key a, then key b, then
         * index 0, then key c. Parse and lookup errors are rethrown as CoreException.
         */
        private fun navigate(o: Any, s: String) : Any {

            val arrayPath = s.split(".").toMutableList()

            //verifica se o objeto é um JSONArray ou um JSONObject
            val isArray = try {
                JSONArray(o.toString())
                true
            } catch (e: Exception) {
                false
            }

            val object1 = try {

                if (isArray) {

                    val jsonarray = JSONArray(o.toString())

                    val figure = StringHelper.between(arrayPath.first(), "[", "]", null)

                    // When between yields null, as for a segment with no bracketed number, index 0
                    // is used, so a plain key applied to an array reads its first element.
                    val digit = if (figure != null) figure.toInt() else 0

                    //se só tem uma condição...
                    if (arrayPath.size == 1)
                        return jsonarray.get(digit)

                    jsonarray.get(digit)

                } else {

                    val jsonobject = JSONObject(o.toString())

                    //se só tem uma condição...
                    if (arrayPath.size == 1)
                        return jsonobject.get(arrayPath.first())

                    jsonobject.get(arrayPath.first())
                }

            } catch (e: Exception) {
                throw CoreException(e.message, e.cause)
            }

            arrayPath.removeAt(0)

            return navigate(object1, arrayPath.joinToString("."))
        }
    }

    constructor(json: JSONObject) : this(json as Any)

    constructor(json: JSONArray) : this(json as Any)

    fun get(s: String) : Any {

        // Example: a.b[2][0] becomes a.b[2].[0] here; the loop then rewrites b[2] to b.[2], giving
        // a.b.[2].[0].
        var res = s.replace("][", "].[")
        val list = res.split(".")
        val parts = mutableListOf<String>()
        list.forEach {
            var property = it
            //separa o índice "[n]" da propriedade para poder acessá-lo como um JSONArray
            if (property.contains("[") && !property.startsWith("["))
                property = property.replace("[", ".[")

            parts.add(property)
        }

        return navigate(json, parts.joinToString("."))
    }

    override fun toString() = when (json) {
        is JSONObject -> json.toString()
        is JSONArray -> json.toString()
        else -> super.toString()
    }

    fun getStringOrNull(s: String) = try {
        get(s).toString()
    } catch (e: Exception) {
        null
    }

    /**
     * Throws when the path is missing or unreadable, with the path in the message.
     */
    fun getRequiredString(s: String) = getStringOrNull(s)
        ?: throw CoreException("$s não é válido")

    /**
     * A null or empty path uses the wrapped value itself; a path that fails or resolves to a
     * non-array gives an empty list.
     */
    fun getObjects(s: String?): List<SimpleJSON> {
        val array = (try {
            if (s.isNullOrEmpty())
                json
            else
                get(s)
        } catch (e: Exception) {
            null
        }) as? JSONArray ?: return emptyList()

        return mutableListOf<SimpleJSON>().apply {
            val length = array.length()
            // The element kind is taken from the first item only. A later item of the other kind
            // makes getJSONObject or getJSONArray throw, and the whole result becomes an empty
            // list; an empty array also gives an empty list.
            try {
                //verifica se os objetos no array são jsonobjects, que terão um comportamento diferente dos jsonarray
                val isJSON = length > 0 && array.get(0) is JSONObject

                for (j in 0 until length) {

                    if (isJSON)
                        add(SimpleJSON(array.getJSONObject(j)))
                    else
                        add(SimpleJSON(array.getJSONArray(j)))
                }
            } catch (e: Exception) {
                e.printStackTrace()

                return emptyList()
            }
        }
    }

    fun getStringList(s: String) : List<String> {
        // Unlike getStringOrNull, a path that fails in get() throws here; only a value that
        // resolves but is not an array gives an empty list.
        val value = if (s.isEmpty()) json else get(s)

        return mutableListOf<String>().apply {
            val array = value as? JSONArray ?: return emptyList()

            for (i in 0 until array.length()) {
                add(array.getString(i))
            }
        }
    }
}
