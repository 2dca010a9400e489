// Stand-in for the native VoIP engine's creation error (ru.pelraro.voip2.VoipException2 of the engine's JNI facade).
package ru.pelraro.voip2;

public class VoipException2 extends Exception {
    public VoipException2(String message) {
        super(message);
    }

    /** Thrown by VoipBuilder2.Create on a CPU without the NEON instructions the engine needs. */
    public static class NoNeonInstructionSet extends VoipException2 {
        public NoNeonInstructionSet() {
            super("CPU has no NEON instruction set");
        }
    }
}
