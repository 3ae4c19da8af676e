package com.elvera.aiko

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.elvera.aiko.login.LoginActivity
import com.elvera.aiko.navigation.NavHomeActivity
import com.elvera.aiko.utils.Prefs
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainActivity : AppCompatActivity() {

    lateinit var prefs: Prefs

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        prefs = Prefs(this)

        // Wait one second before choosing the next screen; the wait runs in a coroutine, so
        // onCreate returns at once. The coroutine is cancelled when this activity is destroyed, so
        // Back during the wait opens nothing.
        delaySeconds(1)
    }

    private fun delaySeconds(x: Long) {
        lifecycleScope.launch(Dispatchers.IO) {
            val miliseconds = TimeUnit.SECONDS.toMillis(x)
            delay(miliseconds)
            // Starting an activity and calling finish() touch the UI, so they are switched back to
            // the main thread.
            withContext(Dispatchers.Main) {
                rootView()
                // Finishing this activity keeps it out of the back stack, so Back will not return
                // to it.
                finish()
            }
        }
    }

    fun rootView(){

        // A missing flag reads as not logged in and routes to login.
        if(prefs.getBoolPref("userLogged")){
            moveHome()
        }else{
            moveNext()
        }

    }



    private fun moveNext(){

        val intent = Intent(this, LoginActivity::class.java)
        startActivity(intent)
    }

    private fun moveHome() {

        val intent = Intent(this, NavHomeActivity::class.java)
        startActivity(intent)

    }


}
