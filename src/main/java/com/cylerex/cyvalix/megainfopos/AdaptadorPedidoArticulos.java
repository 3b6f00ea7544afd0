/*
 * Lists the lines of an order held as an ArrayList of JSONObjects, one articulo_pedido_item row
 * each. Each row shows description, quantity, code and unit price, plus a 1-based line number and
 * a line total of price times quantity rounded to two decimals. The row's delete button carries
 * the row position in its tag. Number parse failures are toasted, while missing keys only print a
 * stack trace.
 */
package com.cylerex.cyvalix.megainfopos;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AdaptadorPedidoArticulos extends BaseAdapter {
    private Activity activity;
    /**
     * The list passed in is stored by reference, not copied, so getCount reports its size at the
     * time of the call.
     */
    private ArrayList<JSONObject> results;
    /**
     * Static and overwritten by each constructor, shared across instances.
     */
    private static LayoutInflater inflater=null;

    public AdaptadorPedidoArticulos(Activity actividad,ArrayList<JSONObject> dataItem) {
        activity = actividad;
        results = dataItem;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return results.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        ViewHolder holder;
        if(convertView==null){
            // Inflated once per new row; the seven views, including the delete button, are cached
            // in the tag for recycling.
            vi = inflater.inflate(R.layout.articulo_pedido_item, null);
            holder=new ViewHolder();
            holder.TVNombreArticuloPedido=(TextView)vi.findViewById(R.id.TVNombreArticuloPedido);
            holder.TVCantidadArticuloPedido=(TextView)vi.findViewById(R.id.TVCantidadArticuloPedido);
            holder.TVCodigoArticuloPedido=(TextView)vi.findViewById(R.id.TVCodigoArticuloPedido);
            holder.TVPrecioArticuloPedido=(TextView)vi.findViewById(R.id.TVPrecioArticuloPedido);
            holder.TVTotalArticuloPedido=(TextView)vi.findViewById(R.id.TVTotalArticuloPedido);
            holder.BTNEliminar=(Button)vi.findViewById(R.id.BTNEliminar);
            holder.IDNumeroItem=(TextView)vi.findViewById(R.id.IDNumeroItem);
            vi.setTag( holder );
        }else{

            holder=(ViewHolder)vi.getTag();
        }

        try {
            holder.TVNombreArticuloPedido.setText(results.get(position).getString("artdescripcion"));
            holder.TVCantidadArticuloPedido.setText(results.get(position).getString("cantidad"));
            holder.TVCodigoArticuloPedido.setText(results.get(position).getString("artcodigo"));
            holder.TVPrecioArticuloPedido.setText(results.get(position).getString("artprecioventa"));

            // Position is 0-based, so the first line shows "1".
            holder.IDNumeroItem.setText(String.valueOf(position+1));
            // Stores the position as an Integer tag on the button, so code reading the tag can
            // tell which row the button belongs to.
            holder.BTNEliminar.setTag(position);

            // Inner catch takes any Exception, such as a NumberFormatException for a non-numeric
            // price or quantity. The total text then keeps its previous content while the other
            // fields are already updated.
            try {
                float precio,TotalFloat;
                precio = Float.valueOf(results.get(position).getString("artprecioventa"));
                Float Total = precio * Float.valueOf(results.get(position).getString("cantidad"));
                // Rounded to two decimals
                TotalFloat = (float) (Math.round(Total * 100.0) / 100.0);
                // String.valueOf drops trailing zeros, so 12.5 × 3 shows "37.5", not "37.50".
                holder.TVTotalArticuloPedido.setText(String.valueOf(TotalFloat));
            }catch (Exception e){
                Toast.makeText(parent.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }

        } catch (JSONException e) {
            // Reached when one of the four keys is missing; the line number, button tag and total
            // are then left as the recycled row had them.
            e.printStackTrace();
        }
        return vi;
    }

    public static class ViewHolder{
        public TextView TVNombreArticuloPedido;
        public TextView TVCantidadArticuloPedido;
        public TextView TVCodigoArticuloPedido;
        public TextView TVPrecioArticuloPedido;
        public TextView TVTotalArticuloPedido;
        public Button BTNEliminar;
        public TextView IDNumeroItem;
    }
}
