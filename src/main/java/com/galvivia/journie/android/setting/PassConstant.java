/*
 * Reads and writes the app's lock settings in three private SharedPreferences files. One file
 * holds the protection flag and passcode; one holds the recovery question, its answer and a flag
 * saying they were set; one holds a reminder counter. Each save or clear commits synchronously and
 * returns commit's success flag. Each clear wipes its whole file rather than single keys. Getters
 * fall back to false, an empty string or 0 when nothing is stored.
 */
package com.galvivia.journie.android.setting;

import android.content.Context;
import android.content.SharedPreferences;

/** 
 *@description 密码常量
 */
public class PassConstant {
    /**
     * Name of the preferences file holding APP_IS_PROTECTED and APP_PASSCODE. The two other names
     * ending in _INFO below name the other two files.
     */
    public static final String SETTING_SECURITY_INFO = "moments_pwd_info";
    public static final String APP_IS_PROTECTED = "is_protect";
    public static final String APP_PASSCODE = "app_pwd";
    public static final String SETTING_SECURITY_PASS_ANSWER_INFO = "setting_security_pass_answer_info";
    public static final String SETTING_SECURITY_PASS_HAS_SETUP = "setting_security_pass_has_setup";
    public static final String SETTING_SECURITY_PASS_QUESTION = "setting_security_pass_question";
    public static final String SETTING_SECURITY_PASS_ANSWER = "setting_security_pass_answer";
    public static final String SETTING_SECURITY_PROTECT_QUESTION_REM_COUNT_INFO = "setting_security_protect_question_rem_count_info";
    public static final String SETTING_SECURITY_PROTECT_QUESTION_REM_COUNT = "setting_security_protect_question_rem_count";
    
    /**
     * 保存安全密码设置信息
     * @param context 上下文
     * @param isProtected app是否加密
     * @param appPassCode app加密密码
     * @return true|false
     */
    public static boolean saveSettingSecurityInfo(Context context, boolean isProtected, String appPassCode) {
        // Both keys go through one editor, so a single commit stores the flag and the passcode
        // together. The passcode string is written as passed in.
        SharedPreferences sp = context.getSharedPreferences(SETTING_SECURITY_INFO, Context.MODE_PRIVATE);
        return sp.edit().putBoolean(APP_IS_PROTECTED, isProtected)
            .putString(APP_PASSCODE, appPassCode)
            .commit();
    }
    
    /**
     * 清空安全密码设置信息
     * @param context 上下文
     * @return true|false
     */
    public static boolean clearSettingSecurityInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SETTING_SECURITY_INFO, Context.MODE_PRIVATE);
        // clear removes every key in this file, so afterwards isAppProtected reads false and
        // getAppPwd reads an empty string.
        return sp.edit().clear().commit();
    }
    
    
    /**
     * app是否被加密
     * @param context 上下文
     * @return true|false
     */
    public static boolean isAppProtected(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SETTING_SECURITY_INFO, Context.MODE_PRIVATE);
        return sp.getBoolean(APP_IS_PROTECTED, false);
    }

    /**
     * app加密密码
     * @param context 上下文
     * @return 加密密码串
     */
    public static String getAppPwd(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SETTING_SECURITY_INFO, Context.MODE_PRIVATE);
        return sp.getString(APP_PASSCODE, "");
    }
    
    /**
     * 保存app安全密码找回设置(安全问题和答案)
     * @param context 上下文
     * @param hasPassQuestion  app是否有安全问题答案
     * @param question 安全问题
     * @param answer 安全问题答案
     * @return true|false
     */
    public static boolean saveSettingSecurityPassAnswerInfo(Context context, boolean hasPassQuestion, String question, String answer) {
        SharedPreferences sp = context.getSharedPreferences(SETTING_SECURITY_PASS_ANSWER_INFO, Context.MODE_PRIVATE);
        // The has-setup flag is stored as given, with no check that it agrees with the question
        // and answer written beside it.
        return sp.edit().putBoolean(SETTING_SECURITY_PASS_HAS_SETUP, hasPassQuestion)
            .putString(SETTING_SECURITY_PASS_QUESTION, question)
            .putString(SETTING_SECURITY_PASS_ANSWER, answer)
            .commit();
    }
    
    /**
     * 清空app安全密码找回设置(安全问题和答案)
     * @param context 上下文
     * @return true|false
     */
    public static boolean clearSettingSecurityPassAnswerInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SETTING_SECURITY_PASS_ANSWER_INFO, Context.MODE_PRIVATE);
        return sp.edit().clear().commit();
    }
    
    /**
     * app是否设置了安全问题答案
     * @param context 上下文
     * @return true|false
     */
    public static boolean hasSetPassProtectQuestion(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SETTING_SECURITY_PASS_ANSWER_INFO, Context.MODE_PRIVATE);
        // Reads only the flag. It does not check that a question or answer is actually stored.
        return sp.getBoolean(SETTING_SECURITY_PASS_HAS_SETUP, false);
    }
    
    /**
     * 获取安全密码找回(安全问题)
     * @param context 上下文
     * @return app安全密码找回(安全问题)
     */
    public static String getProtectQuestion(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SETTING_SECURITY_PASS_ANSWER_INFO, Context.MODE_PRIVATE);
        return sp.getString(SETTING_SECURITY_PASS_QUESTION, "");
    }
    
    /**
     * 获取安全密码找回(安全问题答案)
     * @param context 上下文
     * @return app安全密码找回(安全问题答案)
     */
    public static String getProtectAnswer(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SETTING_SECURITY_PASS_ANSWER_INFO, Context.MODE_PRIVATE);
        return sp.getString(SETTING_SECURITY_PASS_ANSWER, "");
    }
    
    /**
     * 保存安全问题答案提醒次数
     * @param context 上下文
     * @return true|false
     */
    public static boolean saveSettingSecurityProtectQuestionRemCountInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SETTING_SECURITY_PROTECT_QUESTION_REM_COUNT_INFO, Context.MODE_PRIVATE);
        // Read, add one, write back: a missing counter starts at 0, so the first call stores 1.
        int count = sp.getInt(SETTING_SECURITY_PROTECT_QUESTION_REM_COUNT, 0);
        count += 1;
        return sp.edit().putInt(SETTING_SECURITY_PROTECT_QUESTION_REM_COUNT, count).commit();
    }
    
    /**
     * 是否需要显示安全问题答案提醒(key: SETTING_SECURITY_PROTECT_QUESTION_REM_COUNT_INFO & SETTING_SECURITY_PROTECT_QUESTION_REM_COUNT)
     * @param context 上下文
     * @return true|false
     */
    public static boolean isShowSettingSecurityProtectQuestionRem(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SETTING_SECURITY_PROTECT_QUESTION_REM_COUNT_INFO, Context.MODE_PRIVATE);
        int count = sp.getInt(SETTING_SECURITY_PROTECT_QUESTION_REM_COUNT, 0);
        // True only while the stored count is 0. With no stored count it reads 0 and returns true.
        // One call to saveSettingSecurityProtectQuestionRemCountInfo makes it 1 and false, and
        // later saves keep it false.
        return count < 1;
    }
    
    /**
     * 清空安全问题答案提醒次数
     * @param context 上下文
     * @return true|false
     */
    public static boolean clearSettingSecurityProtectQuestionRemInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SETTING_SECURITY_PROTECT_QUESTION_REM_COUNT_INFO, Context.MODE_PRIVATE);
        // Removing the counter makes it read 0 again, so isShowSettingSecurityProtectQuestionRem
        // returns true once more.
        return sp.edit().clear().commit();
    }
}
