/*
 * Validates typed email addresses and passwords with quick structural checks before a regular
 * expression. StringUtils calls isEmail, and this class in turn uses StringUtils.isEmpty.
 */
package com.galvivia.journie.android.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextInputCheckUtil {

    public static boolean isEmail(String email) {
        boolean res = false;
        if(email == null || "".equalsIgnoreCase(email)){
            res = false;
        }else{
            // The part before the last @ must be non-empty and contain no "..".
            if(email.contains("@")) {
                try{
                    String str = email.substring(0, email.lastIndexOf("@"));
                    if(StringUtils.isEmpty(str)){
                        return false;
                    }
                    if(str.contains("..")){
                        return false;
                    }
                }catch (Exception e){
                    return false;
                }
            }
            if(hasFullChar(email)){
                String strPattern = "([\\w-+]+(?:\\.[\\w-+]+)*@(?:[\\w-]+\\.)+[a-zA-Z]{2,7})";
                Pattern p = Pattern.compile(strPattern);
                Matcher m = p.matcher(email);
                res = m.matches();
            }
        }
        return res;
    }


    public static boolean hasFullChar(String str) {
        return StringUtils.isEmpty(str) || str.getBytes().length == str.length();
    }

    public static boolean isEmptyForPass(String pass) {
        return  pass == null || "".equalsIgnoreCase(pass);
    }

    public static boolean hasSpaceForPass(String pass) {
        boolean res = false;
        if(!isEmptyForPass(pass)){
            // True for leading or trailing whitespace or an inner space, e.g. "ab " or "a b".
            res =  (pass.length() > pass.trim().length() || pass.split(" ").length > 1);
        }

        return res;
    }

    public static boolean isPass(String pass) {
        boolean res = false;
        // Accepts 6 to 16 ASCII letters or digits only.
        if(isEmptyForPass(pass) || pass.length() < 6 || pass.length() > 16){
            res = false;
        }else{
            String reg = ("^[a-zA-Z0-9]{6,16}$");
            Pattern p = Pattern.compile(reg);
            Matcher m = p.matcher(pass);
            res = m.matches();
        }
        return res;
    }
}
