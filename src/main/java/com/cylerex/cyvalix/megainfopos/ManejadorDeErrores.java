/*
 * Maps Retrofit errors before callers see them. A NETWORK error becomes a credentials message, a
 * timeout, or a generic connection error, checked in that order; any other kind is returned
 * unchanged.
 */
package com.cylerex.cyvalix.megainfopos;

import android.util.Log;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;

class ManejadorDeErrores implements ErrorHandler {
	@Override
	public Throwable handleError(RetrofitError cause) {
		Throwable resultado = null;

		// Authentication is tested first, so a timeout whose message contains "authentication"
		// gets the credentials message.
		if (cause.getKind() == RetrofitError.Kind.NETWORK) {
			if (cause.getMessage() != null && cause.getMessage().contains("authentication")) {
				resultado = new Exception(
						"Invalid credentials. Please verify login info.");
			} else if (cause.getCause() instanceof SocketTimeoutException) {
				resultado = new SocketTimeoutException(
						"Connection Timeout. Please verify your internet connection.");
			} else {
				Log.v("ERRORR", "NO TIENE CONEXION");
				Log.v("ERRORR", "NO TIENE CONEXION");
				Log.v("ERRORR", "NO TIENE CONEXION");
				Log.v("ERRORR", "NO TIENE CONEXION");
				resultado = new ConnectException("Algo anda mal, Por Favor verifique su conexión.");
			}
		} else {
			resultado = cause;
		}
		return resultado;
	}
}
