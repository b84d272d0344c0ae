/*
 * Wheel adapter that shows one row per day of a single year, starting from a given Calendar, with
 * the row at index 0 labelled as today. Each row's date is the base calendar rolled forward by the
 * index within its year. CalendarUtil turns that date into a string, which is split on spaces into
 * week, month and day TextViews. The English or Chinese layout is chosen from the default locale.
 * Every getItem call also adds the string to dayList and maps it to its Calendar in calMap, and
 * callers read both through the getters.
 */
package com.galvivia.journie.android.wheeladapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvivia.journie.android.R;
import com.galvivia.journie.android.util.CalendarUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DayArrayAdapter extends AbstractWheelTextAlignAdapter {
    // Count of days to be shown
	private final int daysCount = 364;
	 private List<String> dayList = new ArrayList<String>();
	 /**
	  * Keyed by the display string, so a day that is drawn again overwrites its entry, while
	  * dayList gains a duplicate on each draw.
	  */
	 private Map<String,Calendar> calMap = new HashMap<String,Calendar>();
    // Calendar
    private Calendar calendar;
    /**
     * Computed once in the constructor from the base year; setCalendar does not recompute it.
     */
    boolean isLeapYear = false;
    
    Context mContext;
    public List<String> getDayList(){
    	return dayList;
    }
    public Map<String,Calendar> getCalMap(){
    	return calMap;
    }
    /**
     * Constructor
     */
    public DayArrayAdapter(Context context, Calendar calendar) {
        super(context, R.layout.time2_day, NO_RESOURCE);
        mContext = context;
        this.calendar = calendar;
        
        setItemTextResource(new int[]{R.id.tvWeekDay,R.id.time2_monthday,R.id.tvMonthDay});
        setUpItemsCount();
    }
    
    public void setCalendar(Calendar cal){
    	calendar = cal;
    }
    
    private void setUpItemsCount(){
    	int year  = calendar.get(Calendar.YEAR);
    	// Gregorian rule: 2024 is a leap year, 1900 is not, and 2000 is.
    	if((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0) ){
    		isLeapYear = true;
    	} else {
    		isLeapYear = false;
    	}
    	
    }

    @Override
    public int getItemsCount() {
        // 364 + 1 gives 365 rows in a common year, and 364 + 2 gives 366 rows in a leap year.
        return isLeapYear ?  daysCount + 2 : daysCount + 1;
    }
    
    @Override
    public View getItem(int index, View convertedView, ViewGroup parent) {
    	
      
    	Calendar dress = (Calendar)calendar.clone();
    	// roll keeps the year fixed and wraps around. From 30 December in a common year, index 3
    	// gives 2 January of the same year.
    	dress.roll(Calendar.DAY_OF_YEAR, index); 
    	View view = super.getItem(index, convertedView, parent);
    	TextView week = (TextView)view.findViewById(R.id.tvWeekDay);
    	// Colors are reset on every call because convertedView may be a recycled row whose colors
    	// were changed for the today row.
    	week.setTextColor(Color.BLACK);
    	TextView month =(TextView)view.findViewById(R.id.time2_monthday);
    	month.setTextColor(Color.GRAY);
    	TextView today =(TextView)view.findViewById(R.id.tvMonthDay);
    	today.setTextColor(Color.rgb(0x11, 0x11, 0x11));
    	SimpleDateFormat sdff = new SimpleDateFormat("MM月d日");
    	String day = sdff.format(dress.getTime());
    	boolean  isEnglish = true;
    	String ws = "";
    	// Any default language other than Chinese uses the English layout.
    	if(Locale.getDefault().getLanguage().equalsIgnoreCase("zh")){
    		isEnglish = false;
    	}else{
    		isEnglish = true;
    	}
    	 ws =CalendarUtil.getStrCalendar(dress,isEnglish);
    	dayList.add(ws);
    	calMap.put(ws, dress);
    	if (isEnglish) {
			if ( index != 0 ) {
					// The English string is expected to split into three space-separated parts;
					// fewer parts would throw ArrayIndexOutOfBoundsException.
					week.setText(ws.split(" ")[0]);
					month.setText(ws.split(" ")[1]);
					today.setText(ws.split(" ")[2]);
					week.setVisibility(View.VISIBLE);
					today.setVisibility(View.VISIBLE);
					month.setGravity(Gravity.RIGHT);
					month.setTextColor(Color.BLACK);
			   
			} else {

				week.setText("");
				month.setText("Today");
				today.setText("");
				week.setVisibility(View.GONE);
				today.setVisibility(View.GONE);
				month.setTextColor(Color.BLUE);
				month.setGravity(Gravity.CENTER_HORIZONTAL);
			}
		}else{
			
			if ( index != 0 ) {
				
					week.setText(ws.split(" ")[0]);
					month.setText(ws.split(" ")[1]);
					week.setVisibility(View.VISIBLE);
					// The Chinese string uses only two parts, so the third view is hidden.
					today.setVisibility(View.GONE);
					month.setGravity(Gravity.RIGHT);
					month.setTextColor(Color.BLACK);
				
			} else {

				week.setText("");
				month.setText("今天");
				today.setText("");
				week.setVisibility(View.GONE);
				today.setVisibility(View.GONE);
				month.setTextColor(Color.BLUE);
				month.setGravity(Gravity.CENTER_HORIZONTAL);
			}
		}
    	
    	return view;
    }
    
    @Override
    protected CharSequence getItemText(int index) {
        
    	// Returns an empty string because getItem sets the row text itself.
    	return "";
    }
}
