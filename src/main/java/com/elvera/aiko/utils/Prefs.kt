/*
 * Wraps the default SharedPreferences with typed getters and setters and a Gson-encoded string
 * list. One editor is made at construction and shared by every setter, and each setter calls
 * apply, so writes land asynchronously. Missing keys read back as an empty string or false.
 */
package com.elvera.aiko.utils

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

//class used to save user preferences locally
class Prefs(context: Context){

    var prefs:SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    var editor:SharedPreferences.Editor = prefs.edit()

    fun setStringPref(text: String, key:String){
        editor.putString(key, text)
        editor.apply()
    }

    fun getStringPref(key:String): String {
        return prefs.getString(key, "").toString()
    }

    fun setBoolPref(bool: Boolean, key:String){
        editor.putBoolean(key, bool)
        editor.apply()
    }

    fun getBoolPref(key:String): Boolean {
        return prefs.getBoolean(key, false)
    }

    fun deletePreferences(){
        // clear wipes every key in the default preferences file, not only the keys this class
        // wrote.
        editor.clear()
        editor.apply()
    }

    fun setVisibleGroups(key:String, groups:List<String>){
        //convert to json
        val json: String = Gson().toJson(groups)
        editor.putString(key, json)
        editor.apply()
    }
    fun getVisibleGroups(key:String): List<String>? {
        val gson = Gson()
        val json: String? = prefs.getString(key, "")
        val type: Type = object : TypeToken<MutableList<String>>() {}.type
        // A missing key gives null, while a saved empty list is stored as "[]" and decodes to an
        // empty list.
        return if (json == "") {
            null
        } else {
            gson.fromJson<List<String>>(json, type)
        }
    }
}
