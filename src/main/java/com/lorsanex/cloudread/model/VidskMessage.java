/*
 * Serializable value object with four string fields: pSpace, usedPSpace, fCount and tCount. Each
 * has a getter and setter named with a capital first letter, such as getPSpace. All values are
 * strings, so callers parse them before doing arithmetic; unset fields stay null.
 */
package com.lorsanex.cloudread.model;

import java.io.Serializable;

public class VidskMessage implements BaseType,Serializable {
	private static final long serialVersionUID = 1L;
	private String pSpace;
    private String usedPSpace;
    private String fCount;
    private String tCount;

    public void setPSpace(String pSpace) {
        this.pSpace = pSpace;
    }

    public String getPSpace() {
        return pSpace;
    }

    public void setUsedPSpace(String usedPSpace) {
        this.usedPSpace = usedPSpace;
    }

    public String getUsedPSpace() {
        return usedPSpace;
    }

    public void setFCount(String fCount) {
        this.fCount = fCount;
    }

    public String getFCount() {
        return fCount;
    }

    public void setTCount(String tCount) {
        this.tCount = tCount;
    }

    public String getTCount() {
        return tCount;
    }
}
