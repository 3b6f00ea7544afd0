/*
 * Reads the server settings saved in private preferences into Singleton and lets the user edit and
 * test them from the options menu. The login form is checked locally, then a UserLoginTask sends
 * the credentials through ClienteRest. A successful response is checked against the article limit,
 * its catalogs are stored both in preferences and in Singleton, and MenuPrincipal is opened. A
 * static loading dialog, shown by attemptLogin and closed by the task's callbacks, is the state
 * shared between the activity and the task.
 */
package com.cylerex.cyvalix.megainfopos;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class Login extends ActionBarActivity {

	public final static String EXTRA_MESSAGE = "message";

	/**
	 * Name of the private SharedPreferences file that holds the server settings and the downloaded
	 * catalogs; storePreferences and both getPreferences methods read and write only this file.
	 */
	public static final String PREFERENCIAS_DEFAULT = "Megainfo";
	public static final String PROPERTY_REG_ID = "registration_id";

	private static final String APP_VERSION = "1";
	SharedPreferences prefs;

	public static final String TAG = "Login";

	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	String regid;

	String SENDER_ID = "YOUR_GCM_SENDER_ID";

	AtomicInteger msgId = new AtomicInteger();

	// UI references.
	private EditText mEmailView;
	private EditText mPasswordView;
	private View mProgressView;
	private View mLoginFormView;
	private View mSignOutButtons;
	private View mEmailLoginFormView;
	/**
	 * Non-null while a login request is pending: attemptLogin returns early in that case, and
	 * onPostExecute or onCancelled set it back to null.
	 */
	private UserLoginTask mAuthTask = null;

	/**
	 * Static, so it outlives the instance: onPause records the activity here and onResume compares
	 * against it to tell that the same instance is coming back.
	 */
	private static Login lastPausedActivity = null;
	/**
	 * Static loading dialog created by attemptLogin and dismissed by the login callbacks, which
	 * reach it through this field.
	 */
	public static Dialog loader;

	/**
	 * Not calling super keeps the Back key from finishing the activity.
	 */
	@Override
	public void onBackPressed() {
		// back button disabled on the login screen
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mEmailView = (EditText) findViewById(R.id.email);
		mPasswordView = (EditText) findViewById(R.id.password);
		mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
				// Starts a login from the keyboard when the action id is R.id.login or IME_NULL;
				// returning true marks the event as consumed.
				if (id == R.id.login || id == EditorInfo.IME_NULL) {
					attemptLogin();
					return true;
				}
				return false;
			}
		});

		Button mEmailSignInButton = (Button) findViewById(R.id.email_sign_in_button);
		mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				attemptLogin();
			}
		});

		mLoginFormView = findViewById(R.id.login_form);
		mEmailLoginFormView = findViewById(R.id.email_login_form);

		// cargar configuracion de servidor
		if (!getPreferences(this, "SERVER_IP").isEmpty()) {
			try {
				Singleton.getInstance().setLineas(Integer.valueOf(getPreferences(this, "SERVER_LINEAS", "39")));
				Singleton.getInstance().setServidor(getPreferences(this, "SERVER_IP"));
				Singleton.getInstance().setPath(getPreferences(this, "SERVER_PATH"));
				Singleton.getInstance().setArticulosLimite( Integer.valueOf(getPreferences(this, "SERVER_ARTICULOS_LIMITE", "1000")) );
			} catch (Exception e) {
				MostrarToast("Debes configurar el app" + e.getMessage());

			}
		} else {
			MostrarToast("Debes configurar el app");
		}

	}

	/**
	 * Attempts to sign in the account specified by the login form. If there are form errors (missing fields),
	 * the errors are presented and no actual login attempt is made.
	 */

	public void attemptLogin() {
		// Blocks a second concurrent request while one is still pending.
		if (mAuthTask != null) {
			return;
		}

		// Reset errors.
		mEmailView.setError(null);
		mPasswordView.setError(null);

		// Store values at the time of the login attempt.
		String email = mEmailView.getText().toString();
		String password = mPasswordView.getText().toString();

		boolean cancel = false;
		View focusView = null;

		// Password is checked before email, so when both are empty focusView ends on the email
		// field.
		if (TextUtils.isEmpty(password)) {
			mPasswordView.setError(getString(R.string.error_invalid_password));
			focusView = mPasswordView;
			cancel = true;
		}
		if (TextUtils.isEmpty(email)) {
			mEmailView.setError(getString(R.string.error_field_required));
			focusView = mEmailView;
			cancel = true;
		}
		if (cancel) {
			// There was an error; don't attempt login and focus the first
			// form field with an error.
			focusView.requestFocus();
		} else {
			// The dialog is not cancelable, so it stays up until a task callback dismisses it.
			loader = new Dialog(this);
			loader.requestWindowFeature(Window.FEATURE_NO_TITLE);
			loader.setContentView(R.layout.loading);
			loader.setCancelable(false);
			loader.show();
			Animation AnimationLoader = AnimationUtils.loadAnimation(this, R.anim.rotate360);
			View TitleLoader = loader.findViewById(R.id.loading_icon);
			TitleLoader.startAnimation(AnimationLoader);
			TextView Leyenda = (TextView) loader.findViewById(R.id.loading_text);
			Leyenda.setText("Iniciando Sesión");
			// Show a loading dialog, and kick off a background task to perform the user login attempt.
			mAuthTask = new UserLoginTask(email, password);
			mAuthTask.execute((Void) null);
		}
	}

	private boolean isEmailValid(String email) {
		return email.contains("@");
	}

	private boolean isPasswordValid(String password) {
		return password.length() > 1;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_principal, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.

		switch (item.getItemId()) {
		// Opens a dialog filled with the saved server settings; Guardar writes them back and tests
		// them, and Cerrar closes it without saving.
		case R.id.server_config:
			LayoutInflater li = LayoutInflater.from(this);
			View promptsView = li.inflate(R.layout.layout_configuracion, null);

			final EditText ServerIp = (EditText) promptsView.findViewById(R.id.server_ip);
			final EditText ServerPath = (EditText) promptsView.findViewById(R.id.server_path);
			final EditText ServerLineas = (EditText) promptsView.findViewById(R.id.server_numero_lineas);
			final EditText ServerArticulosLimite = (EditText) promptsView.findViewById(R.id.server_limite_articulos);

			ServerIp.setText(getPreferences(this, "SERVER_IP"));
			ServerPath.setText(getPreferences(this, "SERVER_PATH"));
			// Raw stored values are shown, so an unset lines or limit field appears empty rather
			// than showing its default.
			ServerLineas.setText(getPreferences(this, "SERVER_LINEAS"));
			ServerArticulosLimite.setText(getPreferences(this, "SERVER_ARTICULOS_LIMITE"));

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

			// set configuration layout to alertdialog builder
			alertDialogBuilder.setTitle("Configuración");
			alertDialogBuilder.setView(promptsView);
			alertDialogBuilder.setCancelable(false).setPositiveButton("Guardar", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					storePreferences(Login.this, ServerIp.getText().toString(), "SERVER_IP");
					storePreferences(Login.this, ServerPath.getText().toString(), "SERVER_PATH");
					storePreferences(Login.this, ServerLineas.getText().toString(), "SERVER_LINEAS");
					storePreferences(Login.this, ServerArticulosLimite.getText().toString(), "SERVER_ARTICULOS_LIMITE");

					// Singleton is refreshed from what was just stored; an empty lines or limit field
					// reads as its default. A value that Integer.valueOf can't read is reported as on
					// start, and neither the saved toast nor the test request follows.
					try {
						Singleton.getInstance().setLineas(Integer.valueOf( getPreferences(Login.this, "SERVER_LINEAS", "39") ));
						Singleton.getInstance().setServidor(getPreferences(Login.this, "SERVER_IP"));
						Singleton.getInstance().setPath(getPreferences(Login.this, "SERVER_PATH"));
						Singleton.getInstance().setArticulosLimite( Integer.valueOf(getPreferences(Login.this, "SERVER_ARTICULOS_LIMITE", "1000")) );

						MostrarToast("Configuración guardada");
						testConfig();
					} catch (NumberFormatException e) {
						MostrarToast("Debes configurar el app" + e.getMessage());
					}
					dialog.dismiss();
				}
			}).setNegativeButton("Cerrar", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
				}
			});

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();

			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Writes one string under the key donde using commit, which writes synchronously; any
	 * exception is only logged, so the user gets no sign of a failed write.
	 */
	private void storePreferences(Context context, String valor, String donde) {
		try {
			SharedPreferences settings = this.getSharedPreferences(PREFERENCIAS_DEFAULT, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(donde, valor);
			editor.commit();
		} catch (Exception e) {
			Log.v(TAG, e.getMessage() + "\n");
		}
	}

	/**
	 * Returns the stored string for donde, or an empty string when the key is missing or reading
	 * fails.
	 */
	private String getPreferences(Context context, String donde) {
		String valor = "";
		try {

			SharedPreferences prefs = this.getSharedPreferences(PREFERENCIAS_DEFAULT, Context.MODE_PRIVATE);

			valor = prefs.getString(donde, "");
		} catch (Exception e) {
			Log.v(TAG, e.getMessage() + "\n");

		}

		return valor;

	}

	/**
	 * If SERVER_LINEAS is absent or holds an empty string with default 39, this returns 39; if it
	 * holds 45, it returns 45. Unlike the two-argument form, an empty saved value never reaches
	 * the caller.
	 */
	private String getPreferences(Context context, String donde, String defecto) {
		try {

			SharedPreferences prefs = this.getSharedPreferences(PREFERENCIAS_DEFAULT, Context.MODE_PRIVATE);

			String guardado = prefs.getString(donde, "");
			defecto = TextUtils.isEmpty(guardado) ? defecto : guardado;
		} catch (Exception e) {
			Log.v(TAG, e.getMessage() + "\n");

		}

		return defecto;

	}

	public void MostrarToast(String stringer) {
		Toast.makeText(this, stringer, Toast.LENGTH_LONG).show();
	}

	/**
	 * Represents an asynchronous login task used to authenticate the user.
	 */
	public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {
		private final String mEmail;
		private final String mPassword;

		UserLoginTask(String email, String password) {
			mEmail = email;
			mPassword = password;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			final ClienteRest cliente = new ClienteRest();
			try {
				cliente.getApiService().login(regid, mEmail, mPassword, new retrofit.Callback<String>() {

					@Override
					public void success(String JsonString, Response response) {
						try {

							// A body that is not JSON, or one missing a key, lands in the
							// JSONException branch, which shows a toast and still dismisses the
							// loader below.
							JSONObject respuestaLogin = new JSONObject(JsonString);

							if (respuestaLogin.getBoolean("resultado")) {
								Singleton.getInstance().setRespuestaLogin(respuestaLogin);

								Log.e("COMPARANDO", 	"COMPARANDO respuesta=" 	+ 	respuestaLogin.getInt("count_articulos") + "  CONFIGURADO: "
										+ Singleton.getInstance().getArticulosLimite()  );
								
								
								// Both counts are compared with the same limit: with a limit of
								// 1000, 800 articles and 1200 clients give true, so the toast is
								// shown and no screen is opened.
								Boolean rangoRepasado = ( respuestaLogin.getInt("count_articulos") > Singleton.getInstance().getArticulosLimite() );
								rangoRepasado |= ( respuestaLogin.getInt("count_clientes") > Singleton.getInstance().getArticulosLimite() );
								
								if (rangoRepasado) {
									MostrarToast("Demasiados datos que cargar ");
								} else {
									
									TextView Leyenda = (TextView) loader.findViewById(R.id.loading_text);
									Leyenda.setText("Cargando repositorios");
									
									// Catalog arrays are saved as strings in preferences and also
									// kept in Singleton for the next screens; the vendor id is
									// taken from usuario.Vendedor.
									storePreferences(Login.this, respuestaLogin.getString("clientes"), "CLIENTES");
									storePreferences(Login.this, respuestaLogin.getString("articulos"), "ARTICULOS");
									
									Singleton.getInstance().clientes = respuestaLogin.getJSONArray("clientes");
									Singleton.getInstance().articulos = respuestaLogin.getJSONArray("articulos");
									Singleton.getInstance().idvendedor = respuestaLogin.getJSONObject("usuario").getString("Vendedor");

									
									MostrarToast("Cargando articulos: "
											+ respuestaLogin.getInt("count_articulos") + " y clientes: "
											+ respuestaLogin.getInt("count_clientes"));

									// MenuPrincipal is started only when the login succeeds within
									// the limit; every other branch leaves the user on this
									// screen.
									Intent intent = new Intent(Login.this, MenuPrincipal.class);
									startActivity(intent);
								}
							} else {
								MostrarToast(respuestaLogin.getString("mensaje"));
							}

						} catch (JSONException e) {
							MostrarToast("Respuesta no es Json");
							Log.e(TAG, e.getMessage());
						}

						// Runs after every branch of success, including the JSON error, so the
						// loader never stays up once a response arrives.
						loader.dismiss();
					}

					@Override
					public void failure(RetrofitError error) {
						// Any failure reported to this callback is shown as a missing connection,
						// whatever its kind.
						MostrarToast("No tienes conexión a internet");
						loader.dismiss();
						Log.e(TAG, error.toString());
						Log.e(TAG, error.getUrl());
					}
				});

			} catch (RetrofitError e) {

				MostrarToast("Login");
				loader.dismiss();
				Log.e(TAG, e.getMessage());
				Log.e(TAG, e.getUrl());

			}

			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// Clearing the task lets attemptLogin start a new request.
			mAuthTask = null;

			if (!success) {
				mPasswordView.setError(getString(R.string.error_incorrect_password));
				mPasswordView.requestFocus();
			}
		}

		@Override
		protected void onCancelled() {
			mAuthTask = null;
			loader.dismiss();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		lastPausedActivity = this;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// True only when this same instance was the last one paused, for example on returning from
		// MenuPrincipal; Login is then restarted with CLEAR_TOP. A fresh instance's first resume
		// finds null or another instance and does nothing.
		if (this == lastPausedActivity) {
			lastPausedActivity = null;
			Intent intent = new Intent(this, Login.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(intent);
		}

	}

	/**
	 * Called after Guardar. It uses its own local dialog, leaving the static loader untouched, and
	 * shows the server's mensaje whether resultado is true or false.
	 */
	public void testConfig() {

		final Dialog loaderPrueba = new Dialog(this);
		loaderPrueba.requestWindowFeature(Window.FEATURE_NO_TITLE);
		loaderPrueba.setContentView(R.layout.loading);
		loaderPrueba.setCancelable(false);
		loaderPrueba.show();
		Animation AnimationLoader = AnimationUtils.loadAnimation(this, R.anim.rotate360);
		View TitleLoader = loaderPrueba.findViewById(R.id.loading_icon);
		TitleLoader.startAnimation(AnimationLoader);
		TextView Leyenda = (TextView) loaderPrueba.findViewById(R.id.loading_text);
		Leyenda.setText("Probando configuración");

		final ClienteRest cliente = new ClienteRest();
		try {
			cliente.getApiService().test(new retrofit.Callback<String>() {

				@Override
				public void success(String JsonString, Response response) {
					try {

						JSONObject respuestaPrueba = new JSONObject(JsonString);

						if (respuestaPrueba.getBoolean("resultado")) {
							MostrarToast(respuestaPrueba.getString("mensaje"));

						} else {
							MostrarToast(respuestaPrueba.getString("mensaje"));
						}

					} catch (JSONException e) {
						MostrarToast("Respuesta no es Json");
						Log.e(TAG, e.getMessage());
					}

					loaderPrueba.dismiss();
				}

				@Override
				public void failure(RetrofitError error) {
					// A failure here is reported as a wrong configuration rather than as a missing
					// connection.
					MostrarToast("Configuración incorrecta");
					loaderPrueba.dismiss();
					Log.e(TAG, error.toString());
					Log.e(TAG, error.getUrl());
				}
			});

		} catch (RetrofitError e) {

			MostrarToast("Login");
			loaderPrueba.dismiss();
			Log.e(TAG, e.getMessage());
			Log.e(TAG, e.getUrl());

		}

	}

}
