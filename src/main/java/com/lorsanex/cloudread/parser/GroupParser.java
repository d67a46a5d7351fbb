/*
 * Parses a JSON array response. It passes the string form of each element to the sub-parser given
 * at construction and collects the results in order into a Group. A null or empty response gives
 * an empty group.
 */
package com.lorsanex.cloudread.parser;

import android.text.TextUtils;

import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.model.BaseType;
import com.lorsanex.cloudread.model.Group;

import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * <p><b>Description:</b><br>单个数据的解析,包括列表数据的解析 <br>
 *
 */
public class GroupParser extends AbstractParser<Group> {

    private static final Logger LOG = Logger.getLogger(GroupParser.class.getCanonicalName());

    private static final boolean DEBUG = false;

    /**
     * Any Parser of a BaseType subtype can be plugged in; each element is parsed on its own.
     */
    private final Parser<? extends BaseType> mSubParser;

    public GroupParser(final Parser<? extends BaseType> subParser) {
        this.mSubParser = subParser;
    }

    @Override
    public Group<BaseType> parseInner(final String response) throws ParseException, BaseException, JSONException {
        final Group<BaseType> group = new Group<BaseType>();
        // TextUtils.isEmpty treats null and "" alike, so neither reaches the JSONArray
        // constructor.
        if (!TextUtils.isEmpty(response)) {
            final JSONArray array = new JSONArray(response);

            for (int i = 0; i < array.length(); i++) {
                array.getString(i);
                // An exception from the sub-parser for any element aborts the whole array; no
                // partial group is returned.
                final BaseType item = this.mSubParser.parse(array.getString(i));
                group.add(item);
            }

            return group;
        }
        else {
            return group;
        }
    }

}
