package com.cylerex.cyvalix.megainfopos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void iniciar() throws Exception {
        Ayuda.iniciar();
    }

    @After
    public void detener() {
        Ayuda.servidor.detener();
    }

    /** The app's start: the launcher activity that the manifest declares. */
    static Activity abrirApp() throws ClassNotFoundException {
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
        assertEquals("Debes configurar el app", ShadowToast.getTextOfLatestToast());

        app.getSharedPreferences("Megainfo", Context.MODE_PRIVATE).edit().putString("SERVER_IP", "10.1.1.5:8080")
                .putString("SERVER_PATH", "/pos").putString("SERVER_LINEAS", "25").putString("SERVER_ARTICULOS_LIMITE", "500").commit();
        int toasts = ShadowToast.shownToastCount();
        abrirApp();
        assertEquals(toasts, ShadowToast.shownToastCount());
        Singleton singleton = Singleton.getInstance();
        assertEquals("10.1.1.5:8080", singleton.getServidor());
        assertEquals("/pos", singleton.getPath());
        assertEquals(25, singleton.getLineas());
        assertEquals(500, singleton.getArticulosLimite());
    }
}
