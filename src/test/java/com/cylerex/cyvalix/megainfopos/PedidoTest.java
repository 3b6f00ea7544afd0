/*
 * Robolectric tests of the screens after sign-in: the client list with its search and dialog, and
 * taking an order from the catalogue with quantities, the line cap and deletion. They also cover
 * the back key through the sliding layer, the cancel dialog and the list, prices by client, line
 * totals, and saving an order along with the cases where it is refused. Each test signs in through
 * Ayuda.menuPrincipal; abrirPedido and darCantidad replay the taps that open an order and set a
 * quantity.
 */
package com.cylerex.cyvalix.megainfopos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wunderlist.slidinglayer.SlidingLayer;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The client list, the order screen and the back key, after a login against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PedidoTest {

    @Rule
    public final ExternalResource ayuda = Ayuda.regla();

    @Test
    public void buscaClientesYAbreSuDialogo() throws Exception {
        MenuPrincipal menu = Ayuda.menuPrincipal();
        assertEquals("Clientes", menu.getTitle());
        ListView clientes = (ListView) menu.findViewById(android.R.id.list);
        JsonArray enviados = Ayuda.servidor.datos.getAsJsonArray("clientes");
        // The list shows every client the server sent, in the same order, with each field as text
        // and the balance prefixed by "Q ".
        assertEquals(enviados.size(), clientes.getAdapter().getCount());
        for (int i = 0; i < enviados.size(); i++) {
            JsonObject cliente = enviados.get(i).getAsJsonObject();
            View fila = Ayuda.fila(clientes, i);
            assertEquals(cliente.get("clinit").getAsString(), Ayuda.texto(fila, R.id.TVNit));
            assertEquals(cliente.get("cliempresa").getAsString(), Ayuda.texto(fila, R.id.TVNombreCliente));
            assertEquals(cliente.get("clidireccion").getAsString(), Ayuda.texto(fila, R.id.TVDireccion));
            assertEquals(cliente.get("clitelefono").getAsString(), Ayuda.texto(fila, R.id.TVTelefono));
            assertEquals(cliente.get("cliemail").getAsString(), Ayuda.texto(fila, R.id.TVEmail));
            assertEquals("Q " + cliente.get("clisaldo").getAsString(), Ayuda.texto(fila, R.id.TVSaldo));
        }

        EditText busqueda = (EditText) menu.findViewById(R.id.ETBusqueda);
        // Typing filters at once, with no button, and the upper-case query still matches one
        // company name.
        busqueda.setText("TIENDA");
        assertEquals(1, clientes.getAdapter().getCount());
        assertEquals("Tienda El Sol", Ayuda.texto(Ayuda.fila(clientes, 0), R.id.TVNombreCliente));
        // This query matches a different single client, the one opened next; its invoices button
        // stores that client as Singleton.pedidoCliente.
        busqueda.setText("1-k");
        assertEquals(1, clientes.getAdapter().getCount());
        clientes.performItemClick(null, 0, 0);
        assertEquals("Tomar pedido", Ayuda.texto(Ayuda.dialogo().getWindow().getDecorView(), R.id.btnTomarPedido));
        assertEquals("Cancelar", Ayuda.dialogo().getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        Ayuda.dialogo().findViewById(R.id.btnVerFacturas).performClick();
        assertEquals("Distribuidora Maya", Singleton.getInstance().pedidoCliente.getString("cliempresa"));
        busqueda.setText("");
        // Clearing the text restores the full list.
        assertEquals(enviados.size(), clientes.getAdapter().getCount());
    }

    @Test
    public void tomaUnPedidoDelCatalogo() throws Exception {
        MenuPrincipal menu = Ayuda.menuPrincipal();
        // The order header shows the client at position 1; a new order starts with a total of
        // 00.00 and the sliding layer closed.
        View pedido = abrirPedido(menu, 1).getView();
        assertEquals("Tomar Pedido", menu.getTitle());
        assertEquals("7654321-0", Ayuda.texto(pedido, R.id.TVPedidoNit));
        assertEquals("Tienda El Sol", Ayuda.texto(pedido, R.id.TVPedidoNombre));
        assertEquals("00.00", Ayuda.texto(pedido, R.id.TVPedidoTotal));
        SlidingLayer capa = (SlidingLayer) pedido.findViewById(R.id.slidingLayer1);
        assertFalse(capa.isOpened());
        pedido.findViewById(R.id.buttonOpen).performClick();
        assertTrue(capa.isOpened());

        ListView catalogo = (ListView) pedido.findViewById(R.id.LVProductos);
        assertEquals(4, catalogo.getAdapter().getCount());
        ((EditText) pedido.findViewById(R.id.ETBusquedaArticulo)).setText("b4");
        pedido.findViewById(R.id.BTNBuscar).performClick();
        assertEquals(1, catalogo.getAdapter().getCount());
        assertEquals("Azúcar 5 lb", Ayuda.texto(Ayuda.fila(catalogo, 0), R.id.TVArticuloNombre));
        assertEquals("Q 21.50", Ayuda.texto(Ayuda.fila(catalogo, 0), R.id.TVArticuloPrecio));
        // Quantity 2 of the item at 21.50 makes one line; the empty quantity given for the next
        // item counts as 1, as the second line shows.
        darCantidad(catalogo, 0, "2");
        ((EditText) pedido.findViewById(R.id.ETBusquedaArticulo)).setText("ACEITE");
        pedido.findViewById(R.id.BTNBuscar).performClick();
        darCantidad(catalogo, 0, "");

        ListView lineas = (ListView) pedido.findViewById(R.id.LVPedidoArticulos);
        assertEquals(2, lineas.getAdapter().getCount());
        assertEquals("1", Ayuda.texto(Ayuda.fila(lineas, 1), R.id.TVCantidadArticuloPedido));
        // 58.00 is 2 × 21.50 plus one unit at 15.00.
        assertEquals("58.00", Ayuda.texto(pedido, R.id.TVPedidoTotal));

        // Each of the 38 taps adds a new line even for the same item, so the order reaches exactly
        // 40; a 41st is refused with a toast.
        for (int i = 2; i < 40; i++) {
            darCantidad(catalogo, 0, "1");
        }
        assertEquals(40, lineas.getAdapter().getCount());
        darCantidad(catalogo, 0, "1");
        assertEquals(40, lineas.getAdapter().getCount());
        assertEquals("El pedido tiene un maximo de 40 productos", ShadowToast.getTextOfLatestToast());
        // Changing an existing line to 7 at the cap is refused too: the line keeps 2 and the cap
        // message is still the latest toast.
        darCantidad(lineas, 0, "7");
        assertEquals("2", Ayuda.texto(Ayuda.fila(lineas, 0), R.id.TVCantidadArticuloPedido));
        assertEquals("El pedido tiene un maximo de 40 productos", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cambiaYEliminaLineas() throws Exception {
        MenuPrincipal menu = Ayuda.menuPrincipal();
        View pedido = abrirPedido(menu, 0).getView();
        ListView catalogo = (ListView) pedido.findViewById(R.id.LVProductos);
        darCantidad(catalogo, 0, "2");
        darCantidad(catalogo, 3, "1");
        // For client 0, 2 × 5.50 of the first item plus one of the fourth at 22.00 gives 33.00.
        assertEquals("33.00", Ayuda.texto(pedido, R.id.TVPedidoTotal));

        ListView lineas = (ListView) pedido.findViewById(R.id.LVPedidoArticulos);
        // Tapping an order line opens the quantity dialog and replaces the quantity: 5 × 5.50 +
        // 22.00 = 49.50.
        darCantidad(lineas, 0, "5");
        assertEquals("5", Ayuda.texto(Ayuda.fila(lineas, 0), R.id.TVCantidadArticuloPedido));
        assertEquals("A100", Ayuda.texto(Ayuda.fila(lineas, 0), R.id.TVCodigoArticuloPedido));
        assertEquals("49.50", Ayuda.texto(pedido, R.id.TVPedidoTotal));

        Ayuda.fila(lineas, 0).findViewById(R.id.BTNEliminar).performClick();
        assertEquals(1, lineas.getAdapter().getCount());
        assertEquals("B400", Ayuda.texto(Ayuda.fila(lineas, 0), R.id.TVCodigoArticuloPedido));
        assertEquals("22.00", Ayuda.texto(pedido, R.id.TVPedidoTotal));
    }

    @Test
    public void teclaAtras() throws Exception {
        // On Login the back key does not finish the activity.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.onBackPressed();
        assertFalse(login.isFinishing());

        MenuPrincipal menu = Ayuda.menuPrincipal();
        View pedido = abrirPedido(menu, 0).getView();
        SlidingLayer capa = (SlidingLayer) pedido.findViewById(R.id.slidingLayer1);
        pedido.findViewById(R.id.buttonOpen).performClick();
        // The first press only closes the open sliding layer and stays on the order.
        menu.onBackPressed();
        assertFalse(capa.isOpened());
        assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PedidoFragment);

        // The second press asks with a "Cancelar Pedido" dialog; confirming brings back the client
        // list and its title.
        menu.onBackPressed();
        assertEquals("Cancelar Pedido", shadowOf(Ayuda.dialogo()).getTitle().toString());
        Ayuda.pulsar(AlertDialog.BUTTON_POSITIVE);
        assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ListaClientes);
        assertEquals("Clientes", menu.getTitle());

        // On the client list the back key is swallowed: after the looper runs, the activity is not
        // finishing and the list is still shown.
        menu.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(menu.isFinishing());
        assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ListaClientes);
    }

    @Test
    public void precioSegunElNivelDelClienteYLaOferta() throws Exception {
        // A fifth client, a copy of the first with clidesnormal 0, is added to the server data
        // before sign-in so that the login loads it.
        JsonArray clientes = Ayuda.servidor.datos.getAsJsonArray("clientes");
        JsonObject sinNivel = new JsonParser().parse(clientes.get(0).toString()).getAsJsonObject();
        sinNivel.addProperty("clidesnormal", 0);
        clientes.add(sinNivel);
        MenuPrincipal menu = Ayuda.menuPrincipal();
        // One expected price of the first catalogue item for each client, in list order; the third
        // item stays at 15.00 for all, and searching again keeps the same price.
        String[] precios = {"Q 5.50", "Q 5.25", "Q 5.00", "Q 4.75", "Q XXX"};
        for (int i = 0; i < precios.length; i++) {
            View pedido = abrirPedido(menu, i).getView();
            ListView catalogo = (ListView) pedido.findViewById(R.id.LVProductos);
            assertEquals(precios[i], Ayuda.texto(Ayuda.fila(catalogo, 0), R.id.TVArticuloPrecio));
            assertEquals("Q 15.00", Ayuda.texto(Ayuda.fila(catalogo, 2), R.id.TVArticuloPrecio));
            pedido.findViewById(R.id.BTNBuscar).performClick();
            assertEquals(precios[i], Ayuda.texto(Ayuda.fila(catalogo, 0), R.id.TVArticuloPrecio));
            // Popping the back stack returns to the client list for the next client.
            menu.getSupportFragmentManager().popBackStackImmediate();
        }
    }

    @Test
    public void totalesDeLinea() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ArrayList<JSONObject> lineas = new ArrayList<>(Arrays.asList(
                new JSONObject("{artcodigo:A1,artdescripcion:Uno,artprecioventa:'3.333',cantidad:'3'}"),
                new JSONObject("{artcodigo:A2,artdescripcion:Dos,artprecioventa:'12.50',cantidad:'2'}"),
                new JSONObject("{artcodigo:A3,artdescripcion:Tres,artprecioventa:XXX,cantidad:'1'}")));
        ListView lista = new ListView(login);
        lista.setAdapter(new AdaptadorPedidoArticulos(login, lineas));
        // Row totals: 3.333 × 3 = 9.999 is shown as 10.0, and 12.50 × 2 as 25.0.
        assertEquals("10.0", Ayuda.texto(Ayuda.fila(lista, 0), R.id.TVTotalArticuloPedido));
        assertEquals("25.0", Ayuda.texto(Ayuda.fila(lista, 1), R.id.TVTotalArticuloPedido));
        // Item numbers count from 1, while the delete button's tag holds the 0-based position that
        // eliminarItem reads back.
        assertEquals("2", Ayuda.texto(Ayuda.fila(lista, 1), R.id.IDNumeroItem));
        assertEquals(1, Ayuda.fila(lista, 1).findViewById(R.id.BTNEliminar).getTag());
        // A price that does not parse leaves the total blank and shows a toast naming the value.
        assertEquals("", Ayuda.texto(Ayuda.fila(lista, 2), R.id.TVTotalArticuloPedido));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("XXX"));
    }

    @Test
    public void guardaElPedidoEnElServidor() throws Exception {
        MenuPrincipal menu = Ayuda.menuPrincipal();
        ListView catalogo = (ListView) abrirPedido(menu, 1).getView().findViewById(R.id.LVProductos);
        // Client 1 pays 5.25 for the first item and 21.50 for the fourth: 3 × 5.25 + 2 × 21.50 =
        // 58.75, the total the server must receive.
        darCantidad(catalogo, 0, "3");
        darCantidad(catalogo, 3, "2");
        // Saving sends the order, and the wait ends when the static loader dialog closes.
        shadowOf(menu).clickMenuItem(R.id.guardar_pedido);
        Ayuda.esperar(() -> !PedidoFragment.loader.isShowing());
        assertEquals("Pedido 1 guardado", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Ayuda.servidor.pedidos.size());
        JsonObject guardado = Ayuda.servidor.pedidos.get(0);
        // The stored order holds the client code, the seller id, the total and one detail entry
        // per line, in order, with code and quantity; afterwards the screen returns to the client
        // list.
        assertEquals("C002", guardado.get("clicodigo").getAsString());
        assertEquals("V01", guardado.get("idvendedor").getAsString());
        assertEquals("58.75", guardado.get("movtotal").getAsString());
        JsonArray detalle = guardado.getAsJsonArray("detalle");
        assertEquals(2, detalle.size());
        assertEquals("A100", detalle.get(0).getAsJsonObject().get("artcodigo").getAsString());
        assertEquals("3", detalle.get(0).getAsJsonObject().get("cantidad").getAsString());
        assertEquals("B400", detalle.get(1).getAsJsonObject().get("artcodigo").getAsString());
        assertEquals("2", detalle.get(1).getAsJsonObject().get("cantidad").getAsString());
        assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ListaClientes);
        assertEquals("Clientes", menu.getTitle());
    }

    @Test
    public void pedidoVacioRechazadoOSinConexionNoSeGuarda() throws Exception {
        MenuPrincipal menu = Ayuda.menuPrincipal();
        View pedido = abrirPedido(menu, 0).getView();
        Dialog ultimo = ShadowDialog.getLatestDialog();
        // An empty order is refused on the device: only a toast, and no loader dialog.
        shadowOf(menu).clickMenuItem(R.id.guardar_pedido);
        assertEquals("No hay articulos en el pedido", ShadowToast.getTextOfLatestToast());
        assertSame(ultimo, ShadowDialog.getLatestDialog());

        darCantidad((ListView) pedido.findViewById(R.id.LVProductos), 0, "1");
        // Removing the first client from the server's data makes the server refuse the order, with
        // that client's code in the message.
        Ayuda.servidor.datos.getAsJsonArray("clientes").remove(0);
        shadowOf(menu).clickMenuItem(R.id.guardar_pedido);
        Ayuda.esperar(() -> !PedidoFragment.loader.isShowing());
        assertEquals("El cliente C001 no existe", ShadowToast.getTextOfLatestToast());

        // With the server stopped the save cannot connect, nothing is stored, and the order stays
        // open with its line and title.
        Ayuda.servidor.detener();
        shadowOf(menu).clickMenuItem(R.id.guardar_pedido);
        Ayuda.esperar(() -> !PedidoFragment.loader.isShowing());
        assertEquals("No tienes conexión a internet", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Ayuda.servidor.pedidos.size());
        assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PedidoFragment);
        assertEquals(1, ((ListView) pedido.findViewById(R.id.LVPedidoArticulos)).getAdapter().getCount());
        assertEquals("Tomar Pedido", menu.getTitle());
    }

    /** Taps a client of the list and "Tomar pedido" in its dialog. */
    static PedidoFragment abrirPedido(MenuPrincipal menu, int cliente) {
        ListView clientes = (ListView) menu.findViewById(android.R.id.list);
        // The click is made by position, so no row view is needed; the dialog's button opens
        // PedidoFragment, tagged "PedidoFragment", once the looper runs the transaction.
        clientes.performItemClick(null, cliente, cliente);
        Ayuda.dialogo().findViewById(R.id.btnTomarPedido).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (PedidoFragment) menu.getSupportFragmentManager().findFragmentByTag("PedidoFragment");
    }

    /** Taps a row of the catalogue or of the order and gives the quantity in its dialog. */
    static void darCantidad(ListView lista, int posicion, String cantidad) {
        lista.performItemClick(null, posicion, posicion);
        // The quantity dialog is the latest AlertDialog, and its positive button confirms the
        // quantity.
        Ayuda.escribir(R.id.ETCantidad, cantidad);
        Ayuda.pulsar(AlertDialog.BUTTON_POSITIVE);
    }
}
