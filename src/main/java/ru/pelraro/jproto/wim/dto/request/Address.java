package ru.pelraro.jproto.wim.dto.request;

/** A postal address of a profile. */
public class Address {
    public String city;
    public String state;
    public String country;
}
