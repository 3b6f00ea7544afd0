/*
 * Builds an order for the client held in Singleton's pedidoCliente and posts it to a REST service.
 * After the activity is created, the catalog in Singleton's articulos is given a price per article
 * from offer and client discount flags, then listed inside a sliding layer. Tapping a listed
 * article asks for a quantity and appends an order line, tapping an order line asks again and
 * replaces it, and eliminarItem drops the line at a button's tag position. Two parallel lists hold
 * every line, one shown and one sent, and each change recomputes Total. The save menu item sends
 * the send list with Total and the client code, and a positive reply pops back to the client
 * screen.
 */
package com.cylerex.cyvalix.megainfopos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wunderlist.slidinglayer.SlidingLayer;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Fragment whose host activity must implement OnFragmentInteractionListener2; onAttach enforces
 * this by casting the activity and failing at attach time otherwise.
 */
public class PedidoFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Copied from the "param1" and "param2" argument keys in onCreate; stays null when no
     * arguments were supplied.
     */
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener2 mListener;

    public static PedidoFragment newInstance(Bundle arguments) {
        PedidoFragment fragment = new PedidoFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public PedidoFragment() {
    }
    /**
     * Filled by getPrefs from the default shared preferences; initState reads the same keys again
     * itself and applies those values to the layer.
     */
    private boolean mShowShadow;
    private boolean mShowOffset;
    private SlidingLayer mSlidingLayer;
    private String mStickContainerToRightLeftOrMiddle;

    /**
     * Catalog currently listed in LVArticulos, each entry reduced to artcodigo, artdescripcion,
     * existencia and a computed "precio"; rebuilt by CambiarArreglo and by each search, and the
     * add dialog indexes into it by the tapped row.
     */
    private JSONArray ArrayArticulos;
    /**
     * Order lines shown in LVPedidoArticulos; index i here and in ArrayPedidoArticulosEnviar
     * always describe the same line, so every add, edit and remove touches both lists at the same
     * index.
     */
    private ArrayList<JSONObject> ArrayPedidoArticulos;
    private ArrayList<JSONObject> ArrayPedidoArticulosEnviar;
    /**
     * Reference to Singleton's full articulos array taken in onCreateView; its length bounds the
     * loops that build ArrayArticulos.
     */
    private JSONArray ArrayArticulosTodos;
    private AdaptadorArticulos adaptadorArticulos;
    private AdaptadorPedidoArticulos adaptadorPedidoArticulos;
    private Button BTNBuscar, BTNAgregar;
    private EditText ETBusquedaArticulo;
    private ListView LVArticulos,LVPedidoArticulos;
    private ProgressDialog pd;
    /**
     * Last sum computed by calcularTotal; guardarPedido sends this value, so it reflects the order
     * only because every line change calls calcularTotal first.
     */
    private BigDecimal Total = BigDecimal.ZERO;
    private TextView TVNit,TVNombre,TVTotal;
    /**
     * Static so the Retrofit callbacks in guardarPedido can dismiss the same loading dialog that
     * was shown before the request.
     */
    public static Dialog loader;
    public static final String PREFERENCIAS_DEFAULT = "Megainfo";
    public final static String TAG="PedidoFragment";



    /**
     * Called from outside the fragment on Back: an open sliding layer is closed first; otherwise,
     * if the fragment tagged "PedidoFragment" is visible, the user must confirm before the order
     * is discarded.
     */
    public void backButtonWasPressed() {
        if (mSlidingLayer.isOpened()) {
            mSlidingLayer.closeLayer(true);
        } else {
            Fragment ifPedido = getFragmentManager().findFragmentByTag("PedidoFragment");
            if(ifPedido.isVisible()) {
                new AlertDialog.Builder(getActivity())
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Cancelar Pedido")
                        .setMessage("¿Seguro deseas cancelar el pedido?")
                        .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming pops this fragment off the back stack, dropping the
                                // unsent lines, and restores the "Clientes" title of the previous
                                // screen.
                                getFragmentManager().popBackStack();
                                getActivity().setTitle("Clientes");
                            }

                        })
                        .setNegativeButton("No", null)
                        .show();

            }
        }
    }

    /**
     * Expects the button's tag to hold the line index as an Integer; a missing or non-Integer tag,
     * or an index outside the lists, is caught and shown as an error toast instead of crashing.
     */
    public void eliminarItem(Button boton) {

        try {
            int pos = (int) boton.getTag();
            // The same index is removed from both lists so they stay aligned; the total is
            // recomputed from the display list afterwards.
            ArrayPedidoArticulos.remove(pos);
            ArrayPedidoArticulosEnviar.remove(pos);
            TVTotal.setText(String.valueOf(calcularTotal()));
        }catch (Exception e) {
            Toast.makeText(getActivity(), "ERROR"+ e.getMessage() , Toast.LENGTH_LONG).show();
        }
        // Runs even when removal failed, so the list view is always rebuilt from the current
        // display list.
        adaptadorPedidoArticulos = new AdaptadorPedidoArticulos(getActivity(), ArrayPedidoArticulos);
        LVPedidoArticulos.setAdapter(adaptadorPedidoArticulos);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is invoked and the save item appears in the action bar.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        getActivity().setTitle("Tomar Pedido");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only looks up views and wires the open button here; list data and listeners are set in
        // bindViews once the activity exists.
        View rootView= inflater.inflate(R.layout.fragment_pedido, container, false);
        mSlidingLayer = (SlidingLayer) rootView.findViewById(R.id.slidingLayer1);
        LVPedidoArticulos=(ListView)rootView.findViewById(R.id.LVPedidoArticulos);
        LVArticulos=(ListView)rootView.findViewById(R.id.LVProductos);
        TVNit=(TextView)rootView.findViewById(R.id.TVPedidoNit);
        TVNombre=(TextView) rootView.findViewById(R.id.TVPedidoNombre);
        TVTotal=(TextView)rootView.findViewById(R.id.TVPedidoTotal);
        ETBusquedaArticulo=(EditText)rootView.findViewById(R.id.ETBusquedaArticulo);
        BTNBuscar=(Button)rootView.findViewById(R.id.BTNBuscar);
        ArrayArticulosTodos = Singleton.getInstance().articulos;
        BTNAgregar=(Button)rootView.findViewById(R.id.buttonOpen);
        BTNAgregar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!mSlidingLayer.isOpened()) {
                    // Raised above sibling views first so the opening layer draws on top of the
                    // order list.
                    mSlidingLayer.bringToFront();
                    mSlidingLayer.openLayer(true);
                }

            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: bindViews uses views found in onCreateView, and initState configures
        // mSlidingLayer, which must already be assigned.
        getPrefs();
        bindViews();

        initState();

    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction("BOTON");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener2) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener2");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The host is told "ELIMINAR" before the reference is cleared; after this, onButtonPressed
        // does nothing because mListener is null.
        mListener.onFragmentInteraction2("ELIMINAR");
        mListener = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_pedido, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // Returns true only for the save item, so other menu items fall through to the activity or
        // other fragments.
        switch (item.getItemId()) {
            case R.id.guardar_pedido:
                // Saving is refused while the send list is empty, which also guarantees
                // calcularTotal has run at least once and Total is current.
                if (ArrayPedidoArticulosEnviar.size()>0){
                    guardarPedido();
                }else{
                    MostrarToast("No hay articulos en el pedido");
                }
                handled = true;
                break;
        }

        return handled;
    }

    private void guardarPedido() {
        try {
            // Non-cancelable modal with a spinning icon; it blocks further input until a callback
            // or the catch block dismisses it.
            loader = new Dialog(getActivity());
            loader.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loader.setContentView(R.layout.loading);
            loader.setCancelable(false);
            loader.show();
            final View layout = loader.findViewById(R.id.loading_icon);
            final Animation rotate = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate360);
            layout.startAnimation(rotate);

            TextView textoLoader = (TextView) loader.findViewById(R.id.loading_text);
            textoLoader.setText("Guardando Pedido");

            JSONObject json = new JSONObject();
            // movtotal and movefectivo both carry Total, and movtipo and movnotas are always sent
            // as "1".
            json.put("movtipo", "1");
            json.put("movtotal", String.valueOf(Total));
            json.put("movefectivo", String.valueOf(Total));
            json.put("clicodigo", Singleton.getInstance().pedidoCliente.getString("clicodigo"));
            json.put("movnotas", "1");
            // detalle is the ArrayList's text form, so the server receives a bracketed,
            // comma-separated list of the line objects' JSON as a single string value; each line
            // has artcodigo, artprecioventa, artdescripcion and cantidad.
            json.put("detalle", ArrayPedidoArticulosEnviar.toString());

            Log.d("ENVIANDO EL PEDIDO", json.toString());

            ClienteRest cliente = new ClienteRest();
            try {
                // Enqueued with a Callback, so the request runs asynchronously and the "PASO 1"
                // log below is written before any reply arrives; the seller id comes from
                // Singleton's idvendedor.
                cliente.getApiService().enviarPedido(Singleton.getInstance().idvendedor, json.toString(), new Callback<String>() {
                    @Override
                    public void success(String JsonString, Response response) {
                        try {
                            JSONObject respuestaPedido = new JSONObject(JsonString);
                            // The reply must be JSON with a boolean "resultado" and a "mensaje";
                            // on true the whole reply is stored in Singleton and the screen
                            // returns to the client list, on false the message is shown and the
                            // order stays editable.
                            if (respuestaPedido.getBoolean("resultado")) {
                                Singleton.getInstance().setRespuestaLogin(respuestaPedido);
                                MostrarToast(respuestaPedido.getString("mensaje"));
                                getFragmentManager().popBackStack();
                                getActivity().setTitle("Clientes");
                            } else {
                                MostrarToast(respuestaPedido.getString("mensaje"));
                            }

                        } catch (JSONException e) {
                            MostrarToast("Respuesta no es Json");
                            Log.e(TAG, e.getMessage());
                        }

                        // Dismissed after both the success and the non-JSON paths so the blocking
                        // dialog never stays up after a reply.
                        loader.dismiss();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Any transport failure is reported to the user as missing internet, while
                        // the real error and URL go to the log.
                        MostrarToast("No tienes conexión a internet");
                        loader.dismiss();
                        Log.e(TAG, error.toString());
                        Log.e(TAG, error.getUrl());
                    }
                });
            } catch (RetrofitError e) {
                MostrarToast(TAG);
                loader.dismiss();
                Log.e(TAG, e.getMessage());
                Log.e(TAG, e.getUrl());
            }
            Log.d("ENVIANDO ", "PASO 1");
        }catch(JSONException e){
            Log.d("ENVIANDO ", "PASO 8");
            Toast.makeText(getActivity(), "No se pudo enviar el pedido", Toast.LENGTH_LONG).show();
        }
    }
    private void bindViews() {
        // Resets the running total and builds the priced catalog before any adapter or listener
        // uses them.
        Total = BigDecimal.ZERO;
        CambiarArreglo();
        adaptadorArticulos = new AdaptadorArticulos(getActivity(), ArrayArticulos);
        LVArticulos.setAdapter(adaptadorArticulos);
        LVPedidoArticulos.setItemsCanFocus(false);
        // Tapping an existing order line opens the quantity dialog to replace that line's
        // quantity.
        LVPedidoArticulos.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int posicionSeleccionada, long rowId) {


                Log.v("VISTA DE PEDIDOS", "CLICK EN LA VISA DE PEDIDOS");
                LayoutInflater li = LayoutInflater.from(getActivity());
                View promptsView = li.inflate(R.layout.modal_pedido_cantidad, null);
                final EditText ETCantidad = (EditText) promptsView.findViewById(R.id.ETCantidad);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setView(promptsView);
                alertDialogBuilder.setCancelable(false)
                        .setPositiveButton("Agregar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Log.v("CANTIDAD::::::", String.valueOf(ArrayPedidoArticulos.size()));
                                // Edits are accepted only while the order holds fewer lines than
                                // Singleton's getLineas() returns; otherwise the limit toast is
                                // shown and the line is unchanged.
                                if (ArrayPedidoArticulos.size() < Singleton.getInstance().getLineas()) {
                                    try {

                                        JSONObject artpedido = new JSONObject();
                                        JSONObject artpedidoEnviar = new JSONObject();
                                        // Code, description and price are copied from the current
                                        // line at the tapped position, so only the quantity
                                        // changes.
                                        artpedido.put("artcodigo", ArrayPedidoArticulos.get(posicionSeleccionada).getString("artcodigo"));
                                        artpedido.put("artdescripcion", ArrayPedidoArticulos.get(posicionSeleccionada).getString("artdescripcion"));
                                        artpedido.put("artprecioventa", ArrayPedidoArticulos.get(posicionSeleccionada).getString("artprecioventa"));
                                        artpedidoEnviar.put("artcodigo", ArrayPedidoArticulos.get(posicionSeleccionada).getString("artcodigo"));
                                        artpedidoEnviar.put("artprecioventa", ArrayPedidoArticulos.get(posicionSeleccionada).getString("artprecioventa"));
                                        artpedidoEnviar.put("artdescripcion", ArrayPedidoArticulos.get(posicionSeleccionada).getString("artdescripcion"));
                                        String cantidad = ETCantidad.getText().toString();
                                        // An empty quantity field means one unit; otherwise the
                                        // field's Editable is stored and calcularTotal later reads
                                        // it back as text through getString.
                                        if (cantidad.isEmpty()) {
                                            artpedido.put("cantidad", "1");
                                            artpedidoEnviar.put("cantidad", "1");
                                        } else {
                                            artpedido.put("cantidad", ETCantidad.getText());
                                            artpedidoEnviar.put("cantidad", ETCantidad.getText());
                                        }
                                        // Remove then insert at the same index keeps the line in
                                        // place in both lists, preserving their alignment.
                                        ArrayPedidoArticulos.remove(posicionSeleccionada);
                                        ArrayPedidoArticulos.add(posicionSeleccionada, artpedido);
                                        ArrayPedidoArticulosEnviar.remove(posicionSeleccionada);
                                        ArrayPedidoArticulosEnviar.add(posicionSeleccionada, artpedidoEnviar);

                                        TVTotal.setText(calcularTotal().toString());
                                        // A new adapter is built on every change instead of
                                        // notifying the old one, so the list always reflects the
                                        // current contents.
                                        adaptadorPedidoArticulos = new AdaptadorPedidoArticulos(getActivity(), ArrayPedidoArticulos);
                                        LVPedidoArticulos.setAdapter(adaptadorPedidoArticulos);
                                    }catch (JSONException e){
                                        Toast.makeText(getActivity(), "ERROR-EDITANDO item" +e.getMessage() , Toast.LENGTH_LONG).show();
                                    }

                                } else {
                                    Toast.makeText(getActivity(), "El pedido tiene un maximo de 40 productos", Toast.LENGTH_LONG).show();
                                }


                            }
                        })
                        .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });
        // Search rebuilds ArrayArticulos from the full catalog, keeping articles whose description
        // or code contains the typed text, ignoring case; an empty field matches every article.
        BTNBuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ArrayArticulos = new JSONArray();
                // Bounded by ArrayArticulosTodos but reads from Singleton's articulos, which is
                // the same array captured in onCreateView.
                for (int i = 0; i < ArrayArticulosTodos.length(); i++) {
                    try {
                        JSONObject jo = Singleton.getInstance().articulos.getJSONObject(i);
                        String cadena = ETBusquedaArticulo.getText().toString();
                        JSONObject clienteActual = Singleton.getInstance().pedidoCliente;
                        //logica de filtros
                        if (jo.getString("artdescripcion").toLowerCase().contains(cadena.toLowerCase()) | jo.getString("artcodigo").toLowerCase().contains(cadena.toLowerCase())) {
                            JSONObject articulo = new JSONObject();
                            articulo.put("artcodigo", jo.getString("artcodigo"));
                            articulo.put("artdescripcion", jo.getString("artdescripcion"));
                            articulo.put("existencia", jo.getString("existencia"));
                            //logica para decidir que precio mostrar
                            if (jo.getInt("artofertado") != 0) {
                                //articulo ofertado
                                //mostrar PrecioOferta
                                articulo.put("precio", jo.getString("artprecioferta"));
                            } else if (clienteActual.getInt("clidesnormal") != 0) {
                                articulo.put("precio", jo.getString("artprecioventa"));
                            } else if (clienteActual.getInt("clides1") != 0) {
                                articulo.put("precio", jo.getString("artpreciodes1"));
                            } else if (clienteActual.getInt("clides2") != 0) {
                                articulo.put("precio", jo.getString("artpreciodes2"));
                            } else if (clienteActual.getInt("clides3") != 0) {
                                articulo.put("precio", jo.getString("artpreciodes3"));
                            } else {
                                // With no offer and no client flag set, the price is the text
                                // "XXX"; if such an article is added, calcularTotal cannot parse
                                // it and that line adds nothing to the total.
                                articulo.put("precio", "XXX");
                            }

                            ArrayArticulos.put(articulo);
                        }
                    } catch (JSONException e) {
                        Log.e("ERRORRRRRRR", "REVISAR " + e.getMessage());
                    }
                }
                // The adapter is replaced together with ArrayArticulos, so row positions used by
                // the add dialog match the array being indexed.
                adaptadorArticulos = new AdaptadorArticulos(getActivity(), ArrayArticulos);
                LVArticulos.setAdapter(adaptadorArticulos);
            }
        });

        // All three callbacks are empty, so typing alone does not filter the list; filtering
        // happens only when BTNBuscar is tapped.
        ETBusquedaArticulo.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                //codigo que se ejecutara despues de modificar el EditText

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //codigo que se ejecutara cuando el texto, antes de la modificacion en el EditText

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                //codigo que se ejecutara cuando el texto del EditText se modifica
            }
        });
        try {
            // Header shows the client's nit and company name; if either key is missing the stack
            // trace is printed and the remaining header fields, including the total, keep their
            // layout values.
            TVNit.setText(Singleton.getInstance().pedidoCliente.getString("clinit").toString());
            TVNombre.setText(Singleton.getInstance().pedidoCliente.getString("cliempresa").toString());
            TVTotal.setText("00.00");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both order lists start empty here, so every call to bindViews discards any lines already
        // entered.
        ArrayPedidoArticulos= new ArrayList<>();
        ArrayPedidoArticulosEnviar= new ArrayList<>();
        AdapterView.OnItemClickListener ListenerAgregarProductos=new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int posicionSeleccionada, long rowId) {


                LayoutInflater li = LayoutInflater.from(getActivity());
                View promptsView = li.inflate(R.layout.modal_pedido_cantidad, null);
                final EditText ETCantidad=(EditText)promptsView.findViewById(R.id.ETCantidad);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setView(promptsView);
                alertDialogBuilder.setCancelable(false)
                        .setPositiveButton("Agregar",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                Log.v("CANTIDAD::::::",String.valueOf(ArrayPedidoArticulos.size()));
                                // Accepts the add while there are at most 39 lines, so the order
                                // tops out at 40: with 39 lines the add succeeds and makes 40,
                                // with 40 it is refused.
                                if (ArrayPedidoArticulos.size()<=39) {
                                    try {

                                        JSONObject artpedido = new JSONObject();
                                        JSONObject artpedidoAgregar = new JSONObject();
                                        artpedido.put("artcodigo", ArrayArticulos.getJSONObject(posicionSeleccionada).getString("artcodigo"));
                                        artpedido.put("artdescripcion", ArrayArticulos.getJSONObject(posicionSeleccionada).getString("artdescripcion"));
                                        // The computed "precio" is stored under artprecioventa,
                                        // the key calcularTotal and the edit dialog read, so the
                                        // order uses the client-specific price rather than the
                                        // catalog's base price.
                                        artpedido.put("artprecioventa", ArrayArticulos.getJSONObject(posicionSeleccionada).getString("precio"));
                                        artpedidoAgregar.put("artcodigo", ArrayArticulos.getJSONObject(posicionSeleccionada).getString("artcodigo"));
                                        artpedidoAgregar.put("artprecioventa", ArrayArticulos.getJSONObject(posicionSeleccionada).getString("precio"));
                                        artpedidoAgregar.put("artdescripcion", ArrayArticulos.getJSONObject(posicionSeleccionada).getString("artdescripcion"));
                                        String cantidad = ETCantidad.getText().toString();
                                        if (cantidad.isEmpty()) {
                                            artpedido.put("cantidad", "1");
                                            artpedidoAgregar.put("cantidad", "1");
                                            // Also sets the local text so the confirmation toast
                                            // reads "Agregando 1 ..." when the field was left
                                            // empty.
                                            cantidad = "1";
                                        } else {
                                            artpedido.put("cantidad", ETCantidad.getText());
                                            artpedidoAgregar.put("cantidad", ETCantidad.getText());
                                        }
                                        MostrarToast("Agregando " + cantidad + " " + ArrayArticulos.getJSONObject(posicionSeleccionada).getString("artdescripcion"));
                                        // Appended to the end of both lists at once, keeping the
                                        // display and send lines aligned.
                                        ArrayPedidoArticulos.add(artpedido);
                                        ArrayPedidoArticulosEnviar.add(artpedidoAgregar);
                                        TVTotal.setText(calcularTotal().toString());
                                        adaptadorPedidoArticulos = new AdaptadorPedidoArticulos(getActivity(), ArrayPedidoArticulos);
                                        LVPedidoArticulos.setAdapter(adaptadorPedidoArticulos);
                                    } catch (JSONException e) {
                                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                }else{
                                    Toast.makeText(getActivity(), "El pedido tiene un maximo de 40 productos", Toast.LENGTH_LONG).show();
                                }
                            }
                        })
                        .setNegativeButton("Cancelar",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        };
        LVArticulos.setOnItemClickListener(ListenerAgregarProductos);
    }

    /**
     * Long toast on the current activity; used by the callbacks and dialogs for user-facing
     * messages.
     */
    public void MostrarToast(String mensaje){
        Toast.makeText(getActivity(), mensaje, Toast.LENGTH_LONG).show();
    }


    /**
     * Builds the initial priced catalog from every article in Singleton's articulos with no text
     * filter, applying the same price rules as the search button.
     */
    private void CambiarArreglo(){
        ArrayArticulos= new JSONArray();
        for (int i = 0; i < ArrayArticulosTodos.length(); i++) {
            try {
                JSONObject jo = Singleton.getInstance().articulos.getJSONObject(i);
                JSONObject clienteActual = Singleton.getInstance().pedidoCliente;
                JSONObject articulo = new JSONObject();
                articulo.put("artcodigo", jo.getString("artcodigo"));
                articulo.put("artdescripcion", jo.getString("artdescripcion"));
                articulo.put("existencia", jo.getString("existencia"));
                //logica para decidir que precio mostrar
                if (jo.getInt("artofertado") != 0) {
                    //articulo ofertado
                    //mostrar PrecioOferta
                    articulo.put("precio", jo.getString("artprecioferta"));
                } else if (clienteActual.getInt("clidesnormal") != 0) {
                    articulo.put("precio", jo.getString("artprecioventa"));
                } else if (clienteActual.getInt("clides1") != 0) {
                    articulo.put("precio", jo.getString("artpreciodes1"));
                } else if (clienteActual.getInt("clides2") != 0) {
                    articulo.put("precio", jo.getString("artpreciodes2"));
                } else if (clienteActual.getInt("clides3") != 0) {
                    articulo.put("precio", jo.getString("artpreciodes3"));
                } else {
                    articulo.put("precio", "XXX");
                }

                ArrayArticulos.put(articulo);

            } catch (JSONException e) {
                Log.e("ERRORRRRRRR","REVISAR "+e.getMessage());
            }
        }
    }


    /**
     * Defaults here are "right", shadow on and offset off; these values are kept in fields and not
     * passed to the layer.
     */
    private void getPrefs() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getActivity());

        mStickContainerToRightLeftOrMiddle = prefs.getString("layer_location", "right");
        mShowShadow = prefs.getBoolean("layer_has_shadow", true);
        mShowOffset = prefs.getBoolean("layer_has_offset", false);
    }

    /**
     * Applies layer position, shadow, offset and preview from the default preferences; note the
     * shadow default here is false, unlike getPrefs.
     */
    private void initState() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String layerPosition = prefs.getString("layer_location", "right");
        setupSlidingLayerPosition(layerPosition);
        boolean hasShadow = prefs.getBoolean("layer_has_shadow", false);
        setupShadow(hasShadow);
        boolean hasOffset = prefs.getBoolean("layer_has_offset", false);
        setupLayerOffset(hasOffset);
        boolean isPreviewMode = prefs.getBoolean("preview_mode_enabled", false);
        setupPreviewMode(isPreviewMode);
        // Lets a tap on the layer toggle it between open and closed.
        mSlidingLayer.setChangeStateOnTap(true);
    }

    private void setupLayerOffset(boolean hasOffset) {
        // Offset comes from the offset_distance dimension when enabled, otherwise zero.
        int offSet = hasOffset ? getResources().getDimensionPixelOffset(R.dimen.offset_distance) : 0;
        mSlidingLayer.setOffsetDistance(offSet);
    }

    private void setupPreviewMode(boolean isPreviewMode) {
        // Passes the preview_offset_distance dimension when preview mode is on and -1 when it is
        // off.
        int PEEK_DISTANCE = isPreviewMode ? getResources().getDimensionPixelOffset(R.dimen.preview_offset_distance) : -1;
        mSlidingLayer.setPreviewOffsetDistance(PEEK_DISTANCE);
    }

    /**
     * "right" and "left" keep the layout's own size; "top" and any other value, including
     * "bottom", stretch the layer to full width with a height of layer_size, the latter sticking
     * to the bottom.
     */
    private void setupSlidingLayerPosition(String layerPosition) {
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mSlidingLayer
                .getLayoutParams();
        Drawable d;
        if (layerPosition.equals("right")) {
            d = getResources().getDrawable(R.drawable.buscar);
            mSlidingLayer.setStickTo(SlidingLayer.STICK_TO_RIGHT);
        } else if (layerPosition.equals("left")) {
            d = getResources().getDrawable(R.drawable.buscar);
            mSlidingLayer.setStickTo(SlidingLayer.STICK_TO_LEFT);
        } else if (layerPosition.equals("top")) {
            d = getResources().getDrawable(R.drawable.buscar);
            mSlidingLayer.setStickTo(SlidingLayer.STICK_TO_TOP);
            rlp.width = RelativeLayout.LayoutParams.FILL_PARENT;
            rlp.height = getResources().getDimensionPixelSize(R.dimen.layer_size);
        } else {
            d = getResources().getDrawable(R.drawable.buscar);
            mSlidingLayer.setStickTo(SlidingLayer.STICK_TO_BOTTOM);
            rlp.width = RelativeLayout.LayoutParams.FILL_PARENT;
            rlp.height = getResources().getDimensionPixelSize(R.dimen.layer_size);
        }
        // The same icon is loaded in every branch and given its intrinsic size as bounds; it is
        // not attached to any view here.
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // Reassigning the edited params makes the size change take effect on the layer.
        mSlidingLayer.setLayoutParams(rlp);
    }

    private void setupShadow(boolean hasShadow) {
        // Off means zero size and no drawable, so no shadow is drawn.
        if (hasShadow) {
            mSlidingLayer.setShadowSizeRes(R.dimen.shadow_size);
            mSlidingLayer.setShadowDrawable(R.drawable.sidebar_shadow);
        } else {
            mSlidingLayer.setShadowSize(0);
            mSlidingLayer.setShadowDrawable(null);
        }
    }

    /**
     * Sums price times quantity over the display list. Example: lines "2.50" x "3" and "10" x "1"
     * give 7.50 + 10 = 17.50. A line whose price or quantity is not numeric, such as "XXX", is
     * logged and contributes nothing.
     */
    private BigDecimal calcularTotal(){
        BigDecimal totals = BigDecimal.ZERO;
        for(JSONObject item: ArrayPedidoArticulos){
            BigDecimal precio = BigDecimal.ZERO;
            BigDecimal cantidad = BigDecimal.ZERO;
            BigDecimal semitotal = BigDecimal.ZERO;
            try {
                precio = new BigDecimal(item.getString("artprecioventa"));
                cantidad = new BigDecimal(item.getString("cantidad"));
                semitotal = precio.multiply(cantidad);
                totals = totals.add(semitotal);
            } catch (NumberFormatException e) {
                Log.v("ERROR", "ERROR EN VALOR CALCULANDO TOTAL"+e.getMessage());
            } catch (JSONException e){
                Log.v("ERROR", "ERROR EN JSON CALCULANDO TOTAL"+e.getMessage());
            }
        }
        // Stored in Total as a side effect, which is the value guardarPedido sends.
        Total=totals;
        return totals;
    }
    public static BigDecimal round(BigDecimal bd, int decimalPlace) {
        // Rounds half up at the given scale, e.g. round(2.345, 2) gives 2.35 and round(2.344, 2)
        // gives 2.34.
        return bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Callbacks the host implements: onFragmentInteraction receives "BOTON" from onButtonPressed
     * and onFragmentInteraction2 receives "ELIMINAR" when the fragment detaches.
     */
    public interface OnFragmentInteractionListener2 {
        public void onFragmentInteraction(String uri);
        public void onFragmentInteraction2(String uri);
    }
    private void storePreferences(Context context, String inputText, String  key) {
        try {
            // Uses the named "Megainfo" preferences file, private to the app, not the default
            // preferences used by initState.
            SharedPreferences settings = getActivity().getSharedPreferences(PREFERENCIAS_DEFAULT, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(key, inputText);
            // commit writes synchronously, so the value is stored by the time this method returns;
            // any failure is only logged.
            editor.commit();
        }
        catch(Exception e) {
            Log.v(PedidoFragment.TAG,e.getMessage() + "\n");
        }
    }
    /**
     * Reads a string from the "Megainfo" preferences file, returning an empty string when the key
     * is absent or reading fails.
     */
    private String getPreferences(Context context,String key) {
        String outputText = "";
        try {
            SharedPreferences settings = getActivity().getSharedPreferences(PREFERENCIAS_DEFAULT, Context.MODE_PRIVATE);
            outputText = settings.getString(key, "");
        }
        catch(Exception e) {
            Log.v(PedidoFragment.TAG,e.getMessage() + "\n");
        }
        return outputText;
    }
    /**
     * Same lookup with a caller-supplied default, which is also returned if reading throws.
     */
    private String getPreferences(Context context,String key,String defecto) {
        String outputText = defecto;
        try {
            SharedPreferences settings = getActivity().getSharedPreferences(PREFERENCIAS_DEFAULT, Context.MODE_PRIVATE);
            outputText = settings.getString(key, defecto);
        }
        catch(Exception e) {
            Log.v(PedidoFragment.TAG,e.getMessage() + "\n");
        }
        return outputText;
    }
}
