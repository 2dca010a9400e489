/*
 * Only the message id is read into this class.
 */
package ru.pelraro.jproto.wim.dto;

/** A message of a dialog's history. */
public class RobustoMessage {
    public long msgId;
}
