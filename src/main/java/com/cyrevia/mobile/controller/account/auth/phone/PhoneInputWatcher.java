/*
 * Watches a phone field and checks each edit on a shared single background thread, then hands the
 * outcome back on the main thread through the abstract hooks. afterTextChanged normalizes the text
 * and calls validate. A number with a plus goes to lookup, which splits it into a calling code and
 * a national number; any other number goes through PhoneValidator with getCountryCode(). post
 * stamps every result with a generation number and drops it if newer input has come in since.
 */
package com.cyrevia.mobile.controller.account.auth.phone;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.cyrevia.mobile.controller.account.validation.PhoneValidator;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

import ru.pelraro.R;
import ru.pelraro.concurrent.util.Tasks;

/**
 * Validates the number typed into a phone field, off the UI thread, and reports the result through
 * the hooks on the UI thread. A number typed with a leading "+" is looked up instead: its country
 * calling code goes to onPhoneChanged and the field keeps the national number.
 */
public abstract class PhoneInputWatcher implements TextWatcher {
    /**
     * One shared thread runs the checks of all watchers one at a time, in the order they were
     * submitted; as a daemon thread it does not keep the process alive.
     */
    private static final ExecutorService validator = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "phone-validator");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * The handler is bound to the main looper, so every result is delivered on the UI thread,
     * whatever thread validate was called from.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    public final EditText editText;
    /**
     * deliver overwrites this with the region PhoneValidator found; a result with no country
     * leaves the previous value.
     */
    public String regionCode;
    public PhoneValidator.Result validationResult;
    public Future<?> pendingValidationTask;
    public Future<?> pendingLookupTask;
    /**
     * The count goes up on each validate call; post compares against it when it runs, so only the
     * latest input's result gets through.
     */
    private int generation;

    protected PhoneInputWatcher(EditText editText, String regionCode) {
        this.editText = editText;
        this.regionCode = regionCode;
    }

    protected abstract String getCountryCode();

    protected abstract void clearWarning();

    protected abstract boolean shouldShowFixedLineWarning();

    protected abstract boolean isFixedLineBlockEnabled();

    protected abstract PhoneValidator.Mode getPhoneAction();

    protected abstract void showWarning(String text, boolean valid, boolean warning);

    protected abstract void onValidationResult(boolean valid, boolean warning);

    /** Told the country calling code ("+7") found in a number typed in full. */
    protected abstract void onPhoneChanged(String countryCode);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each edit starts a new check, and that check replaces any still pending.
        validate(normalize(s));
    }

    /** The digits of the text, with its leading "+" kept. */
    public String normalize(Editable text) {
        // A null Editable becomes the empty string, so normalize never returns null and validate
        // never sees null from here.
        String raw = text == null ? "" : text.toString().trim();
        String digits = PhoneNumberUtil.normalizeDigitsOnly(raw);
        // Example: " +1 (555) 010 " gives "+1555010", while "8 900 12" gives "890012" because
        // there is no plus to keep.
        return raw.startsWith("+") ? "+" + digits : digits;
    }

    public void validate(final String phone) {
        // Cancelling makes it less likely that an outdated task runs at all; any task that still
        // finishes is dropped by the generation check in post.
        Tasks.cancel(pendingValidationTask);
        Tasks.cancel(pendingLookupTask);
        // The generation is captured here so each task knows which input it belongs to.
        final int current = ++generation;
        // A leading plus means the user typed the country calling code in the field, so the number
        // is parsed on its own instead of being checked against the chosen country.
        if (phone.startsWith("+")) {
            pendingLookupTask = validator.submit(new Runnable() {
                @Override
                public void run() {
                    lookup(current, phone);
                }
            });
            return;
        }
        // The country code is read on the calling thread before the task is submitted, so the
        // abstract hook is never called on the validator thread.
        final String countryCode = getCountryCode();
        pendingValidationTask = validator.submit(new Runnable() {
            @Override
            public void run() {
                // The check runs on the validator thread; only its result crosses back through
                // post.
                final PhoneValidator.Result result = PhoneValidator.validate(countryCode, phone);
                post(current, new Runnable() {
                    @Override
                    public void run() {
                        deliver(result);
                    }
                });
            }
        });
    }

    private void lookup(int current, String phone) {
        try {
            // Parsing with a null default region only works because this path always starts with a
            // plus.
            final Phonenumber.PhoneNumber number = PhoneNumberUtil.getInstance().parse(phone, null);
            post(current, new Runnable() {
                @Override
                public void run() {
                    // Example: "+15550100" parses to calling code 1, so "+1" goes to
                    // onPhoneChanged and the field is set to "5550100".
                    onPhoneChanged("+" + number.getCountryCode());
                    // setText fires afterTextChanged again; the national digits have no plus, so
                    // they go through the PhoneValidator branch with whatever getCountryCode()
                    // then returns.
                    editText.setText(String.valueOf(number.getNationalNumber()));
                }
            });
        } catch (NumberParseException e) {
            post(current, new Runnable() {
                @Override
                public void run() {
                    // An unparsable full number clears any warning and is reported as invalid
                    // without a warning.
                    clearWarning();
                    onValidationResult(false, false);
                }
            });
        }
    }

    /** Runs on the UI thread unless newer input has been validated meanwhile. */
    private void post(final int current, final Runnable delivery) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // A result whose generation is older than the current one is dropped without
                // calling any hook.
                if (current == generation) {
                    delivery.run();
                }
            }
        });
    }

    private void deliver(PhoneValidator.Result result) {
        // The raw result is kept in validationResult before it is interpreted, so callers can read
        // it even when it is blocked.
        validationResult = result;
        if (result.country != null) {
            regionCode = result.country.regionCode;
        }
        // A number is blocked only when three things hold: it is a fixed line, the mode is
        // REGISTRATION, and the subclass turns the block on. A fixed line in ADD_PHONE mode is
        // never blocked.
        boolean blocked = result.fixedLine && getPhoneAction() == PhoneValidator.Mode.REGISTRATION && isFixedLineBlockEnabled();
        // A blocked number counts as invalid even when the library accepts it.
        boolean valid = result.valid && !blocked;
        if (blocked) {
            showWarning(editText.getContext().getString(R.string.phone_fixed_line_blocked), valid, true);
        } else if (result.fixedLine && shouldShowFixedLineWarning()) {
            // Here the number was not blocked, so valid keeps the library's answer and the
            // fixed-line notice is only a warning.
            showWarning(editText.getContext().getString(R.string.phone_fixed_line_warning), valid, true);
        } else {
            clearWarning();
            // With no warning to show, the result goes to onValidationResult with warning false.
            onValidationResult(valid, false);
        }
    }
}
