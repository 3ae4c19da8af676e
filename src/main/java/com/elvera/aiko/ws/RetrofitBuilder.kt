/*
 * Builds the single ApiService the app uses, backed by an OkHttp client. The client logs full
 * bodies with the Authorization header redacted. After a 401 it fetches a new access token with
 * the stored refresh token and resends the request once. setPreferences must run before any
 * request that can get a 401, because the retry path reads the lateinit prefs. Property
 * initializers run top to bottom, so httpClient exists before apiService is created from it.
 */
package com.elvera.aiko.ws

import android.content.Context
import android.util.Log
import com.elvera.aiko.utils.Prefs
import com.elvera.aiko.utils.Token
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitBuilder {

    private val httpClient: OkHttpClient = getHttpLog()
    private var context: Context ? =null
    private lateinit var prefs : Prefs

    /**
     * The base URL comes from the aiko.api.url system property, with the built-in default used
     * when the property is unset.
     */
    private fun getRetrofit(): Retrofit {
        val retrofit = Retrofit.Builder()
            .baseUrl(System.getProperty("aiko.api.url", "https://api.fleet.example/"))
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        return retrofit
    }


    /**
     * Sends the request once and asks for a new token only on a 401. It then waits in the
     * synchronized loop until the refresh callback sets newToken, and only after that decides
     * whether to resend.
     */
    private fun intercept(chain: Interceptor.Chain):Response {
        var newToken = false
        var tokenChanged = false
        var request = chain.request()
        val newRequest = request.newBuilder().build()

        var response = chain.proceed(newRequest)

        if(response.code == 401){
            // consultar refresh token

            val retrofit = Retrofit.Builder()
                .baseUrl(System.getProperty("aiko.api.url", "https://api.fleet.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build()

            val api  = retrofit.create(ApiService::class.java)

            api.getNewToken("Bearer ${prefs.getStringPref("refreshToken")}").enqueue(object :Callback<Token>{
                override fun onResponse(call: Call<Token>, response: retrofit2.Response<Token>) {
                    if(response.code() == 200){
                        val token: Token? = response.body()
                        // almacenar token entregado
                        token?.let {
                            prefs.setStringPref(it.accessToken,"userToken")
                            tokenChanged = true
                        }


                    }else{
                        if(response.code() == 401){
                            Log.d("preferencias","se acabo el token")
                        }

                    }
                    synchronized(newToken as Any) {
                        (newToken as Object).notifyAll()
                        newToken = true
                    }


                }

                override fun onFailure(call: Call<Token>, t: Throwable) {
                    Log.e("error","Error: ${t.message}")
                    synchronized(newToken as Any){
                        (newToken as Object).notifyAll()
                        newToken = true
                    }

                }

            })
        }else{

            newToken = true
        }

        // esperar la respuesta del refresh token
        synchronized(newToken as Any){
            while(!newToken){
                (newToken as Object).wait()
            }
        }


        // Reached only after a 200 refresh with a non-null body. The first response is closed
        // before proceeding again, because OkHttp refuses a new request while the previous
        // response is still open. The retry carries the newly stored user token.
        if(tokenChanged){
            val newRequest = request.newBuilder()
                .header("Authorization","Bearer ${prefs.getStringPref("userToken")}")
                .build()

            response.close()
            return chain.proceed(newRequest)
        }

        // With no 401, or after a failed refresh, the original response is returned unchanged.
        return response
    }
    private fun getHttpLog(): OkHttpClient {

        val loggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
        loggingInterceptor.redactHeader("Authorization")

        val builder = OkHttpClient.Builder()
        // Added as an application interceptor, so it runs once per call. The logging interceptor
        // is a network interceptor, so it also logs the retried request.
        builder.addInterceptor(Interceptor { chain -> this.intercept(chain) })
        builder.connectTimeout(30L, TimeUnit.SECONDS)
        builder.readTimeout(30L, TimeUnit.SECONDS)
        builder.addNetworkInterceptor(loggingInterceptor)

        return builder.build()
    }

    fun setPreferences(context: Context){
        prefs = Prefs(context)
        this.context = context
    }

    val apiService: ApiService = getRetrofit().create(ApiService::class.java)
}
