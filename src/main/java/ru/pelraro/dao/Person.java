/*
 * Holds one PERSON row; uin is the text primary key and name may be null.
 */
package ru.pelraro.dao;

/**
 * A message sender's last known name (table PERSON), keyed by uin.
 */
public class Person {
    public String uin;
    public String name;

    public Person() {
    }

    public Person(String uin, String name) {
        this.uin = uin;
        this.name = name;
    }
}
