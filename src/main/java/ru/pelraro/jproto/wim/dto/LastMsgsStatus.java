package ru.pelraro.jproto.wim.dto;

/** How far one side of a dialog has read and received. */
public class LastMsgsStatus {
}
