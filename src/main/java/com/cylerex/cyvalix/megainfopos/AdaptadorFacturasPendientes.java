/*
 * Shows pending invoices from a JSONArray, one factura_item row each, with total, date, balance
 * and document number. Rows reuse a ViewHolder kept in the view tag. Labels and the "Q " money
 * prefix are added here, and a JSON read failure is reported as a long Toast.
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

public class AdaptadorFacturasPendientes extends BaseAdapter {
    private Activity activity;
    private JSONArray results;
    /**
     * Static and replaced by every constructor call, so all instances share the latest activity's
     * inflater.
     */
    private static LayoutInflater inflater=null;

    public AdaptadorFacturasPendientes(Activity actividad,JSONArray dataItem) {
        activity = actividad;
        results = dataItem;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return results.length();
    }

    public Object getItem(int position) {
        // Returns the position rather than the invoice; data is read from results by index.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        ViewHolder holder;
        // First use of a row inflates factura_item and caches its four TextViews; recycled rows
        // reuse the cached holder.
        if(convertView==null){
            vi = inflater.inflate(R.layout.factura_item, null);
            holder=new ViewHolder();
            holder.TVTotalItem=(TextView)vi.findViewById(R.id.TVTotalItem);
            holder.TVFecha=(TextView)vi.findViewById(R.id.TVFecha);
            holder.TVSaldoItem=(TextView)vi.findViewById(R.id.TVSaldoItem);
            holder.TVNumeroFactura=(TextView)vi.findViewById(R.id.TVNumeroFactura);
            vi.setTag( holder );
        }else{

            holder=(ViewHolder)vi.getTag();
        }

        try {

            // Money fields get "Q ", date and number get text labels, e.g. movdocumento "1234"
            // shows as "Factura: 1234".
            holder.TVTotalItem.setText("Q "+results.getJSONObject(position).getString("movtotal"));
            holder.TVFecha.setText("Fecha: "+results.getJSONObject(position).getString("movfecha"));
            holder.TVSaldoItem.setText("Q "+results.getJSONObject(position).getString("saldo"));
            holder.TVNumeroFactura.setText("Factura: "+results.getJSONObject(position).getString("movdocumento"));

        } catch (JSONException e) {
            Toast.makeText(parent.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }

        return vi;
    }

    public static class ViewHolder{
        public TextView TVTotalItem;
        public TextView TVFecha;
        public TextView TVSaldoItem;
        public TextView TVNumeroFactura;
    }
}
