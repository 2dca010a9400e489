// Stand-in for an unnamed shrunk library (com.d.a.a_2) whose singleton App initialises with its context.
package com.d.a;

import android.content.Context;

public final class a_2 {
    private a_2() {
    }

    public static final class a_3 {
        public static final a_3 cZq = new a_3();

        public Context context;

        private a_3() {
        }

        public void init(Context context) {
            this.context = context.getApplicationContext();
        }
    }
}
