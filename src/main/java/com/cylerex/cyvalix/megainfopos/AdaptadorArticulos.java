/*
 * Backs a list of articles with a JSONArray, one row per element, inflated from the articulo_item
 * layout. getView reuses a recycled row through the ViewHolder kept in its tag. It then fills
 * code, description, price and stock from the element at that position. A failed JSON read is
 * shown to the user as a long Toast and does not stop the row from being returned.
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

public class AdaptadorArticulos extends BaseAdapter {
    private Activity activity;
    private JSONArray results;
    /**
     * Static, so each new adapter replaces the inflater shared by every instance of this class;
     * the constructor sets it before any getView call can use it.
     */
    private static LayoutInflater inflater=null;

    public AdaptadorArticulos(Activity actividad,JSONArray dataItem) {
        activity = actividad;
        results = dataItem;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return results.length();
    }

    public Object getItem(int position) {
        // Returns the index itself, not the JSON element; getView reads row data straight from
        // results by position.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        ViewHolder holder;
        // A null convertView means there is no row to recycle, so the layout is inflated once and
        // its four TextViews are cached in the tag; recycled rows skip findViewById.
        if(convertView==null){
            vi = inflater.inflate(R.layout.articulo_item, null);
            holder=new ViewHolder();
            holder.TVCodigo=(TextView)vi.findViewById(R.id.TVArticuloCodigo);
            holder.TVNombre=(TextView)vi.findViewById(R.id.TVArticuloNombre);
            holder.TVPrecio=(TextView)vi.findViewById(R.id.TVArticuloPrecio);
            holder.TVExistencia=(TextView)vi.findViewById(R.id.TVArticuloExistencia);
            vi.setTag( holder );
        }else{

            holder=(ViewHolder)vi.getTag();
        }

        try {

            holder.TVCodigo.setText(results.getJSONObject(position).getString("artcodigo"));
            holder.TVNombre.setText(results.getJSONObject(position).getString("artdescripcion"));
            // Price text gets the "Q " prefix, so a stored value "25.00" displays as "Q 25.00".
            holder.TVPrecio.setText("Q "+results.getJSONObject(position).getString("precio"));
            holder.TVExistencia.setText(results.getJSONObject(position).getString("existencia"));

        } catch (JSONException e) {
            Toast.makeText(parent.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }

        return vi;
    }

    public static class ViewHolder{
        public TextView TVCodigo;
        public TextView TVNombre;
        public TextView TVPrecio;
        public TextView TVExistencia;
    }
}
