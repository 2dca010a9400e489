/*
 * hash joins its arguments with no separator, so "ab" and "c" must give the digest of "abc".
 */
package ru.pelraro.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Sha256UtilsTest {
    @Test
    public void hashesTheJoinedStrings() {
        String abc = "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad";
        assertEquals(abc, Sha256Utils.hash("abc"));
        assertEquals(abc, Sha256Utils.hash("ab", "c"));
    }
}
