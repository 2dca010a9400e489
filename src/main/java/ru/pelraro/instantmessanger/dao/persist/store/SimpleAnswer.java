/*
 * One public field; status is zero until it is set.
 */
package ru.pelraro.instantmessanger.dao.persist.store;

/** A store answer that carries only its status (200 on success). */
public class SimpleAnswer {
    public int status;
}
