/*
 * Converts objects to JSON and back with Gson, which maps camelCase fields to
 * lower_case_with_underscores names and is built anew on each call. fromJsonList passes the full
 * ArrayList<T> type to Gson through ListType, because a Class object alone cannot carry the
 * element type.
 */
package app.util

import android.text.TextUtils
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.ArrayList

/**
 * Gson
 *
 * @ClassName: GsonUtils
 */
class GsonUtils {
    companion object JsonHelper {
        /**
         * Returns null if serialization throws; the throwable is discarded without being logged.
         */
        fun toJson(ob: Any): String? {
            var json: String? = null
            val gb = GsonBuilder()
            gb.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            val gson = gb.create()
            try {
                json = gson.toJson(ob)
            } catch (e: Throwable) {
            }

            return json
        }

        fun <T> fromJsonList(type: Class<T>, content: String): ArrayList<T>? {
            // Empty content gives an empty list, while a parse failure gives null after its stack
            // trace is printed.
            if (TextUtils.isEmpty(content)) {
                return ArrayList()
            }
            var list: ArrayList<T>? = null
            val gb = GsonBuilder()
            gb.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            val gson = gb.create()
            try {
                list = gson.fromJson(content, JsonHelper.ListType(type))
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return list
        }

        /**
         * Minimal ParameterizedType describing an ArrayList with one element type and no owner, so
         * Gson converts each element to that type.
         */
        internal class ListType(private val elementType: Class<*>) : ParameterizedType {

            override fun getActualTypeArguments(): Array<Type> {
                return arrayOf(elementType)
            }

            override fun getRawType(): Type {
                return ArrayList::class.java
            }

            override fun getOwnerType(): Type? {
                return null
            }
        }

    }
}
