/*
 * Stores and reads values in one Android SharedPreferences file that is shared across the whole
 * process. Primitive-like values map to the typed SharedPreferences calls; lists and maps become
 * JSON text through Gson; Serializable objects become Base64 text. Every write goes through an
 * Editor and is saved with apply(). getInstance must run before any other method, because its
 * constructor is what assigns sp.
 */
package com.lorvitix.cn.utils.shared_preferences

import android.content.Context
import android.content.SharedPreferences
import android.content.SharedPreferences.Editor
import android.util.Base64
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/**
 * The private constructor only opens the preferences file. Every operation is reached through the
 * companion, so the instance serves only to run init.
 */
class SharedPreferencesUtil private constructor(context: Context, name: String) {

    companion object {
        /**
         * Holds the one preferences file that every companion method reads and writes. If it is
         * touched before getInstance, lateinit throws UninitializedPropertyAccessException.
         */
        lateinit var sp: SharedPreferences
            private set
        private var spUtil: SharedPreferencesUtil? = null
            private set
        /**
         * Only the first call has any effect. A later call with a different name still leaves sp
         * pointing at the first file.
         */
        fun getInstance(context: Context, name: String) {
            if (spUtil == null) {
                // 需要初始化Util
                spUtil = SharedPreferencesUtil(context, name)
            }
        }
        /**
         * Picks the editor call from the runtime class of value. For example, 5 is boxed as
         * Integer and goes to putInt. A data class falls to the else branch and is stored as a
         * Gson JSON string.
         */
        fun putValue(key: String?, value: Any): Boolean {
            val editor: Editor = sp.edit()
            val type = value.javaClass.simpleName
            try {
                when (type) {
                    "String" -> editor.putString(key, value as String)
                    "Integer" -> editor.putInt(key, value as Int)
                    "Long" -> editor.putLong(key, value as Long)
                    "Float" -> editor.putFloat(key, value as Float)
                    "Boolean" -> editor.putBoolean(key, value as Boolean)
                    else -> {
                        val gson = Gson()
                        val json: String = gson.toJson(value)//解析为json数据
                        editor.putString(key, json)
                    }
                }
                // On success the change is queued with apply(), so the method returns true before
                // the write reaches disk.
                editor.apply()
                return true
            } catch (e: Exception) {
                e.printStackTrace()
            }
            editor.apply()
            return false
        }
        /**
         * The class of defaultValue decides which getter runs, so it must match what putValue
         * stored. If an Int is read back with a String default, getString throws
         * ClassCastException, the catch swallows it, and the result is null.
         */
        fun<T> getValue(key: String?, defaultValue: Any):T?{
            val type = defaultValue.javaClass.simpleName
            try {
                when (type) {
                    "String" -> return sp.getString(key, defaultValue as String) as T?

                    "Integer" -> return sp.getInt(key, defaultValue as Int) as T?

                    "Long" -> return sp.getLong(key, defaultValue as Long) as T?

                    "Float" -> return sp.getFloat(key, defaultValue as Float) as T?

                    "Boolean" -> return sp.getBoolean(key, defaultValue as Boolean) as T?
                    else -> {
                        val gson = Gson()
                        val json = sp.getString(key, "")
                        // A missing key comes back as "", so the caller's defaultValue is returned
                        // rather than a parsed object.
                        return if (json != null && !json.isEmpty()) {
                            gson.fromJson(json, defaultValue::class.java) as T?
                        } else defaultValue as T?
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }
        /**
         * The element type comes from list[0], so the list must be non-empty and its first element
         * non-null. Otherwise the call throws before the try. Every later element is cast to that
         * same type.
         */
        fun<T> putListData(key: String?, list: List<T?>): Boolean {
            val type = list[0]!!.javaClass.simpleName
            val editor = sp.edit()
            val array = JsonArray()
            try {
                when (type) {
                    "String" -> for (i in list.indices) {
                        array.add(list[i] as String)
                    }

                    "Integer" -> for (i in list.indices) {
                        array.add(list[i] as Int)
                    }

                    "Long" -> for (i in list.indices) {
                        array.add(list[i] as Long)
                    }

                    "Float" -> for (i in list.indices) {
                        array.add(list[i] as Float)
                    }

                    "Boolean" -> for (i in list.indices) {
                        array.add(list[i] as Boolean)
                    }
                    else -> {
                        val gson = Gson()
                        for (i in list.indices) {
                            val obj = gson.toJsonTree(list[i])
                            array.add(obj)
                        }
                    }
                }
                editor.putString(key, array.toString())
                editor.apply()
                return true
            } catch (e: Exception) {
                e.printStackTrace()
            }
            editor.apply()
            return false
        }
        /**
         * Same conversion as putListData, but the element type is non-nullable.
         */
        fun <T> putListsData(key: String?, list: List<T>): Boolean {
            val type = list[0]!!.javaClass.simpleName
            val editor = sp.edit()
            val array = JsonArray()
            try {
                when (type) {
                    "String" -> for (i in list.indices) {
                        array.add(list[i] as String)
                    }

                    "Integer" -> for (i in list.indices) {
                        array.add(list[i] as Int)
                    }

                    "Long" -> for (i in list.indices) {
                        array.add(list[i] as Long)
                    }

                    "Float" -> for (i in list.indices) {
                        array.add(list[i] as Float)
                    }

                    "Boolean" -> for (i in list.indices) {
                        array.add(list[i] as Boolean)
                    }
                    else -> {
                        val gson = Gson()
                        for (i in list.indices) {
                            val obj = gson.toJsonTree(list[i])
                            array.add(obj)
                        }
                    }
                }
                editor.putString(key, array.toString())
                editor.apply()
                return true
            } catch (e: Exception) {
                e.printStackTrace()
            }
            editor.apply()
            return false
        }
        /**
         * 根据Key从Preference中取出对应的Java泛型列表
         *
         * @param key 存储到Preference的key
         * @param cls 数据类的Class
         * @param <T> 数据类
         * @return 对应的数据类列表
         */
        fun <T> getListData(key: String?, cls: Class<T>?): List<T> {
            val list: MutableList<T> = ArrayList()
            // 把之前存入的String取出来
            val json = sp.getString(key, "")
            // A missing key reads as "", so the result is an empty list.
            if ("" != json && null != json && json.isNotEmpty()) {
                val gson = Gson()
                //解析josn数组
                val array = JsonParser().parse(json).asJsonArray
                // Each element is decoded separately with cls. For example, [1,2] read with
                // Int::class.java yields a list of two Ints.
                for (elem in array) {
                    //通过反射 得到T对象
                    list.add(gson.fromJson<T>(elem, cls))
                }
            }
            return list
        }
        /**
         * 将Java泛型HashMap使用JSON的序列化方式存入Preference中
         *
         * @param key 存储到Preference中使用的key
         * @param map 对应的HashMap
         */
        fun <K, V> putHashMapData(key: String?, map: Map<K, V>?): Boolean {
            // The whole map becomes one JSON object string. Gson turns each key into a JSON
            // property name.
            val editor = sp.edit()
            try {
                val gson = Gson()
                //将HashMap转化为json数据
                val json: String = gson.toJson(map)
                editor.putString(key, json)
                editor.apply()
                return true
            } catch (e: Exception) {
                e.printStackTrace()
            }
            editor.apply()
            return false
        }
        /**
         * 根据key从对应的Preference中取出对应的HashMap
         *
         * @param key  存储到Preference是使用的key
         * @param clsV HashMap中值的Class
         * @param <V>  值类型
         * @return HashMap类型
         */
        fun <V> getHashMapData(key: String?, clsV: Class<V>?): HashMap<String, V>? {
            //把之前存入的String取出来
            val json = sp.getString(key, "")
            val map: HashMap<String, V> = HashMap<String, V>()
            val gson = Gson()
            val s: String = json ?: ""
            // A missing key gives "", which parses to JsonNull. asJsonObject on JsonNull throws
            // IllegalStateException, so the method returns null rather than an empty map.
            val jsonObject: JsonObject = try {
                val element = JsonParser.parseString(s) ?: return null
                element.asJsonObject ?: return null
            }
            catch (e: IllegalStateException){
                return null
            }
            // Keys stay as the JSON property strings, whatever K was when the map was stored; only
            // the values are decoded, using clsV.
            val entrySet: Set<Map.Entry<String, JsonElement>> = jsonObject.entrySet()
            for ((entryKey, value) in entrySet) {
                //解析""里面的内容
                val mapValue: V = gson.fromJson(value, clsV)
                map[entryKey] = mapValue
            }
            // Every successful read logs the parsed object at error level.
            Log.e("SharedPreferencesUtil", jsonObject.toString())
            return map
        }

        fun putBean(key: String?, obj: Any?) {
            // A null or non-Serializable obj fails here with IllegalArgumentException, and nothing
            // is written.
            require(obj is Serializable) { "the obj must implement Serializable" }
            try {
                //创建字节输出流
                val baos = ByteArrayOutputStream()
                //创建字节对象output流
                val oos = ObjectOutputStream(baos)
                //然后通过writeObject(Object obj)方法将对象转换为byte,
                oos.writeObject(obj)
                //进行Base64编码
                val string64 = String(Base64.encode(baos.toByteArray(), Base64.DEFAULT))
                // The stored text is Java serialization bytes encoded as Base64. getBean reverses
                // both steps.
                val editor: Editor = sp.edit()
                editor.putString(key, string64).apply()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        fun <T> getBean(key: String?): T? {
            var obj: T? = null
            try {
                val base64 = sp.getString(key, "")
                // "" is what getString returns for a missing key.
                if ("" == base64) { //base64为""返回
                    return null
                }
                // Base64.decode takes the flag for the decoding options; the text itself was
                // produced with DEFAULT in putBean.
                val base64Bytes = Base64.decode(base64!!.toByteArray(), Base64.NO_PADDING)
                val bais = ByteArrayInputStream(base64Bytes)
                val ois = ObjectInputStream(bais)
                // The cast to T is unchecked. A wrong T surfaces only where the caller uses the
                // result, and any failure while decoding leaves obj null.
                obj = ois.readObject() as T
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return obj
        }
        // 清除软件内所有数据
        fun removeAll() {
            // Clears every key in this preferences file, including those written by each put
            // method above.
            val editor: Editor = sp.edit()
            editor.clear() //清除软件内所有数据
            editor.apply()
        }
        /**
         * Deletes only the named key. A later getValue on it falls back to its default, and
         * getBean returns null.
         */
        fun removeKey(key: String?) {
            val editor: Editor = sp.edit()
            editor.remove(key)
            editor.apply()
        }

    }

    /**
     * Runs once per construction. Because getInstance builds only one instance, sp is assigned
     * once with MODE_PRIVATE.
     */
    init {
        sp =
            context.getSharedPreferences(name, Context.MODE_PRIVATE)
    }
}
