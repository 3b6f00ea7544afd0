/*
 * Helpers shared by the suites: a JUnit rule that resets state for each test, and a polling wait
 * that drains the Robolectric main looper. Small steps fill the latest dialog and press its
 * buttons, and they chain configuration, login and the opening of MenuPrincipal. Each rule run
 * replaces the ServidorEmpresa in the static field, so helpers that read it must run inside a
 * test.
 */
package com.cylerex.cyvalix.megainfopos;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import servidor.ServidorEmpresa;

/** Shared by the tests: the company server's stand-in on a free port of 127.0.0.1, and the steps a user takes to configure the app and log in. */
final class Ayuda {
    static ServidorEmpresa servidor;

    /** Gives each test a fresh Singleton (it outlives a test otherwise) and a fresh server with the data file's contents. */
    static ExternalResource regla() {
        return new ExternalResource() {
            @Override
            protected void before() throws Exception {
                // Clearing the private static instance by reflection makes the next
                // Singleton.getInstance() build a new one, so settings and lists cannot leak from
                // one test into the next.
                Field unica = Singleton.class.getDeclaredField("instanciaUnica");
                unica.setAccessible(true);
                unica.set(null, null);
                // Port 0 lets the system pick a free port; puerto() reports the one actually
                // taken.
                servidor = new ServidorEmpresa("127.0.0.1", 0, "stubs/server/datos.json");
            }

            @Override
            protected void after() {
                servidor.detener();
            }
        };
    }

    static String direccion() {
        return "127.0.0.1:" + servidor.puerto();
    }

    static void esperar(BooleanSupplier listo) throws InterruptedException {
        // Polls every 20 ms for up to ten seconds and idles the main looper before each check, so
        // callbacks posted there can run; on timeout the test fails.
        for (long fin = System.currentTimeMillis() + 10000; System.currentTimeMillis() < fin; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (listo.getAsBoolean()) return;
        }
        fail("no llegó a tiempo");
    }

    static AlertDialog dialogo() {
        // The latest AlertDialog shown anywhere; the helpers below act on it, so they rely on the
        // dialog just opened being the newest.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static void pulsar(int boton) {
        dialogo().getButton(boton).performClick();
        // Idling runs whatever the click posted to the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into a field of the latest dialog. */
    static void escribir(int id, String texto) {
        ((EditText) dialogo().findViewById(id)).setText(texto);
    }

    /** Opens Login, saves the server through the configuration dialog and waits for its test request. */
    static Login configurar(String ip, String limite) throws InterruptedException {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        shadowOf(login).clickMenuItem(R.id.server_config);
        escribir(R.id.server_ip, ip);
        escribir(R.id.server_path, "/pos");
        escribir(R.id.server_numero_lineas, "39");
        escribir(R.id.server_limite_articulos, limite);
        // Saving is expected to show two toasts, the saved-settings one and the result of the test
        // request, so the count is taken first.
        int toasts = ShadowToast.shownToastCount();
        pulsar(AlertDialog.BUTTON_POSITIVE);
        esperar(() -> ShadowToast.shownToastCount() == toasts + 2);
        return login;
    }

    /** Types the user and password, presses the sign-in button and waits for the server's answer. */
    static void entrar(Login login, String usuario, String password) throws InterruptedException {
        ((EditText) login.findViewById(R.id.email)).setText(usuario);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.email_sign_in_button).performClick();
        // Login's static loader dialog closing marks the end of the sign-in request, whatever its
        // outcome.
        esperar(() -> !Login.loader.isShowing());
    }

    /** Configures, logs in as the data file's first seller and opens the MenuPrincipal that Login started. */
    static MenuPrincipal menuPrincipal() throws InterruptedException {
        Login login = configurar(direccion(), "1000");
        entrar(login, "ana", "ana123");
        // Under Robolectric, Login only records the MenuPrincipal intent; building the activity
        // from that intent is what starts it.
        Intent intent = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(MenuPrincipal.class, intent).setup().get();
    }

    static View fila(ListView lista, int posicion) {
        return lista.getAdapter().getView(posicion, null, lista);
    }

    static String texto(View raiz, int id) {
        return ((TextView) raiz.findViewById(id)).getText().toString();
    }
}
