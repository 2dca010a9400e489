// Stand-in for the forked AndroidAnnotations executor interceptor interface;
// BackgroundExecutor.setInterceptor installs it, the app's ThreadPool implements it.
package org.androidannotations.api;

public interface ExecutorInterceptor {
    void checkExecutor(String... executors);

    boolean intercept(BackgroundExecutor.Task task);

    boolean isReusableExecutor(String executor);
}
