package ru.pelraro.instantmessanger.dao.persist.task;

/**
 * State saved whole by SaveTask and read back by LoadTask, one row per class.
 */
public interface PersistentObject {
}
