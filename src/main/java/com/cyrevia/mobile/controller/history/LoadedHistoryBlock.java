/*
 * Bundles one loaded history block: the requested range, its messages and persons, the unread
 * count, neighbouring message ids, and a patch list with its version. Callers set the Builder's
 * public fields and call build, which copies them into package-private fields and sorts the
 * messages in ascending msgId order.
 */
package com.cyrevia.mobile.controller.history;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.pelraro.jproto.wim.dto.RobustoMessage;
import ru.pelraro.jproto.wim.dto.response.GetHistoryResponse;
import ru.pelraro.jproto.wim.dto.response.Person;

public class LoadedHistoryBlock {
    private static final Comparator<RobustoMessage> messageIdComparator = new Comparator<RobustoMessage>() {
        public int compare(RobustoMessage m1, RobustoMessage m2) {
            // Longs.compare avoids subtracting the ids, where narrowing the difference to int
            // could give the wrong sign.
            return com.google.common.primitives.Longs.compare(m1.msgId, m2.msgId);
        }
    };

    final HistoryBlock block;
    final List<RobustoMessage> messages;
    final List<Person> persons;

    final int unreadCount;
    final long newerMsgId;
    final long olderMsgId;
    final long firstMsgId;
    final long lastMsgId;
    final long prevMsgId;
    final long nextMsgId;
    /**
     * patch and patchVersion are not final, so code in this package can replace them after
     * construction.
     */
    List<GetHistoryResponse.PatchItem> patch;
    String patchVersion;

    private LoadedHistoryBlock(Builder builder) {
        this.block = builder.block;
        this.messages = builder.messages;
        this.newerMsgId = builder.newerMsgId;
        this.olderMsgId = builder.olderMsgId;
        this.firstMsgId = builder.firstMsgId;
        this.prevMsgId = builder.prevMsgId;
        this.nextMsgId = builder.nextMsgId;
        this.lastMsgId = builder.lastMsgId;
        this.unreadCount = builder.unreadCount;
        this.persons = builder.persons;
        this.patch = builder.patch;
        this.patchVersion = builder.patchVersion;

        // This sorts in place the same list object the builder holds, so the builder's list is
        // reordered as well. A null messages list makes this call throw a NullPointerException.
        Collections.sort(messages, messageIdComparator);
    }

    public static final class Builder {
        public HistoryBlock block;
        public List<RobustoMessage> messages;
        public List<GetHistoryResponse.PatchItem> patch;
        public String patchVersion;
        public List<Person> persons;
        public long prevMsgId;
        public long nextMsgId;
        public long newerMsgId;
        public long olderMsgId;
        public long firstMsgId;
        public long lastMsgId;
        public int unreadCount;

        public Builder() {
        }

        public final LoadedHistoryBlock build() {
            // Blocks built from one builder share its lists.
            return new LoadedHistoryBlock(this);
        }
    }
}
