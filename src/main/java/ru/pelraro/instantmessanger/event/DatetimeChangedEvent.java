package ru.pelraro.instantmessanger.event;

/** Posted when the offset between server and device time changed. */
public class DatetimeChangedEvent {
}
