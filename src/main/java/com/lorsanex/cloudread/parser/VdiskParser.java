/*
 * Maps the fCount, pSpace, tCount and usedPSpace fields of a response object into a VidskMessage
 * as strings, using the getString helper inherited from AbsJsonParser.
 */
package com.lorsanex.cloudread.parser;

import com.lorsanex.cloudread.model.VidskMessage;
import com.lorsanex.cloudread.net.AbsJsonParser;

import org.json.JSONObject;

public class VdiskParser extends AbsJsonParser<VidskMessage> {

    private static final boolean DEBUG = false;

    @Override
    public VidskMessage parser(final JSONObject json) throws Exception {

        final VidskMessage vdiskVo = new VidskMessage();
        vdiskVo.setFCount(getString(json, "fCount"));
        vdiskVo.setPSpace(getString(json, "pSpace"));
        vdiskVo.setTCount(getString(json, "tCount"));
        vdiskVo.setUsedPSpace(getString(json, "usedPSpace"));
        return vdiskVo;
    }
}
