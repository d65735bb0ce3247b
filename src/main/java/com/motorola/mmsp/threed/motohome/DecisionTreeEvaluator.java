/*
 * Resolves a setting value written as IF(condition) THEN{name} ELSE{name}. It evaluates the
 * condition, looks up the chosen branch name through DeviceSetup.AppSettings, and resolves the
 * result again, so chains of such expressions unwind until a plain value appears. Conditions
 * combine tokens with & and | and parentheses; they are turned into postfix order, reduced on a
 * stack, and each token is judged by evaluate. Tokens read the data saver setting from a content
 * provider or device capabilities from DeviceSetup.ActiveServices, so each call queries the
 * providers afresh.
 */
package com.motorola.mmsp.threed.motohome;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.motorola.mmsp.threed.provider.DeviceSetup;

import java.util.ArrayList;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Evaluates the favorite string represented as a decision tree by running through all the
 * if then else nodes until a final value is reached. Returns null if no value is reached
 * and the input string itself if the value is not a valid expression
 */
class DecisionTreeEvaluator {

    private final Context mContext;
    /**
     * Matched against the whole input; the three groups are the condition and the two setting
     * names, trimmed of surrounding whitespace.
     */
    private static Pattern PATTERN =  
        //look for pattern: IF( expression ) THEN{ value1 } ELSE{ value2 }
        Pattern.compile("\\s*IF\\s*\\(\\s*(.*?)\\s*\\)\\s*THEN\\s*\\{\\s*(.*?)\\s*\\}\\s*ELSE\\s*\\{\\s*(.*?)\\s*\\}\\s*", 
                Pattern.CASE_INSENSITIVE);
    /**
     * The digit group may be empty, as in cap=, which then fails to parse.
     */
    private static Pattern CAPABILITY_PATTERN = Pattern.compile("\\s*cap\\s*=\\s*(\\d*)", Pattern.CASE_INSENSITIVE);
    private static final String TRUE = "true";
    private static final String FALSE = "false";
    private static final String DSM_SETTING_NAME = "data_saver_mode";
    private static final String BLURLITE = "blurlite";
  
    /* The following are needed to query for the DSM setting */
    private static final String MOTOROLA_SETTINGS_COL_ID = "_id";
    private static final String MOTOROLA_SETTINGS_COL_NAME = "name";
    private static final String MOTOROLA_SETTINGS_COL_VALUE = "value";
    /**
     * Selection clause that picks the row whose name column equals the data saver setting name.
     */
    private static final String WHERE_DSM_SETTING = MOTOROLA_SETTINGS_COL_NAME + " == '" + DSM_SETTING_NAME + "'";
    private static final Uri MOTOROLA_SETTINGS_CONTENT_URI =
                        Uri.parse("content://com.motorola.android.providers.settings/settings");
    
    public DecisionTreeEvaluator(Context context) {
        mContext = context;
    }
    
    /**
     * Returns input unchanged when it is not an IF expression, and null when input is empty or the
     * chosen branch name is empty. Otherwise it returns the resolved value of that branch; a
     * lookup that yields null or empty ends in null on the next call.
     */
    String getFavorite(String input) {
        if (!TextUtils.isEmpty(input)) {
            Matcher m = PATTERN.matcher(input);
            if (!m.matches()) {
                return input;   // invalid expression
            }
            String ifString = m.group(1);
            String thenString = m.group(2);
            String elseString = m.group(3);
            if (evaluateIfExpression(ifString)) {
                if (!TextUtils.isEmpty(thenString)) {
                    String value = DeviceSetup.AppSettings.getAppSettings(mContext.getContentResolver(), thenString);
                    return getFavorite(value);
                }
            } else {
                if (!TextUtils.isEmpty(elseString)) {
                    String value = DeviceSetup.AppSettings.getAppSettings(mContext.getContentResolver(), elseString);
                    return getFavorite(value);
                }
            }
        }
        
        return null;
    }

