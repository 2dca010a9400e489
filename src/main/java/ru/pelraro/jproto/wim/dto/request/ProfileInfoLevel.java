package ru.pelraro.jproto.wim.dto.request;

/**
 * Levels of profile detail, from min to full; SearchBuddyRequest always asks for min.
 */
public enum ProfileInfoLevel {
    min,
    mid,
    full
}
