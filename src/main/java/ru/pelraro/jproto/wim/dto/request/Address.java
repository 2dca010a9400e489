package ru.pelraro.jproto.wim.dto.request;

/** A postal address of a profile. */
public class Address {
}
