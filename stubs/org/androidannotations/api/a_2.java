// Stand-in for the forked AndroidAnnotations executor interceptor interface (shrunk name a_2);
// BackgroundExecutor.a(a_2) installs it, the app's ThreadPool implements it.
package org.androidannotations.api;

public interface a_2 {
    void checkExecutor(String... executors);

    boolean intercept(BackgroundExecutor.a_2 task);

    boolean isReusableExecutor(String executor);
}
