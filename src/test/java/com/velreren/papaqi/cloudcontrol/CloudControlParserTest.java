package com.velreren.papaqi.cloudcontrol;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velreren.papaqi.http.entity.ResponseEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Cloud control (job 1.17): a section the server leaves out keeps its switches off, a switch left
 * out of a present section falls back to its default.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudControlParserTest {

    @Test
    public void missingSwitchesTakeTheirDefaults() throws Exception {
        String body = "{\"code\":\"A00000\",\"data\":{\"comment\":{\"fakeWriteEnable\":false}}}";
        ResponseEntity response = new CloudControlParser().parse(body.getBytes("UTF-8"), "UTF-8");
        CloudControlEntity entity = (CloudControlEntity) response.getData();

        assertTrue(response.isSuccess());
        // comment section present: the input box defaults on, the switch sent stays off
        assertTrue(entity.isCommentOpen());
        assertFalse(entity.isPublishWithoutAudit());
        // feed and video sections absent: their switches stay off
        assertFalse(entity.getEnabled());
        assertFalse(entity.isVideoDownloadEnabled());
    }

    @Test
    public void theFeedAuditStrategyReadsBackAsSent() throws Exception {
        String body = "{\"code\":\"A00000\",\"data\":{\"feed\":{\"auditStrategyEnable\":true,\"fakeWriteEnable\":false}}}";
        CloudControlEntity entity = (CloudControlEntity) new CloudControlParser().parse(body.getBytes("UTF-8"), "UTF-8").getData();

        assertTrue(entity.getFeedAuditStrategyEnable());
        assertFalse(entity.isFeedFakeWriteEnable());
    }
}
