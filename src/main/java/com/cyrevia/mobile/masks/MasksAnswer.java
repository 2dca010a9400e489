/*
 * The server's masks list as Gson fills it: the field names match the JSON keys, and each path is
 * relative to base_url.
 */
package com.cyrevia.mobile.masks;

import java.util.List;

/**
 * The masks list as the server sends it (JSON): the engine model, the masks and the base URL their
 * paths are relative to.
 */
public class MasksAnswer {
    public String base_url;
    public ResourceModel model;
    public List<Mask> masks;
}
