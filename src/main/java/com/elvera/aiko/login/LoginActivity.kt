/*
 * Runs the login screen. It posts the user name, the Base64-encoded password and device details as
 * JSON through the shared Volley queue. On success it saves the returned tokens and login flags
 * and then opens NavHomeActivity. onCreate wires the button and, when no push token is saved yet,
 * asks Firebase Messaging for one and writes it to the same "pushToken" pref that login() sends as
 * pushId. A LoadingDialog stays up while the request runs and is dismissed on both the error path
 * and the success path.
 */
package com.elvera.aiko.login

import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.elvera.aiko.MySingleton
import com.elvera.aiko.R
import com.elvera.aiko.navigation.NavHomeActivity
import com.elvera.aiko.utils.LoadingDialog
import com.elvera.aiko.utils.Prefs
import com.elvera.aiko.utils.Utils
import org.json.JSONObject

class LoginActivity: AppCompatActivity() {

    lateinit var prefs: Prefs
    private val tagName = "LoginActivity"
    private lateinit var dialog: LoadingDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        prefs = Prefs(this)

        setButtonNext()
        getDeviceToken()
    }

    /**
     * The empty body does not call super, so the back button does nothing on this screen.
     */
    override fun onBackPressed() {
    }

    private fun setButtonNext() {
        val buttonNext = findViewById<Button>(R.id.btnNext)
        buttonNext.setOnClickListener (object : View.OnClickListener{
            override fun onClick(view: View) {
                login()
            }
        })
    }

    private fun getDeviceToken() {
        val pushToken = prefs.getStringPref("pushToken")
        // A token is fetched only when the saved value is empty. The fetch is asynchronous, so a
        // login tapped before it completes sends the empty value as pushId.
        if (pushToken == "") {
            //get device push token
            FirebaseMessaging.getInstance().token.addOnCompleteListener(OnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Log.w(tagName, "getInstanceId failed", task.exception)
                    // On failure nothing is saved, so the next onCreate tries again.
                    return@OnCompleteListener
                }

                // Get new push token
                val token = task.result!!
                prefs.setStringPref(token, "pushToken")
                // Log token
                Log.d(tagName, token)
            })
        }
    }

    private fun login() {
        val params = HashMap<String, Any>()
        // If any Utils device-info call throws, the catch rebuilds only login, pass, pushId and
        // osId and logs the message to Crashlytics, so the request still goes out, just without
        // device details.
        try {
            params["login"] = findViewById<EditText>(R.id.txtUser).text.toString()
            val value = findViewById<EditText>(R.id.txtPass).text.toString()
            // Base64.DEFAULT wraps long output and appends a newline, so "abc" is sent as
            // "YWJj\n".
            val base64 = Base64.encodeToString(value.toByteArray(Charsets.UTF_8), Base64.DEFAULT)
            params["pass"] = base64
            params["pushId"] = prefs.getStringPref("pushToken")
            params["osId"] = 1
            params["osVersion"] = Utils.getAndroidVersion()
            params["appVersion"] = Utils.getAppVersion(this)
            params["appId"] = Utils.getAppId(this)
            val phone = Utils.getPhoneModel()
            // A null phone model is replaced by the text "Not recognized".
            params["phoneModel"] = phone ?: "Not recognized"
            params["phoneLocale"] = Utils.getLocale()
        } catch (e: Exception) {
            params["login"] = findViewById<EditText>(R.id.txtUser).text.toString()
            val value = findViewById<EditText>(R.id.txtPass).text.toString()
            val base64 = Base64.encodeToString(value.toByteArray(Charsets.UTF_8), Base64.DEFAULT)
            params["pass"] = base64
            params["pushId"] = prefs.getStringPref("pushToken")
            params["osId"] = 1
            FirebaseCrashlytics.getInstance().log(e.localizedMessage)
        }
        // the encoded password is kept out of the log
        Log.d(tagName, (params - "pass").toString())

        dialog = LoadingDialog(this)
        dialog.startLoadingDialog()

        // The URL comes from the system property "aiko.login.url" when it is set; otherwise the
        // built-in default is used.
        val request = JsonObjectRequest(
                Request.Method.POST,
                System.getProperty("aiko.login.url", "https://portal.example/appv2/auth/login"),
                JSONObject(params),
                Response.Listener { response ->
                    prefs.setStringPref(response.getString("accessToken"), "userToken")
                    // Both tokens, the account name and the two flags are written before moveHome
                    // runs, so they are in place when the next screen starts.
                    prefs.setStringPref(response.getString("refreshToken"), "refreshToken")
                    prefs.setStringPref(findViewById<EditText>(R.id.txtUser).text.toString(), "userAccount")
                    prefs.setBoolPref(true, "userLogged")
                    prefs.setBoolPref(true, "showAllGroups")
                    moveHome()
                },
                Response.ErrorListener { error ->
                    dialog.dismissLoadingDialog()

                    // A missing network response and any status other than 401 both show the
                    // connection error; only a 401 shows the bad-credentials message.
                    if(error.networkResponse == null) {
                        Utils.showAlert(this, getString(R.string.error_conexion))
                    } else if(error.networkResponse.statusCode == 401){
                        Utils.showAlert(this, getString(R.string.error_data))
                    }else {
                        Utils.showAlert(this, getString(R.string.error_conexion))
                    }

                }
        )

        //Singleton
        MySingleton.getInstance(this).addToRequestQueue(request)
    }

    private fun moveHome() {
        val intent = Intent(this, NavHomeActivity::class.java)
        startActivity(intent)
        // The dialog is dismissed before finish(), so it is not left attached to a finished
        // activity.
        dialog.dismissLoadingDialog()
        finish()
    }
}
