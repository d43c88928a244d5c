/*
 * Shows a list of Entity objects using the same row layout as the allowed-contacts list, with the
 * entity's trimmed last name in the name view and its device id in the number view. getView
 * inflates a row and stores its cached views in a ViewHolder tag when nothing is recycled.
 * Otherwise it refills the cached views from the backing list by position.
 */
package com.oblera.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblera.model.Entity;
import com.oblera.model.EntityDevice;
import com.oblera.utils.Fonts;
import com.priroro.oblera.R;

import java.util.List;

 public class WeGoContactsAdapter extends ArrayAdapter<Entity> {
		 private LayoutInflater inflater;
		 private Context _context;
		    List<Entity> data;
		 
		    public WeGoContactsAdapter(Context context, List<Entity> objects) {
		        super(context, 0, objects);		
		      
		        _context=context;		        
		        data = objects;
		    }
 
 @Override
 public View getView(int position, View convertView, ViewGroup parent) {
     if (convertView == null) {
         // inflate the layout
         inflater = (LayoutInflater) _context
                 .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         // Reuses the allowed-contacts row layout, so the name_txt and nmb_txt ids must exist in
         // it.
         convertView = inflater.inflate(R.layout.allowed_contacts_list_item, null);           
 
         // we'll set up the ViewHolder
          ViewHolder holder = new ViewHolder(convertView);

         TextView name = holder.getName();
         if (name != null && getItem(position)!=null) {
        	 // Only the last name is shown, with surrounding whitespace trimmed.
        	 String displayName = getItem(position).getLastName();
             holder.name.setText(displayName.trim());
             Fonts.setArialRegular(_context,holder.name);
         }
         
         TextView nmb = holder.getNumber();
         if (nmb != null && getItem(position)!=null) {
        	 EntityDevice device = getItem(position).getDevice();
        	 // Without a device the number view keeps whatever text the inflated layout has,
        	 // though the font below is still applied.
        	 if(device!=null){
        		 holder.nmb.setText(device.getId());
        	 }
             Fonts.setArialRegular(_context,holder.nmb);
         }

         convertView.setTag(holder);
     } else {   
             ViewHolder holder = (ViewHolder)convertView.getTag();
             // A recycled row reads the backing list directly and skips only a null item, so its
             // earlier text remains; a row without a device gets an empty number.
             Entity objectItem = data.get(position);
             if (objectItem != null) {
            	 String displayName = objectItem.getLastName();
                 holder.name.setText(displayName.trim());
                 holder.nmb.setText("");
                 EntityDevice device = objectItem.getDevice();
            	 if(device!=null){
            		 holder.nmb.setText(device.getId());
            	 }
             }         
     }
 
     return convertView;
    
 }
 
     /**
      * Follows the same lazy lookup as the allowed-contacts holder: each getter searches the row
      * once and keeps the result, and the reuse branch relies on name and nmb having been fetched
      * when the row was built.
      */
     public class ViewHolder {
       
         TextView name,nmb;
         ImageView icon;
         View _mainView;
         
         public ViewHolder(View v){
             _mainView = v;

         }
         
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
