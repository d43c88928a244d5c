/*
 * Shows a list of WhiteListDC entries, each row holding the item's name and phone. getView
 * inflates a row only when no recycled view is passed in, keeps its text views in a ViewHolder
 * stored as the view's tag, and on reuse takes that holder back to rewrite both texts. Any
 * exception while building or filling a row is logged and the view is returned as it stands.
 */
package com.oblera.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblera.model.WhiteListDC;
import com.oblera.utils.Fonts;
import com.priroro.oblera.R;

import java.util.List;

 public class AllowedContactsAdapter extends ArrayAdapter<WhiteListDC> {
		 private LayoutInflater inflater;
		 private Context _context;
		    List<WhiteListDC> data;
		 
		    /**
		     * The layout resource passed to the superclass is 0 because getView builds every row
		     * itself; data is the list given here, which the reuse branch reads by position.
		     */
		    public AllowedContactsAdapter(Context context, List<WhiteListDC> objects) {
		        super(context, 0, objects);		
		      
		        _context=context;		        
		        data = objects;
		    }
 
 @Override
 public View getView(int position, View convertView, ViewGroup parent) {
 	try{
     if (convertView == null) {
         // inflate the layout
         inflater = (LayoutInflater) _context
                 .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         convertView = inflater.inflate(R.layout.allowed_contacts_list_item, null);           
 
         // we'll set up the ViewHolder
          ViewHolder holder = new ViewHolder(convertView);

         TextView name = holder.getName();
         if (name != null && getItem(position)!=null) {
             holder.name.setText(getItem(position).getName());
             // The font is applied only to newly inflated rows; a recycled row keeps the typeface
             // already set on its text views.
             Fonts.setArialRegular(_context,holder.name);

         }
         
         TextView nmb = holder.getNumber();
         if (nmb != null && getItem(position)!=null) {
             holder.nmb.setText(getItem(position).getPhone());
             Fonts.setArialRegular(_context,holder.nmb);
         }

         convertView.setTag(holder);
     } else {   
             ViewHolder holder = (ViewHolder)convertView.getTag();
             WhiteListDC objectItem = data.get(position);
             // A null item skips both updates, so the row keeps showing the previous item's name
             // and phone.
             if (objectItem != null) {
                 holder.name.setText(objectItem.getName());
                 holder.nmb.setText(objectItem.getPhone());
             }         
     }
 	}catch(Exception e){
 		Log.e("ADAPTER","ALLOWED CONTACTS ADAPTER ERROR");
 	}
     return convertView;
    
 }
 
     public class ViewHolder {
       
         TextView name,nmb;
         ImageView icon;
         View _mainView;
         
         public ViewHolder(View v){
             _mainView = v;

         }
         
         /**
          * Looks the view up once and keeps it; because getView calls both getters when a row is
          * built, the reuse branch can read holder.name and holder.nmb directly.
          */
         public TextView getName() {

             if (name==null) {
                 name = (TextView) _mainView.findViewById(R.id.name_txt);
             }
             return name;
         }
         
         public TextView getNumber() {

             if (nmb==null) {
                 nmb = (TextView) _mainView.findViewById(R.id.nmb_txt);
             }
             return nmb;
         }
         
         public ImageView getIcon() {
             if (icon==null) {
                 icon = (ImageView) _mainView.findViewById(R.id.icon);
             }
             return icon;
         }
         
         
     }
 	}
