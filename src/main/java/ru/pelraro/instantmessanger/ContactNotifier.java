package ru.pelraro.instantmessanger;

/** The client state that App holds as clientState. */
public class ContactNotifier {
}
