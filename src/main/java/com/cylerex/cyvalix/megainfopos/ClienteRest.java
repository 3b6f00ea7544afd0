/*
 * Creates the Retrofit Api service against a plain HTTP endpoint built from the server and path
 * held in Singleton. ManejadorDeErrores translates failures, and a converter that needs no JSON
 * library carries bodies as text both ways.
 */
package com.cylerex.cyvalix.megainfopos;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Scanner;

import retrofit.RestAdapter;
import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;
import retrofit.mime.TypedString;

/**
 * Builds the Api on the server and path saved in Singleton. Every response body reaches the
 * Callback<String> as plain text.
 */
public class ClienteRest {

	public Api getApiService() {
		// The endpoint is read when this method runs, so an adapter built before the settings
		// change keeps the old server.
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setEndpoint("http://" + Singleton.getInstance().getServidor() + Singleton.getInstance().getPath())
				.setErrorHandler(new ManejadorDeErrores())
				.setConverter(new Converter() {
					@Override
					public Object fromBody(TypedInput body, Type type) throws ConversionException {
						try {
							// The \\A delimiter matches only at the start of the input, so next()
							// returns the whole body as one token; an empty body has no token and
							// yields "" instead of throwing.
							Scanner scanner = new Scanner(body.in(), "UTF-8").useDelimiter("\\A");
							return scanner.hasNext() ? scanner.next() : "";
						} catch (IOException e) {
							throw new ConversionException(e);
						}
					}

					@Override
					public TypedOutput toBody(Object object) {
						return new TypedString(String.valueOf(object));
					}
				})
				.build();
		return restAdapter.create(Api.class);
	}
}
