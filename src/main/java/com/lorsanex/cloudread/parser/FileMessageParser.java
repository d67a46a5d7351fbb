package com.lorsanex.cloudread.parser;

import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.vdisk.model.FileMessage;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cloud-disk reply {code, message, name, createTime} of folderCreate.do and fileMd5Operator.do.
 */
public class FileMessageParser extends AbstractParser<FileMessage> {

    @Override
    protected FileMessage parseInner(final String response) throws JSONException, IOException,
            BaseException, ParseException {
        final FileMessage fileMessage = new FileMessage();
        final JSONObject json = new JSONObject(response);
        fileMessage.setCode(getString(json, "code"));
        fileMessage.setMessage(getString(json, "message"));
        fileMessage.setName(getString(json, "name"));
        // Left null when absent, so the caller can fall back to its own time.
        if (json.has("createTime") && !json.isNull("createTime")) {
            fileMessage.setCreateTime(getString(json, "createTime"));
        }
        return fileMessage;
    }

}