    private boolean evaluateIfExpression(String ifExpr) {
        if (TextUtils.isEmpty(ifExpr)) {
            return false;   // invalid expr
        }
        
        // Lower-casing lets TRUE, Cap=3 and BLURLITE match the lowercase tokens checked in
        // evaluate.
        ifExpr = ifExpr.toLowerCase();
        Stack<String> stack = new Stack<String>();
        StringBuffer sb = new StringBuffer();
        ArrayList<String> postFix = new ArrayList<String>();
        
        // parse expression and convert it to postfix
        for(int i = 0; i < ifExpr.length(); i++) {
            char c = ifExpr.charAt(i);
            // Operators are pushed without popping earlier ones, so & and | have equal precedence
            // and, within one parenthesis level, the later operator binds first. For example,
            // a&b|c becomes a b c | & , that is a & (b | c).
            switch (c) {
                case '(':
                    stack.push(String.valueOf(c));
                    break;
                // Flushes the pending token, then moves operators to the output down to the
                // matching open parenthesis, which is discarded.
                case ')': {
                    if (sb.length() != 0) {
                        String token = sb.toString();
                        postFix.add(token);
                        sb.setLength(0);
                    }
                    while (!stack.isEmpty()) {
                        String t = stack.pop();
                        if (t.equals("(")) {
                            break;
                        } else {
                            postFix.add(t);
                        }
                    }
                    break;
                }
                case '&':
                case '|':
                    if (sb.length() != 0) {
                        String token = sb.toString();
                        postFix.add(token);
                        sb.setLength(0);
                    }
                    stack.push(String.valueOf(c));
                    break;
                // Everything else, spaces included, accumulates in the current token; evaluate
                // trims it later.
                default:
                    sb.append(c);
                    break;
            }
        }
        
        if (sb.length() != 0) {
            String token = sb.toString();
            postFix.add(token);
        }
        
        // Remaining operators leave in last-pushed-first order.
        while (!stack.isEmpty()) {
            String t = stack.pop();
            postFix.add(t);
        }
        
        // evaluate expression
        Stack<String> evalStack = new Stack<String>();
        // Trace for (true|false)&cap=5: the postfix is true false | cap=5 & ; the | pushes true,
        // then & combines cap=5 with that true.
        for (String token: postFix) {
            if (token.equals("|")) {
                // Results are pushed back as the strings true or false so evaluate can read them
                // as ordinary tokens; both operands are always evaluated.
                boolean operand1 = evaluate(evalStack.pop());
                boolean operand2 = evaluate(evalStack.pop());
                if (operand1 | operand2) {
                    evalStack.push(TRUE);
                } else {
                    evalStack.push(FALSE);
                }
            } else if (token.equals("&")) {
                boolean operand1 = evaluate(evalStack.pop());
                boolean operand2 = evaluate(evalStack.pop());
                if (operand1 & operand2) {
                    evalStack.push(TRUE);
                } else {
                    evalStack.push(FALSE);
                }
            } else {
                evalStack.push(token);
            }
        }
        
        // Only the top of the stack decides the result; an expression with no tokens yields false.
        if (!evalStack.empty()) {
            String t = evalStack.pop();
            return evaluate(t);
        }
        
        return false;
    }

    /**
     * Any token that is not true, false, blurlite with data saver on or a matching cap=N is false.
     */
    private boolean evaluate(String tok) {
        tok = tok.trim();
        if (TextUtils.isEmpty(tok)) {
            return false;
        }
        if (tok.equals(TRUE)) {
            return true;
        }
        if (tok.equals(FALSE)) {
            return false;
        }
        // the BlurLite token is true while the data saver setting is on
        if (tok.equals(BLURLITE)) {
            return getDSMStatus(mContext);
        }
        
        // Any token other than the literals is tried as cap=N and checked against the device
        // capabilities; a parse failure or lookup exception gives false.
        Matcher m = CAPABILITY_PATTERN.matcher(tok);
        if (m.matches()) {
            try {
                int cap = Integer.parseInt(m.group(1));
                if (DeviceSetup.ActiveServices.hasCapability(mContext.getContentResolver(), cap)) {
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
        }
        
        return false;
    }

    //Get DSM setting status
    private static boolean getDSMStatus(Context context) {
        boolean isDSMEnabled = false;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(MOTOROLA_SETTINGS_CONTENT_URI, null,
            WHERE_DSM_SETTING, null, MOTOROLA_SETTINGS_COL_ID);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int valueIndex = cursor.getColumnIndexOrThrow(MOTOROLA_SETTINGS_COL_VALUE);
                int status = cursor.getInt(valueIndex);
                if (status == 1) {
                    isDSMEnabled = true;
                } else {
                    isDSMEnabled = false;
                }
            }
            cursor.close();
        }
        return isDSMEnabled;
    }

}
