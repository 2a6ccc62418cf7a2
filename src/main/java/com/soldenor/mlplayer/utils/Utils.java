/*
 * Static helpers for relative time display, password rule checks on an EditText, and removing a
 * global layout listener across API levels. The two time formatters pick their pattern with the
 * same year and day-of-year buckets and differ only in how yesterday is shown. The password check
 * returns a localized message for the first rule broken, or an empty string.
 */
package com.soldenor.mlplayer.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import com.soldenor.sxzh.R;

import java.util.Calendar;
import java.util.Date;

public class Utils {

    /**
     * Patterns for DateFormat.format, ordered from time only to full date and time.
     */
    public static final String YEAR_TO_DAY = "yyyy-MM-dd";
    public static final String HOUR_TO_MIN = "kk:mm";
    public static final String WEEK_TO_MIN = "EEEE kk:mm";
    public static final String MON_TO_MIN = "MM-dd kk:mm";
    public static final String YEAR_TO_MIN = "yyyy-MM-dd kk:mm";


    /**
     * 按与当前时间的远近格式化时间，昨天的时间加上“昨天”前缀
     */
    public static String showTimeCompareNow(Date date, Context cxt) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        int relativeDay;
        String showPrefix = "";
        String formPatn = HOUR_TO_MIN;

        // A date in another calendar year always gets the full pattern; for example, Dec 31 seen
        // on Jan 1 shows year, date and time, not yesterday.
        if (now.get(Calendar.YEAR) != c.get(Calendar.YEAR)) {
            formPatn = YEAR_TO_MIN;
        } else if ((relativeDay = now.get(Calendar.DAY_OF_YEAR) - c.get(Calendar.DAY_OF_YEAR)) > 7) {
            formPatn = MON_TO_MIN;
        } else if (relativeDay > 1) {
            formPatn = WEEK_TO_MIN;
        } else if (now.get(Calendar.DAY_OF_YEAR) != c.get(Calendar.DAY_OF_YEAR)) {
            showPrefix = cxt.getString(R.string.yesterday);
        }


        return showPrefix + DateFormat.format(formPatn, date).toString();
    }

    /**
     * 按与当前时间的远近格式化时间，昨天的时间只显示“昨天”
     */
    public static String timeShowCompareNowMain(Date date, Context cxt) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        int relativeDay;
        String formPatn = HOUR_TO_MIN;

        // Same buckets as showTimeCompareNow, but the yesterday case returns the label alone,
        // without a time.
        if (now.get(Calendar.YEAR) != c.get(Calendar.YEAR)) {
            formPatn = YEAR_TO_MIN;
        } else if ((relativeDay = now.get(Calendar.DAY_OF_YEAR) - c.get(Calendar.DAY_OF_YEAR)) > 7) {
            formPatn = MON_TO_MIN;
        } else if (relativeDay > 1) {
            formPatn = WEEK_TO_MIN;
        } else if (now.get(Calendar.DAY_OF_YEAR) != c.get(Calendar.DAY_OF_YEAR)) {
            return cxt.getString(R.string.yesterday);
        }


        return DateFormat.format(formPatn, date).toString();
    }

    /**
     * 判断密码是否合理
     *
     * @param context 上下文
     */
    public static String cheakPassWord(Context context, EditText newPwdEditText) {
        // Length is checked on the raw text before trimming, so spaces count; 7 characters returns
        // the length message.
        if (newPwdEditText.length() < 8 || newPwdEditText.length() > 12) {
            return context.getString(R.string.changepwd_tis_lenght);
        }
        // Length 8 to 12 already excludes empty text, so this catches input made only of
        // whitespace.
        if (newPwdEditText.getText() == null || newPwdEditText.getText().toString() == null
                || newPwdEditText.getText().toString().trim().equals("")) {
            return context.getString(R.string.changepwd_tis_empty);
        }
        String pwd = newPwdEditText.getText().toString().trim();
        boolean hasLetter = false;
        // At least one letter and one digit are required; Character.isLetter also accepts
        // non-ASCII letters.
        for (int i = 0; i < pwd.length(); i++) {
            if (Character.isLetter(pwd.charAt(i))) {
                hasLetter = true;
                break;
            }
        }
        boolean hasDigit = false;
        for (int i = 0; i < pwd.length(); i++) {
            if (Character.isDigit(pwd.charAt(i))) {
                hasDigit = true;
                break;
            }
        }
        if (!hasLetter || !hasDigit) {
            return context.getString(R.string.changepwd_tis_combine);
        }
        boolean hasBadChar = false;
        // Trimming can shorten the text; a trimmed password under 4 characters skips the sequence
        // check and is accepted.
        if (pwd.length() < 4) {
            return "";
        }
        // Each counter tracks the current run of adjacent pairs whose char codes differ by +1, -1
        // or 0, and it resets when the run breaks; 3 pairs means 4 characters in a row.
        int increaseCount = 0;
        int decreaseCount = 0;
        int equalCount = 0;
        for (int i = 0; i < pwd.length() - 1; i++) {
            int nowASCII = pwd.charAt(i);
            int nextASCII = pwd.charAt(i + 1);
            if (nextASCII - nowASCII == 1) {
                increaseCount++;
            } else {
                increaseCount = 0;
            }
            if (nowASCII - nextASCII == 1) {
                decreaseCount++;
            } else {
                decreaseCount = 0;
            }
            if (nowASCII == nextASCII) {
                equalCount++;
            } else {
                equalCount = 0;
            }
            // "1234" gives 3 increasing pairs and is rejected, while "ab123cd9" peaks at 2 and
            // passes.
            if (increaseCount >= 3 || equalCount >= 3 || decreaseCount >= 3) {
                hasBadChar = true;
                break;
            }
        }
        if (hasBadChar) {
            return context.getString(R.string.changepwd_tis_rule);
        }
        // An empty string means every check passed.
        return "";
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    public static void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
        // Before Jelly Bean only the deprecated removeGlobalOnLayoutListener exists; the
        // annotations silence the deprecation and new-API lint warnings.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }
}
