package com.cylerex.cyvalix.megainfopos;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Retrofit delivers results to the Callback asynchronously. Every parameter, even on the POST
 * calls, is sent in the URL query string rather than the body, except the login password, which
 * travels form-encoded in the body so that it stays out of the URL.
 */
public interface Api {

    @POST("/envios/crear")
    void enviarPedido(@Query("idvendedor") String idvendedor, @Query("json") String json, Callback<String> callback);

    @GET("/test")
    void test(Callback<String> callback);

    @GET("/reproductores/getplaylist/{idterminal}")
    void obtenerStreaming(@Path("idterminal") String message, Callback<String> callback);

    @FormUrlEncoded
    @POST("/login")
    void login(@Query("gcmid") String id,
               @Query("usuario") String nit,
               @Field("password") String password,
                Callback<String> callback);

}
