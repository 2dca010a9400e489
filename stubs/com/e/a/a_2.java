// Stand-in for an unnamed shrunk library singleton (com.e.a.a_2) that App keeps as its async executor;
// the app only reads the instance.
package com.e.a;

public final class a_2 {
    public static final a_2 cZu = new a_2();

    private a_2() {
    }
}
