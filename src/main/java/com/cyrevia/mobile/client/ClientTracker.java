package com.cyrevia.mobile.client;

/** Tracker of the client that App holds from construction. */
public class ClientTracker {
}
