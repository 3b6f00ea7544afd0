/*
 * Robolectric tests of the sign-in screen: starting the app with and without saved settings, and
 * saving and reopening the configuration dialog. They sign in against a running or stopped server,
 * with a wrong password or with data over the limit. They also cover the empty-field checks and
 * how ManejadorDeErrores maps network errors. Each test gets a fresh Singleton and server from the
 * Ayuda rule.
 */
package com.cylerex.cyvalix.megainfopos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.json.JSONArray;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import retrofit.RetrofitError;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public final ExternalResource ayuda = Ayuda.regla();

    /** The app's start: the launcher activity that the manifest declares. */
    static Activity abrirApp() throws ClassNotFoundException {
        // The launcher class comes from the package manager rather than being named, so the test
        // follows whichever activity the manifest marks as the entry point.
        Context contexto = RuntimeEnvironment.getApplication();
        Intent intent = contexto.getPackageManager().getLaunchIntentForPackage(contexto.getPackageName());
        Class<? extends Activity> lanzador = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(lanzador, intent).setup().get();
    }

    @Test
    public void abreLaAppSinServidorYConServidorGuardado() throws Exception {
        Activity app = abrirApp();
        assertTrue(app instanceof Login);
        assertEquals(View.VISIBLE, app.findViewById(R.id.email_login_form).getVisibility());
        // With empty preferences, the first start shows the configuration reminder toast.
        assertEquals("Debes configurar el app", ShadowToast.getTextOfLatestToast());

        // Settings are written to the same preferences file and keys the app reads; the next start
        // must load them into Singleton without showing any toast.
        app.getSharedPreferences("Megainfo", Context.MODE_PRIVATE).edit().putString("SERVER_IP", "127.0.0.1:8080")
                .putString("SERVER_PATH", "/pos").putString("SERVER_LINEAS", "25").putString("SERVER_ARTICULOS_LIMITE", "500").commit();
        int toasts = ShadowToast.shownToastCount();
        abrirApp();
        assertEquals(toasts, ShadowToast.shownToastCount());
        Singleton singleton = Singleton.getInstance();
        assertEquals("127.0.0.1:8080", singleton.getServidor());
        assertEquals("/pos", singleton.getPath());
        // The numbers are stored as strings and come back parsed as ints.
        assertEquals(25, singleton.getLineas());
        assertEquals(500, singleton.getArticulosLimite());

        // An empty lines value and a missing item limit both fall back to the defaults, 39 and
        // 1000.
        app.getSharedPreferences("Megainfo", Context.MODE_PRIVATE).edit().putString("SERVER_LINEAS", "")
                .remove("SERVER_ARTICULOS_LIMITE").commit();
        abrirApp();
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(39, singleton.getLineas());
        assertEquals(1000, singleton.getArticulosLimite());
    }

    @Test
    public void configuraElServidorYLoVuelveAMostrar() throws Exception {
        Login login = Ayuda.configurar(Ayuda.direccion(), "1000");
        assertTrue(ShadowToast.showedToast("Configuración guardada"));
        // The text of the test request's result; the counts match the four clients and four items
        // of the data file.
        assertEquals("Conexión exitosa: 4 clientes, 4 artículos", ShadowToast.getTextOfLatestToast());
        assertEquals(Ayuda.direccion(), Singleton.getInstance().getServidor());
        assertEquals(1000, Singleton.getInstance().getArticulosLimite());

        shadowOf(login).clickMenuItem(R.id.server_config);
        View dialogo = Ayuda.dialogo().getWindow().getDecorView();
        assertEquals(Ayuda.direccion(), Ayuda.texto(dialogo, R.id.server_ip));
        assertEquals("/pos", Ayuda.texto(dialogo, R.id.server_path));
        assertEquals("39", Ayuda.texto(dialogo, R.id.server_numero_lineas));
        assertEquals("1000", Ayuda.texto(dialogo, R.id.server_limite_articulos));

        // The server's list of request paths shows whether a save sends a request.
        int peticiones = Ayuda.servidor.direcciones.size();
        // A limit beyond int range must be refused: the reminder toast appears, the earlier 1000
        // stays and no request is made.
        Ayuda.escribir(R.id.server_limite_articulos, "99999999999");
        Ayuda.pulsar(AlertDialog.BUTTON_POSITIVE);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Debes configurar el app"));
        assertEquals(1000, Singleton.getInstance().getArticulosLimite());
        assertEquals(peticiones, Ayuda.servidor.direcciones.size());
    }

    @Test
    public void sinServidorQueResponda() throws Exception {
        String direccion = Ayuda.direccion();
        // Stopping the server before configuring keeps a valid address with nothing listening, so
        // both the test request and the sign-in fail to connect.
        Ayuda.servidor.detener();
        Login login = Ayuda.configurar(direccion, "1000");
        assertEquals("Configuración incorrecta", ShadowToast.getTextOfLatestToast());
        Ayuda.entrar(login, "ana", "ana123");
        assertEquals("No tienes conexión a internet", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void entraYCargaLosDatosDelServidor() throws Exception {
        Login login = Ayuda.configurar(Ayuda.direccion(), "1000");
        Ayuda.entrar(login, "ana", "ana123");
        assertEquals("Cargando articulos: 4 y clientes: 4", ShadowToast.getTextOfLatestToast());
        String direcciones = Ayuda.servidor.direcciones.toString();
        assertTrue(direcciones.contains("/pos/login?usuario=ana"));
        assertFalse("el password no va en la dirección", direcciones.contains("ana123"));
        assertEquals(MenuPrincipal.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        Singleton singleton = Singleton.getInstance();
        assertEquals("V01", singleton.idvendedor);
        // Both sides pass through JSONArray, so only content is compared; the same lists must also
        // be cached in preferences under CLIENTES and ARTICULOS.
        assertEquals(new JSONArray(Ayuda.servidor.datos.get("clientes").toString()).toString(), singleton.clientes.toString());
        assertEquals(new JSONArray(Ayuda.servidor.datos.get("articulos").toString()).toString(), singleton.articulos.toString());
        SharedPreferences prefs = login.getSharedPreferences("Megainfo", Context.MODE_PRIVATE);
        assertEquals(singleton.clientes.toString(), prefs.getString("CLIENTES", null));
        assertEquals(singleton.articulos.toString(), prefs.getString("ARTICULOS", null));
    }

    @Test
    public void passwordIncorrectoODemasiadosDatosNoEntran() throws Exception {
        Login login = Ayuda.configurar(Ayuda.direccion(), "1000");
        Ayuda.entrar(login, "ana", "otra");
        assertEquals("Usuario o contraseña incorrectos", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        // A limit of 3 is below what the server sends, so the load is refused: nothing is kept in
        // Singleton or preferences and no activity starts.
        login = Ayuda.configurar(Ayuda.direccion(), "3");
        Ayuda.entrar(login, "ana", "ana123");
        // The expected toast keeps its trailing space.
        assertEquals("Demasiados datos que cargar ", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(0, Singleton.getInstance().clientes.length());
        assertNull(login.getSharedPreferences("Megainfo", Context.MODE_PRIVATE).getString("CLIENTES", null));
    }

    @Test
    public void camposVaciosMuestranElErrorYNoEnvianNada() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        EditText usuario = (EditText) login.findViewById(R.id.email);
        EditText password = (EditText) login.findViewById(R.id.password);
        usuario.setText("ana");
        // Only the password is empty, so only its field gets an error.
        login.findViewById(R.id.email_sign_in_button).performClick();
        assertEquals(login.getString(R.string.error_invalid_password), password.getError());
        assertNull(usuario.getError());

        usuario.setText("");
        password.setText("ana123");
        // The editor action with the login id also submits; now only the user is empty, and no
        // dialog was ever shown because no request started.
        password.onEditorAction(R.id.login);
        assertEquals(login.getString(R.string.error_field_required), usuario.getError());
        assertNull(password.getError());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void manejadorDeErroresTraduceLosErroresDeRed() {
        ManejadorDeErrores manejador = new ManejadorDeErrores();
        // A network error whose cause names missing authentication challenges becomes a
        // credentials message.
        assertEquals("Invalid credentials. Please verify login info.", manejador.handleError(
                RetrofitError.networkError("u", new IOException("No authentication challenges found"))).getMessage());
        // Timeouts keep their SocketTimeoutException type, and any other IOException, with or
        // without a message, becomes a ConnectException with a fixed text. A non-network error
        // comes back as the same object.
        assertTrue(manejador.handleError(RetrofitError.networkError("u", new SocketTimeoutException("Read timed out"))) instanceof SocketTimeoutException);
        Throwable otro = manejador.handleError(RetrofitError.networkError("u", new IOException("refused")));
        assertTrue(otro instanceof ConnectException);
        assertEquals("Algo anda mal, Por Favor verifique su conexión.", otro.getMessage());
        assertTrue(manejador.handleError(RetrofitError.networkError("u", new IOException())) instanceof ConnectException);
        RetrofitError inesperado = RetrofitError.unexpectedError("u", new IllegalStateException());
        assertSame(inesperado, manejador.handleError(inesperado));
    }
}
