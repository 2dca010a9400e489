package ru.pelraro.instantmessanger.event;

/** Posted when the system asks the app to give memory back. */
public class MemoryLowEvent {
}
