/*
 * Parameter values that StatEvent.param logs by constant name next to a StatParam key.
 */
package ru.pelraro.statistics;

/** Values of StatEvent parameters. */
public final class StatValue {
    private StatValue() {
    }

    public enum Pics {
        PicsTap
    }

    public enum Ptt {
        PttClick
    }
}
