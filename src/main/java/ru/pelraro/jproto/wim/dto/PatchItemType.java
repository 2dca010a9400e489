/*
 * Values are read by name, so a constant must match its wire text.
 */
package ru.pelraro.jproto.wim.dto;

/** A change to a message already in the history. */
public enum PatchItemType {
    delete,
    modify
}
