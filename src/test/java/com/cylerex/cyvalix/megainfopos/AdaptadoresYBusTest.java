/*
 * Robolectric tests that feed JSON rows straight into the invoice and order adapters and check
 * each row's texts. They also check that the app's bus delivers an event posted from a worker
 * thread to a subscriber on the main thread.
 */
package com.cylerex.cyvalix.megainfopos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import cyvalix.cloudmedia.DataOtto;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The parts that no screen opens: the invoice and order rows, and the event bus. */
@RunWith(RobolectricTestRunner.class)
public class AdaptadoresYBusTest {

    @Rule
    public final ExternalResource ayuda = Ayuda.regla();

    @Test
    public void filasDeFacturasYDePedidos() throws Exception {
        // Login only supplies a context for the ListView and the adapters.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ListView lista = new ListView(login);
        lista.setAdapter(new AdaptadorFacturasPendientes(login, new JSONArray(
                "[{movtotal:'100.00',movfecha:'2026-12-01',saldo:'40.00',movdocumento:'1024'},"
                        + "{movtotal:'55.50',movfecha:'2026-12-02',saldo:'0.00',movdocumento:'1025'}]")));
        assertEquals(2, lista.getAdapter().getCount());
        // Row 1 shows the second entry: the number and date carry their labels, and the total and
        // balance carry the "Q " prefix.
        View factura = Ayuda.fila(lista, 1);
        assertEquals("Factura: 1025", Ayuda.texto(factura, R.id.TVNumeroFactura));
        assertEquals("Fecha: 2026-12-02", Ayuda.texto(factura, R.id.TVFecha));
        assertEquals("Q 55.50", Ayuda.texto(factura, R.id.TVTotalItem));
        assertEquals("Q 0.00", Ayuda.texto(factura, R.id.TVSaldoItem));

        lista.setAdapter(new AdaptadorPedidos(login, new JSONArray(
                "[{cliente:{cliempresa:'Tienda El Sol'},movFecha:'2026-12-01',movhora:'10:30',movtotal:'58.75'},"
                        + "{cliente:{cliempresa:'Distribuidora Maya'},movFecha:'2026-12-03',movhora:'16:05',movtotal:'12.00'}]")));
        assertEquals(2, lista.getAdapter().getCount());
        View pedido = Ayuda.fila(lista, 1);
        assertEquals("Distribuidora Maya", Ayuda.texto(pedido, R.id.TVCLienteItem));
        // The order row joins movFecha and movhora with one space.
        assertEquals("2026-12-03 16:05", Ayuda.texto(pedido, R.id.TVFecha));
        assertEquals("Q 12.00", Ayuda.texto(pedido, R.id.TVTotal));
    }

    /**
     * Records the event and the thread that delivered it; the fields are volatile so the test
     * thread sees a write from whichever thread delivers.
     */
    static class Receptor {
        volatile DataOtto recibido;
        volatile Thread hilo;

        @Subscribe
        public void recibir(DataOtto evento) {
            hilo = Thread.currentThread();
            recibido = evento;
        }
    }

    @Test
    public void unEventoDeOtroHiloLlegaEnElHiloPrincipal() throws Exception {
        Bus bus = Singleton.getInstance().getBus();
        Receptor receptor = new Receptor();
        bus.register(receptor);
        DataOtto evento = new DataOtto();
        // Posting from a new thread makes MainThreadBus queue the event on its main-looper Handler
        // instead of delivering it on the spot.
        Thread hilo = new Thread(() -> bus.post(evento));
        hilo.start();
        hilo.join();
        // esperar idles the main looper, which runs the queued delivery; join alone would leave
        // the event waiting in the queue.
        Ayuda.esperar(() -> receptor.recibido != null);
        assertSame(evento, receptor.recibido);
        assertSame(Looper.getMainLooper().getThread(), receptor.hilo);
    }
}
