/*
 * Checks the multipart part that HttpUtil.imageContentToUpload writes for a file name in upper
 * case. The part must carry the quoted file name, an image/jpeg content type despite the
 * upper-case .JPG, the raw bytes, and then the closing boundary.
 */
package com.lorsanex.cloudread.util;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** The multipart part that an image upload writes. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

    @Test
    public void aCameraPhotoWithAnUpperCaseExtensionIsWrittenWithItsBytes() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HttpUtil.imageContentToUpload(out, new ByteArrayInputStream("PHOTO-BYTES".getBytes("UTF-8")), "IMG_0001.JPG");
        String part = out.toString("UTF-8");
        assertTrue(part, part.contains("filename=\"IMG_0001.JPG\"\r\nContent-Type: image/jpeg\r\n\r\nPHOTO-BYTES\r\n--7d4a6d158c9--"));
    }
}
