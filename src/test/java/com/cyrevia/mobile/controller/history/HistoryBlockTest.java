/*
 * Checks HistoryBlock's static helpers and that LoadedHistoryBlock.Builder orders its messages.
 * Everything is built directly, with no store or network.
 */
package com.cyrevia.mobile.controller.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.jproto.wim.dto.RobustoMessage;

public class HistoryBlockTest {

    @Test
    public void blockKeysAndLoadedPageOrder() {
        // A contact block starts from the latest message and one created with 5 does not; an empty
        // block counts as a single message.
        assertTrue(HistoryBlock.isFromLatest(HistoryBlock.ofContact(null)));
        assertFalse(HistoryBlock.isFromLatest(HistoryBlock.create(null, 5)));
        assertTrue(HistoryBlock.isSingleMessage(HistoryBlock.empty(null)));

        List<RobustoMessage> messages = new ArrayList<RobustoMessage>();
        // The ids are given out of order, as 3, 1, 2, so any sorting done by build is visible.
        for (long id : new long[]{3, 1, 2}) {
            RobustoMessage message = new RobustoMessage();
            message.msgId = id;
            messages.add(message);
        }
        LoadedHistoryBlock.Builder builder = new LoadedHistoryBlock.Builder();
        builder.messages = messages;
        LoadedHistoryBlock page = builder.build();
        List<Long> ids = new ArrayList<Long>();
        for (RobustoMessage message : page.messages) {
            ids.add(message.msgId);
        }
        // build returns the messages in ascending msgId order.
        assertEquals(Arrays.asList(1L, 2L, 3L), ids);
    }

    @Test
    public void fitsIntTakesTheWholeIntRange() {
        // Both ends of int hold, including negatives such as -1; one past Integer.MAX_VALUE and
        // Long.MIN_VALUE fall outside.
        assertTrue(HistoryBlock.fitsInt(Integer.MAX_VALUE));
        assertTrue(HistoryBlock.fitsInt(-1));
        assertFalse(HistoryBlock.fitsInt(Integer.MAX_VALUE + 1L));
        assertFalse(HistoryBlock.fitsInt(Long.MIN_VALUE));
    }
}
