/*
 * Wheel adapter that shows about 100000 consecutive days as rows, starting from a given Calendar.
 * Each row's date is the base calendar plus the index in days, carried across year ends.
 * CalendarUtil turns that date into a string, which is split on spaces into week, month and day
 * TextViews. The row whose date equals the current date is shown as "Today" or "今天" in place of
 * the split string. Each getItem call also records the string in dayList and maps it to its
 * Calendar in calMap, which callers read through the getters.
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

public class DayArrayForMAXAdapter extends AbstractWheelTextAlignAdapter {
    // Count of days to be shown
	private final int daysCount = 100000;
	 private List<String> dayList = new ArrayList<String>();
	 /**
	  * Keyed by the display string, so drawing a day again replaces its entry, while dayList gets
	  * a duplicate each time.
	  */
	 private Map<String,Calendar> calMap = new HashMap<String,Calendar>();
    // Calendar
    private Calendar calendar;
    /**
     * Set once in the constructor from the base year. It only adds one row to the count, giving
     * 100001 or 100002 rows.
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
    public DayArrayForMAXAdapter(Context context, Calendar calendar) {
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
    	if((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0) ){
    		isLeapYear = true;
    	} else {
    		isLeapYear = false;
    	}
    	
    }

    @Override
    public int getItemsCount() {
        return isLeapYear ?  daysCount + 2 : daysCount + 1;
    }
    
    @Override
    public View getItem(int index, View convertedView, ViewGroup parent) {
    	
      
    	Calendar dress = (Calendar)calendar.clone();
    	// add carries over into later years. From 30 December, index 3 gives 2 January of the next
    	// year, so even far indexes map to valid dates.
    	dress.add(Calendar.DAY_OF_YEAR, index); 
    	View view = super.getItem(index, convertedView, parent);
    	TextView week = (TextView)view.findViewById(R.id.tvWeekDay);
    	// Colors are reset on every call because a recycled row may still carry the today colors.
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
			// Calendar.MONTH counts from 0, so 1 is added before asking CalendarUtil whether this
			// date is today. The today label goes to whichever row matches the current date, not
			// to a fixed index.
			if ( !CalendarUtil.isCurrentDay(dress.get(Calendar.YEAR), dress.get(Calendar.MONTH)+1, dress.get(Calendar.DAY_OF_MONTH))  ) {
					// The English string is expected to have three space-separated parts; fewer
					// parts would throw ArrayIndexOutOfBoundsException.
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
			
			if ( !CalendarUtil.isCurrentDay(dress.get(Calendar.YEAR), dress.get(Calendar.MONTH)+1, dress.get(Calendar.DAY_OF_MONTH)) ) {
				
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
        
    	// Returns an empty string because getItem fills in the row text itself.
    	return "";
    }
}
