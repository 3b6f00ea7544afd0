/*
 * Shows a list of orders from a JSONArray, one pedido_item row each, with the client's company
 * name, date with time, and total. Rows reuse a cached ViewHolder, and JSON read failures appear
 * as a long Toast.
 */
package com.cylerex.cyvalix.megainfopos;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;

public class AdaptadorPedidos extends BaseAdapter {
    private Activity activity;
    private JSONArray results;
    /**
     * Static; each new adapter replaces the inflater used by all instances.
     */
    private static LayoutInflater inflater=null;

    public AdaptadorPedidos(Activity actividad,JSONArray dataItem) {
        activity = actividad;
        results = dataItem;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return results.length();
    }

    public Object getItem(int position) {
        // Returns the position, not the order object.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        ViewHolder holder;
        // Inflates and caches the three TextViews only for new rows; recycled rows reuse the
        // tagged holder.
        if(convertView==null){
            vi = inflater.inflate(R.layout.pedido_item, null);
            holder=new ViewHolder();
            holder.TVTotal=(TextView)vi.findViewById(R.id.TVTotal);
            holder.TVFecha=(TextView)vi.findViewById(R.id.TVFecha);
            holder.TVCLienteItem=(TextView)vi.findViewById(R.id.TVCLienteItem);
            vi.setTag( holder );
        }else{

            holder=(ViewHolder)vi.getTag();
        }

        try {

            // The client name sits in a nested "cliente" object, so an element without that object
            // throws here and no field of the row is updated.
            holder.TVCLienteItem.setText(results.getJSONObject(position).getJSONObject("cliente").getString("cliempresa"));
            // Date and time are joined with one space; JSON keys are case-sensitive, so the
            // element needs exactly "movFecha" and "movhora".
            holder.TVFecha.setText(results.getJSONObject(position).getString("movFecha")+" "+results.getJSONObject(position).getString("movhora"));
            // Total gets the "Q " prefix.
            holder.TVTotal.setText("Q "+results.getJSONObject(position).getString("movtotal"));

        } catch (JSONException e) {
            Toast.makeText(parent.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }

        return vi;
    }

    public static class ViewHolder{
        public TextView TVTotal;
        public TextView TVFecha;
        public TextView TVCLienteItem;
    }
}
