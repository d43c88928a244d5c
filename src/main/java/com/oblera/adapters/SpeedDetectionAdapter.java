/*
 * Shows a list of DeviceSchedule entries, each row listing the schedule's weekdays, its time
 * ranges formatted with the time_format string given at construction, and its detection speed.
 * getView inflates and fills a row when none is recycled, keeps the three text views in a
 * ViewHolder stored as the view's tag, and refills those views from the backing list when a row is
 * reused. The day and time conversions each run in their own try block, so a failure in one
 * affects only that text while the other fields are still set.
 */
package com.oblera.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.oblera.model.DaysOfWeek;
import com.oblera.model.DeviceSchedule;
import com.oblera.model.Ranges;
import com.oblera.model.TimeRange;
import com.oblera.utils.Fonts;
import com.oblera.utils.Time;
import com.priroro.oblera.R;

import java.util.ArrayList;
import java.util.List;

public class SpeedDetectionAdapter extends ArrayAdapter<DeviceSchedule> {
		 private LayoutInflater inflater;
		 private Context _context;
		 /**
		  * Passed unchanged to Time.getTimeOffset for every range in every row.
		  */
		 private String time_format;
		 List<DeviceSchedule> data;
		 
		    public SpeedDetectionAdapter(Context context, List<DeviceSchedule> objects, String time_format) {
		        super(context, 0, objects);		
		    
		        _context=context;
		        this.time_format = time_format;
		        data = objects;
		        	
		    }
 
 @Override
 public View getView(int position, View convertView, ViewGroup parent) {
     if (convertView == null) {
         // inflate the layout
         inflater = (LayoutInflater) _context
                 .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         convertView = inflater.inflate(R.layout.speed_detection_list_item, null);           
 
         // we'll set up the ViewHolder
         ViewHolder holder = new ViewHolder(convertView);
         
         TextView days = holder.getDays();
         if (days != null && getItem(position)!=null) {
        	 try{
	        	 DaysOfWeek days_of_week = getItem(position).getDays();
	        	 ArrayList<String> list_days = days_of_week.getDays();
	        	 // Each stored day is parsed as a zero-based index into this array, Monday first:
	        	 // the strings "0" and "2" give "Mon,Wed,". An index outside 0 to 6 or a
	        	 // non-numeric string throws, and the day text is not set.
	        	 String weekdays[] = new String[]{"Mon", "Tue", "Wed",
	        			 "Thu", "Fri", "Sat", "Sun"};
	        	 String days_string = "";
	        	 
	        	 for(int i=0; i<list_days.size(); i++){
	        		 days_string += weekdays[Integer.valueOf(list_days.get(i))]+",";
	        	 }
	        	 // Cuts the trailing comma, so "Mon,Wed," becomes "Mon,Wed". With no days,
	        	 // lastIndexOf returns -1, substring throws, and the view keeps the text from the
	        	 // inflated layout.
	        	 days_string = days_string.substring(0,days_string.lastIndexOf(","));
	        	 holder.days.setText(days_string);
	        	 Fonts.setArialRegular(_context,holder.days);
        	 } catch(Exception e){ }
         }
         
         TextView times = holder.getTimes();
         if (times != null && getItem(position)!=null) {
        	 try{
        		 Ranges ranges = getItem(position).getTimeRanges();
        		 ArrayList<TimeRange> list_ranges  = ranges.getRanges();
        		 
        		 String times_string = "";
        		 
        		 for(int i=0; i<list_ranges.size(); i++){
        			TimeRange range = list_ranges.get(i);
        			// Ranges for which getTimeOffset returns null are skipped instead of becoming
        			// blank lines.
        			String time_offset = Time.getTimeOffset(range,time_format);
        			if(time_offset != null){
        				times_string += time_offset + "\n";
        			}
        		 }
        		 
        		 // Each kept offset is followed by a newline, and only the final one is cut, so
        		 // two offsets end up on two lines. If no range produced text the string is empty,
        		 // this call throws, and the times view keeps its inflated text.
        		 times_string = times_string.substring(0,times_string.length()-1);
        		 holder.times.setText(times_string);
        		 Fonts.setArialRegular(_context,holder.times);
        	 }catch(Exception e){ }
        	
         }
         
         TextView speed_limit_value = holder.getSpeedLimitValue();
         if (speed_limit_value != null && getItem(position)!=null) {
             holder.speed_limit_value.setText(String.valueOf(getItem(position).getDetectionSpeed()));
             Fonts.setArialRegular(_context,holder.speed_limit_value);
         }
         
         // Stored as the tag so the reuse branch can cast it back and use days, times and
         // speed_limit_value directly, since the getters above have already looked them up.
         convertView.setTag(holder);
     } else {           
         ViewHolder holder = (ViewHolder)convertView.getTag();
         // In a recycled row, a day or range failure leaves that field empty, while the speed is
         // always rewritten.
         DeviceSchedule objectItem = data.get(position);
         // A null item skips all three updates, so the row keeps the previous item's texts.
         if (objectItem != null) {
        	 holder.days.setText("");
        	 try{
	        	 ArrayList<String> list_days = objectItem.getDays().getDays();
	        	 String weekdays[] = new String[]{"Mon", "Tue", "Wed",
	        			 "Thu", "Fri", "Sat", "Sun"};
	        	 String days_string = "";
	        	 
	        	 for(int i=0; i<list_days.size(); i++){
	        		 days_string += weekdays[Integer.valueOf(list_days.get(i))]+",";
	        	 }
	        	 days_string = days_string.substring(0,days_string.lastIndexOf(","));
	        	 holder.days.setText(days_string);
        	 }catch(Exception e){ }
	        	 
        	 holder.times.setText("");
        	 try{
        		 ArrayList<TimeRange> list_ranges  = objectItem.getTimeRanges().getRanges();
        		 String times_string = "";
        		 for(int i=0; i<list_ranges.size(); i++){
        			TimeRange range = list_ranges.get(i);
        			String time_offset = Time.getTimeOffset(range,time_format);
        			if(time_offset != null){
        				times_string += time_offset + "\n";
        			}
        		 }
        		 times_string = times_string.substring(0,times_string.length()-1);
        		 holder.times.setText(times_string);
        	 }catch(Exception e){ 
        		 //None Values
        	 }
        	      		        	
        	 
            // Fonts are not set again here; the reused text views keep the typeface they got when
            // the row was inflated.
            holder.speed_limit_value.setText(String.valueOf(objectItem.getDetectionSpeed()));
                     }         
     }
 
     return convertView;
    
 }
 
     public class ViewHolder {
 
         TextView days,times,speed_limit_value;
    
         
         View _mainView;
         
         public ViewHolder(View v){
             _mainView = v;

         }
         
         public TextView getDays() {

             if (days==null) {
                 days = (TextView) _mainView.findViewById(R.id.days_txt);
             }
             return days;
         }
         
         public TextView getTimes() {

             if (times==null) {
                 times = (TextView) _mainView.findViewById(R.id.times_txt);
             }
             return times;
         }
         
         public TextView getSpeedLimitValue() {

             if (speed_limit_value==null) {
            	 speed_limit_value = (TextView) _mainView.findViewById(R.id.speed_limit_value);
             }
             return speed_limit_value;
         }
   
     }
 }
