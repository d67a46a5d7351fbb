/*
 * Parses an update-check response into an UpdateMessage. The top-level fields are copied as
 * strings. The advertisement value is read as text, parsed again into its own object, and its
 * image URL parts, action URL and title are read from it.
 */
package com.lorsanex.cloudread.parser;

import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.model.UpdateMessage;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p><b>Description:</b><br>检查更新信息解析Parser
 */
public class UpdateMessageParser extends AbstractParser<UpdateMessage> {

    private static final boolean DEBUG = false;

    @Override
    public UpdateMessage parseInner(final String response) throws JSONException, IOException, BaseException,
        ParseException {
        final UpdateMessage updateMessage = new UpdateMessage();
        final JSONObject json = new JSONObject(response);

        updateMessage.setVerCode(getString(json, "verCode"));
        updateMessage.setVerName(getString(json, "verName"));
        updateMessage.setAppUrl(getString(json, "appUrl"));
        updateMessage.setDescription(getString(json, "description"));
        updateMessage.setChannelVersion(getString(json, "channelVersionRemindUpdate"));
        updateMessage.setForceUpdate(getString(json, "forceUpdate"));
        updateMessage.setLastForceUpdateVercode(getString(json, "lastForceUpdateVercode"));
        // A missing or unparseable advertisement value gives an empty object, so the four fields
        // read from it all become "".
        JSONObject advertisementJson = getAdvertisementJson(getString(json, "advertisement"));
        updateMessage.setImgUrlPrefix(getString(advertisementJson, "img_url_prefix"));
        updateMessage.setImgUrlSuffix(getString(advertisementJson, "img_url_suffix"));
        updateMessage.setActionUrl(getString(advertisementJson, "action_url"));
        updateMessage.setCjVersion (getString(json, "cjVersion"));
        // The value is stored as a single string, not split into a list as DownLoadParser does.
        updateMessage.setCjUrls (getString(json, "cjUrls"));
        updateMessage.setTitle (getString(advertisementJson, "title"));
        return updateMessage;
    }
    
    /**
     * Returns an empty object on failure, so callers' getString lookups give "" instead of
     * throwing.
     */
    private JSONObject getAdvertisementJson(String text){
    	JSONObject jsonObject = new JSONObject();
    	try {
			jsonObject = new JSONObject(text);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
    }

}
