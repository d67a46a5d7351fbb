/*
 * Turns one JSON record of points history into a Point. The rule name, score and balance are
 * copied as strings. A millisecond timestamp becomes "MM-dd HH:mm" text in the default time zone,
 * and an empty or missing time leaves the time unset.
 */
package com.lorsanex.cloudread.module.me;

import android.text.TextUtils;

import com.lorsanex.cloudread.net.AbsJsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class PointParser extends AbsJsonParser<Point> {
    @Override
    public Point parser(JSONObject json) throws Exception {
        Point point = new Point();
        String time = json.optString("time");
        String ruleName = json.optString("ruleName");
        String ruleScore = json.optString("ruleScore");
        String scoreBalance = json.optString("scoreBalance");
        if (!TextUtils.isEmpty(time)) {
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
            // A time that is not a whole number throws NumberFormatException out of parser.
            long l = Long.parseLong(time);
            Date d = new Date(l);
            point.setTime(sdf.format(d));
        }
        point.setRuleName(ruleName);
        point.setRuleScore(ruleScore);
        point.setScoreBalance(scoreBalance);

        return point;
    }
}
