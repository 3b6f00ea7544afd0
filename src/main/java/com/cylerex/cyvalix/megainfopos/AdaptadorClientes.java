/*
 * Backs the client list with a JSONArray, one cliente_item row per element, filling six TextViews
 * from the element at the row's position. Rows are recycled through a ViewHolder stored in the
 * view tag. A JSON read failure only prints a stack trace, so the user sees no message.
 */
package com.cylerex.cyvalix.megainfopos;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;

public class AdaptadorClientes extends BaseAdapter {
    private Activity activity;
    private JSONArray results;
    /**
     * Static field shared by all instances; each construction overwrites it with the inflater from
     * the newest activity.
     */
    private static LayoutInflater inflater=null;

    public AdaptadorClientes(Activity actividad,JSONArray dataItem) {
        activity = actividad;
        results = dataItem;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return results.length();
    }

    public Object getItem(int position) {
        // Yields the position, not the client object; callers index their own copy of the data
        // array instead.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        ViewHolder holder;
        // Inflate and cache the TextViews only when no recycled row is offered; otherwise the
        // holder comes back from the tag.
        if(convertView==null){
            vi = inflater.inflate(R.layout.cliente_item, null);
            holder=new ViewHolder();
            holder.TVNit=(TextView)vi.findViewById(R.id.TVNit);
            holder.TVNombre=(TextView)vi.findViewById(R.id.TVNombreCliente);
            holder.TVDireccion=(TextView)vi.findViewById(R.id.TVDireccion);
            holder.TVTelefono=(TextView)vi.findViewById(R.id.TVTelefono);
            holder.TVEmail=(TextView)vi.findViewById(R.id.TVEmail);
            holder.TVSaldo=(TextView)vi.findViewById(R.id.TVSaldo);
            vi.setTag( holder );
        }else{

            holder=(ViewHolder)vi.getTag();
        }

        // Keys are read in order, and a missing key throws at that line. Every field after it
        // keeps whatever text the recycled or freshly inflated row already had.
        try {
            holder.TVNombre.setText(results.getJSONObject(position).getString("cliempresa"));
            holder.TVNit.setText(results.getJSONObject(position).getString("clinit"));
            holder.TVDireccion.setText(results.getJSONObject(position).getString("clidireccion"));
            holder.TVTelefono.setText(results.getJSONObject(position).getString("clitelefono"));
            holder.TVEmail.setText(results.getJSONObject(position).getString("cliemail"));
            // Balance is shown with the "Q " prefix, e.g. "150.75" becomes "Q 150.75".
            holder.TVSaldo.setText("Q "+results.getJSONObject(position).getString("clisaldo"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return vi;
    }

    public static class ViewHolder{
        public TextView TVNit;
        public TextView TVNombre;
        public TextView TVEmail;
        public TextView TVTelefono;
        public TextView TVDireccion;
        public TextView TVRUTA;
        public TextView TVCodigo;
        public TextView TVSaldo;
    }
}
