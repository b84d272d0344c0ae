/*
 * Shows a list of password-protection questions read from a string array resource and returns the
 * tapped row's position to the activity that started this one for a result. onCreate sets the
 * layout, then findViews builds the title list, attaches the inner adapter and wires the
 * listeners. Tapping a row finishes with RESULT_OK and the position stored under
 * QUESTION_SELECT_POS. The back button and the hardware back key both finish with RESULT_CANCELED
 * and no data. The list keeps the array's order, so the returned position is also an index into
 * that same array.
 */
package com.galvivia.journie.android.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galvivia.journie.android.BaseActivity;
import com.galvivia.journie.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 选择密码保护问题的Activity
 * 
 */
public class SelectQuestionActivity extends BaseActivity {
    /** ListView 适配器 */
    QuestionListAdapter questionListAdapter;

    /** 选中的title的下标*/
    public static final String QUESTION_SELECT_POS = "question_select_pos";
    
    /** 页面控件 */
    Button btnBack;
    ListView lvQuestion;

    /**
     * 构造方法
     */
    public SelectQuestionActivity() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moments_setting_select_protect_question_page);

        // findViews has to run after setContentView, because findViewById searches only the layout
        // already set; called earlier, both lookups would return null and attaching the listeners
        // would throw.
        findViews();
    }

    /**
     * 
     * 初始化控件
     * 
     */
    private void findViews() {
        btnBack = (Button) findViewById(R.id.btnBack);
        lvQuestion = (ListView) findViewById(R.id.lvQuestion);

        // Rows appear in the order of the resource array, so row 0 shows the array's first
        // question.
        List<String> questionTitleList = getQuestionTitleList();

        // The adapter inflates this item layout for each row and writes the title into its tvTitle
        // view.
        questionListAdapter = new QuestionListAdapter(this, questionTitleList,
                R.layout.moments_setting_help_title_list_view_item);
        lvQuestion.setAdapter(questionListAdapter);

        addClickListeners();
    }

    /**
     * 初始化控件的点击事件
     */
    private void addClickListeners() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A cancel with no Intent lets the caller tell a dismissal apart from a choice.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        lvQuestion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// The result reuses the Intent that started this activity, so any extras the
            	// caller put in come back along with the position; a new Intent is made only when
            	// there is none.
            	Intent mIntent = getIntent();
            	if ( mIntent == null) {
            		mIntent = new Intent();
            	}
                // The position is the zero-based row index: tapping the third row returns 2.
                mIntent.putExtra(QUESTION_SELECT_POS, position);
                setResult(RESULT_OK, mIntent);
                finish();
            }
        });

    }

    /**
     * 
     * 所有问题的标题列表
     * 
     * @return
     */
    private List<String> getQuestionTitleList() {
        List<String> questionTitleList = new ArrayList<String>();
        // Building an ArrayList, rather than keeping the array, gives the adapter a list that
        // setHelpTitleList can clear and refill in place.
        String[] questionArr = getResources().getStringArray(R.array.setting_protect_pass_question_arr);
        for (String question : questionArr) {
            questionTitleList.add(question);
        }
        return questionTitleList;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = false;
        switch (event.getKeyCode()) {
        // Back is handled here and returns true, which consumes the key so the default back
        // handling does not also run; any other key goes to the superclass.
        case KeyEvent.KEYCODE_BACK:
            setResult(RESULT_CANCELED);
            finish();
            b = true;
            break;
        default:
            b = super.onKeyDown(keyCode, event);
            break;
        }

        return b;
    }

    /**
     * <p>
     * 列表适配器
     * 
     */
    class QuestionListAdapter extends BaseAdapter {
        /**
         * The list is held by reference, so the adapter and the activity that built the list share
         * one object.
         */
        List<String> questionTitleList;
        int layoutId;
        LayoutInflater inflater;
        Context context;

        /**
         * 构造方法
         * 
         * @param context
         * @param helpTitleList
         * @param layoutId
         */
        public QuestionListAdapter(Context context, List<String> helpTitleList, int layoutId) {
            super();
            this.context = context;
            this.questionTitleList = helpTitleList;
            this.layoutId = layoutId;
            // The inflater is created once from the context and reused by every getView call.
            inflater = LayoutInflater.from(context);
        }

        /**
         * 获得数据列表
         * 
         * @return
         */
        public List<String> getQuestionTitleList() {
            return questionTitleList;
        }

        /**
         * 设置数据列表
         * 
         * @param questionTitleList
         */
        public void setHelpTitleList(List<String> questionTitleList) {
            // With no list held yet, the argument is adopted by reference; otherwise its items are
            // copied into the held list, so anyone else holding that list sees the change. A null
            // argument leaves an existing list as it was.
            if (this.questionTitleList == null) {
                this.questionTitleList = questionTitleList;
            } else if (questionTitleList != null) {
                this.questionTitleList.clear();
                this.questionTitleList.addAll(questionTitleList);
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.widget.Adapter#getCount()
         */
        @Override
        public int getCount() {
            return questionTitleList.size();
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.widget.Adapter#getItem(int)
         */
        @Override
        public Object getItem(int position) {
            return questionTitleList.get(position);
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.widget.Adapter#getItemId(int)
         */
        @Override
        public long getItemId(int position) {
            // The row id equals the position, so the id passed to onItemClick matches the
            // position.
            return position;
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.widget.Adapter#getView(int, android.view.View,
         * android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is a row the ListView offers for reuse; inflating only when none is
            // offered keeps roughly one view per visible row. Inflating with a null parent means
            // the item root's layout params are not resolved against the list.
            if (convertView == null) {
                convertView = inflater.inflate(layoutId, null);
            }

            TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);

            // The title is set on every call because a reused row still shows the text of the
            // position it held before.
            String title = questionTitleList.get(position);
            tvTitle.setText(title);

            return convertView;
        }
    }
}
