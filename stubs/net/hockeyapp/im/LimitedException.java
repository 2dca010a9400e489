// Stand-in for the crash reporter's exception wrapper (net.hockeyapp.im.LimitedException) that marks a
// reported exception.
package net.hockeyapp.im;

public class LimitedException extends RuntimeException {
    public LimitedException(Throwable cause) {
        super(cause);
    }
}
