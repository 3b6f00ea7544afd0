/*
 * Fragment listing the clients held in Singleton.clientes, with a search box that narrows the list
 * by company name or NIT as the user types. onCreateView binds the ListView and search field, and
 * onActivityCreated then attaches the adapter, the text watcher and the item-click handler.
 * Tapping a client opens a dialog: one button stores the client in Singleton.pedidoCliente, and
 * the other does the same, also resets the order header and detail, and swaps in PedidoFragment.
 * ClientesArrayFiltrado is the array currently shown, and click positions index into it.
 */
package com.cylerex.cyvalix.megainfopos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link ListFragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ListaClientes.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ListaClientes#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ListaClientes extends ListFragment {
    /**
     * Log tag used by backButtonWasPressed.
     */
    public static final String TAG="ListaClientes";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Holds the dialog last shown, so the "crear pedido" button's handler can dismiss it.
     */
    public AlertDialog alertDialog;
    private OnFragmentInteractionListener mListener;
    private ListView ListViewClientes;
    private EditText ETBusqueda;
    private AdaptadorClientes adaptadorClientes;
    /**
     * Starts as the same array object as Singleton.clientes and is replaced by a new array on
     * every text change; item clicks read from it.
     */
    private JSONArray ClientesArrayFiltrado;
    private PedidoFragment pedidoFragment;

    private String mParam1;
    private String mParam2;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided arguments.
     *
     * @return A new instance of fragment ListaClientes.
     */
    public static ListaClientes newInstance(Bundle args) {
        // A null bundle is replaced by an empty one, and section_number is always set to 1.
        // ARG_PARAM1 and ARG_PARAM2 are not added here, so mParam1 and mParam2 stay null unless
        // the caller's bundle had them.
        ListaClientes fragment = new ListaClientes();
        if (args == null)
            args = new Bundle();
        args.putInt("section_number", 1);
        fragment.setArguments (args);
        return fragment;
    }
    public void backButtonWasPressed () {
        Log.i (TAG, "BACKBUTTON WAS PRESED");
    }

    public ListaClientes() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Sets the host activity's title each time the fragment is created.
        getActivity().setTitle("Clientes");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_lista_clientes, container, false);
        // ListFragment requires its ListView to carry the id android.R.id.list.
        ListViewClientes = (ListView) rootView.findViewById(android.R.id.list);
        ListViewClientes.setTextFilterEnabled(true);
        // Shows the full client list until the first search keystroke.
        ClientesArrayFiltrado = Singleton.getInstance().clientes;
        ETBusqueda = (EditText) rootView.findViewById(R.id.ETBusqueda);
        return rootView;
    }

    public void onButtonPressed(Uri uri) {
        // The uri is unused; the listener always receives the fixed string "LISTA CLIENTES", and
        // nothing is sent after onDetach clears it.
        if (mListener != null) {
            mListener.onFragmentInteraction("LISTA CLIENTES");
        }
    }

   @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built here because the views from onCreateView and the activity are both available at
        // this point in the lifecycle.
        adaptadorClientes=new AdaptadorClientes(getActivity(),ClientesArrayFiltrado);
        ListViewClientes.setAdapter(adaptadorClientes);

            // Filter clients by company name or NIT as the search text changes
            ETBusqueda.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence cs, int start, int before, int count) {
                    Log.e("TEXTPO","TEXTPO");
                    // Rebuilt from the full client list on every change, not from the previous
                    // result, so deleting characters widens the list again.
                    ClientesArrayFiltrado = new JSONArray();
                    for (int i=0;i <Singleton.getInstance().clientes.length();i++){
                        Log.e("FILTRANDO","FILTRANDO");
                        try {
                            JSONObject jo = Singleton.getInstance().clientes.getJSONObject(i);
                            String cadena = cs.toString();
                            // Case-insensitive substring match on either field, and empty text
                            // matches every client. "ab" matches company "LABS". The single |
                            // evaluates both getString calls, so a client lacking either key
                            // throws and is skipped.
                            if (jo.getString("cliempresa").toLowerCase().contains(cadena.toLowerCase())
                                    | jo.getString("clinit").toLowerCase().contains(cadena.toLowerCase())) {
                                ClientesArrayFiltrado.put(jo);
                            }
                            // Replaces the adapter on each pass, so after the loop the last one
                            // shows every match. With no clients in the singleton the loop never
                            // runs and the old adapter stays.
                            adaptadorClientes = new AdaptadorClientes(getActivity(),ClientesArrayFiltrado);
                            ListViewClientes.setAdapter(adaptadorClientes);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

        AdapterView.OnItemClickListener ListenerSeleccionarCliente = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int item, long id) {

                LayoutInflater li = LayoutInflater.from(getActivity());
                View promptsView = li.inflate(R.layout.modal_cliente, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

                alertDialogBuilder.setView(promptsView);

                Button BTNCrearPedido = (Button) promptsView.findViewById(R.id.btnTomarPedido);
                Button BTNVerFacturas = (Button) promptsView.findViewById(R.id.btnVerFacturas);
                BTNVerFacturas.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Stores the selected client only; the dialog stays open.
                            Singleton.getInstance().pedidoCliente = ClientesArrayFiltrado.getJSONObject(item);
                        } catch (JSONException e) {
                            Log.e("ERROR", "ON CLICK BTNVerFacturas");
                        }
                    }
                });
                BTNCrearPedido.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Log.e("CARGANDO", "CARGANDO LAYOTU PEDIDO");
                            // Order matters: the client is stored and the header and detail reset
                            // to empty before PedidoFragment is created, so the new order starts
                            // blank.
                            Singleton.getInstance().pedidoCliente = ClientesArrayFiltrado.getJSONObject(item);
                            Singleton.getInstance().encabezado = new JSONObject();
                            Singleton.getInstance().detalle = new JSONArray();
                            // alertDialog is assigned before show, so it is set by the time this
                            // button can be clicked.
                            alertDialog.dismiss();
                            FragmentManager fragmentManager = getFragmentManager();
                            Bundle args = new Bundle();
                            pedidoFragment = PedidoFragment.newInstance(args);
                            // Replaces the container and adds the transaction to the back stack,
                            // so Back returns to the client list.
                            fragmentManager.beginTransaction().replace(R.id.container, pedidoFragment, "PedidoFragment").addToBackStack("").commit();
                        } catch (JSONException e) {
                            Log.e("ERROR", "ON CLICK BTNCrearPedido");
                        }
                    }
                });
                alertDialogBuilder
                        .setCancelable(false)
                        .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                // Mostramos el modal
                alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        };


        ListViewClientes.setOnItemClickListener(ListenerSeleccionarCliente);

        Log.d("debug", "Bin hier: onActivityCreated, add CustomListAdapter, ItemListFragment");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // Fails fast with a ClassCastException naming the activity when it does not implement
            // the listener.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so onButtonPressed does nothing after detach.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(String message);
    }

}
