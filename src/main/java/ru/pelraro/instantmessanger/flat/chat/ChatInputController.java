/*
 * Drives a chat's message input bar: it inflates the bar, wires the send, left and push-to-talk
 * buttons, and switches between the soft keyboard and the host's panels (panel, push-to-talk,
 * image search). Each switch follows the same steps: cancel pending keyboard tasks, set the window
 * to SOFT_INPUT_ADJUST_NOTHING, keep focus on the field, record the new panel in the host's input
 * mode, and post a task 150 ms later that restores resize mode. Text watchers report typing
 * status, send on Enter and refresh the buttons. Drafts are saved in onPause and restored in
 * onResume. setChatHost must be called before onCreateView, which dereferences chatHost.
 */
package ru.pelraro.instantmessanger.flat.chat;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.cyrevia.mobile.controller.draft.DraftStorage;
import com.cyrevia.mobile.controller.nis.ImageSearchController;
import com.cyrevia.mobile.controller.nis.ImageSearchControllerFactory;
import com.cyrevia.mobile.controller.nis.ImageSearchRequest;
import com.cyrevia.mobile.controller.nis.ImageSearchTask;
import com.cyrevia.mobile.ui.animation.ScaleCurve;

import java.util.ArrayList;

import ru.pelraro.instantmessanger.R;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.AppPreferences;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.statistics.StatCategory;
import ru.pelraro.statistics.StatEvent;
import ru.pelraro.statistics.StatParam;
import ru.pelraro.statistics.StatValue;
import ru.pelraro.data.access.DatabaseGuard;
import ru.pelraro.util.AppUtils;
import ru.pelraro.util.ContactActions;
import ru.pelraro.util.DebugUtils;
import ru.pelraro.util.EditTextUtils;
import ru.pelraro.util.ExternalContentUtils;
import ru.pelraro.util.SimpleTextWatcher;
import ru.pelraro.util.ThemeUtils;
import ru.pelraro.util.concurrency.ThreadPool;

/**
 * Subclasses must say whether push-to-talk is offered, and may override the send, touch and
 * text-update hooks.
 */
public abstract class ChatInputController {
    /**
     * Opens the panel in place of the keyboard. The host hears of the click before the blocked
     * check, so it is told even when sending is refused.
     */
    private final View.OnClickListener panelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (chatHost != null) {
                chatHost.getInputMode().onPanelButtonClicked();
            }
            if (isSendBlocked()) {
                return;
            }
            cancelKeyboardTasks();

            // With ADJUST_NOTHING the layout does not shrink or grow while the keyboard goes away
            // and the panel takes its place.
            chatHost.getChatActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING |
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
            AppUtils.requestFocusSafe(inputField);
            applyInputMode(true, ChatInputMode.InputAction.KEYBOARD);
            // Restores resize mode once the switch has settled. cancelKeyboardTasks removes any
            // earlier copy first, so only the latest switch restores the mode.
            DatabaseGuard.postDelayed(resetInputModeTask, 150L);
        }
    };
    /**
     * Shown while the keyboard panel is open on an empty field, and while image search is open on
     * typed text. It brings the keyboard back through showKeyboard.
     */
    private final View.OnClickListener keyboardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (chatHost != null) {
                chatHost.getInputMode().onPanelButtonClicked();
            }
            if (isSendBlocked()) {
                return;
            }
            showKeyboard();
        }
    };
    /**
     * Starts an image search for the typed text, then opens the image search panel, using the same
     * window-mode steps as the panel button.
     */
    private final View.OnClickListener imageSearchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isSendBlocked()) {
                return;
            }
            if (chatHost != null) {
                chatHost.getInputMode().onPanelButtonClicked();

                String query = getText().trim();
                ImageSearchController searchController = ImageSearchControllerFactory.getInstance(getView().getContext());
                try {
                    // A fresh builder is used, so startingPage and pageSize keep their defaults
                    // and only newSearch is set.
                    ImageSearchRequest.Builder builder = new ImageSearchRequest.Builder();
                    builder.newSearch = true;
                    String trimmedQuery = query.trim();
                    // A blank query throws and is caught below, where it is reported through
                    // onSearchError; the panel still opens afterwards.
                    if (trimmedQuery.isEmpty()) {
                        throw new IllegalArgumentException("query cannot be empty");
                    }
                    if (builder.startingPage < 0) {
                        throw new IllegalArgumentException("startingPage cannot be less than zero");
                    }
                    if (builder.startingPage > 0) {
                        if (builder.pageSize == null) {
                            throw new IllegalArgumentException("startingPage is senseless without pageSize");
                        }
                        // Caps the result offset at 400. For example, startingPage 3 with
                        // pageSize.amount 200 gives 600 and is rejected, and the message reports a
                        // limit of 400 / 200 = 2.
                        if (builder.startingPage * builder.pageSize.amount > 400) {
                            throw new IllegalArgumentException("startingPage is too large (>" + (400 / builder.pageSize.amount) + ")");
                        }
                    }
                    ImageSearchRequest request = new ImageSearchRequest(builder, trimmedQuery);
                    // Only one search runs at a time
                    if (searchController.searchFuture != null) {
                        searchController.searchFuture.cancel(true);
                        searchController.searchFuture = null;
                    }
                    // Listeners are told a search has started before the task is submitted.
                    searchController.listeners.notifier().onStart();
                    // The future is kept on the controller so that the next search can cancel this
                    // one.
                    searchController.searchFuture = ThreadPool.getInstance().getNetworkThreads()
                            .submit(new ImageSearchTask(searchController, request));
                } catch (IllegalArgumentException e) {
                    DebugUtils.logException(e);
                    searchController.onSearchError();
                }
            }
            // Once set, this flag stops the attention animation in updateLeftButton from ever
            // playing again.
            App.getPreferences().edit().putBoolean("native_image_search_clicked", true).apply();
            cancelKeyboardTasks();

            chatHost.getChatActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING |
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
            AppUtils.requestFocusSafe(inputField);
            applyInputMode(true, ChatInputMode.InputAction.IMAGE_SEARCH);
            DatabaseGuard.postDelayed(resetInputModeTask, 150L);
            new StatEvent(StatCategory.Pics_Action).param(StatParam.Pics.Type, StatValue.Pics.PicsTap).send();
        }
    };
    /**
     * Passes every edit of the field to EditTextUtils. It is attached in onCreateView and stays
     * attached across pause and resume.
     */
    private final TextWatcher textSyncWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            EditTextUtils.onTextChanged(inputField, s);
        }
    };
    private View rootView;
    protected ImageView leftButton;
    protected ImageView pttButton;
    protected ImageView sendButton;
    // Sends the message when Enter is typed, if the preference is on
    private final TextWatcher sendOnEnterWatcher = new TextWatcher() {
        // Holds the position of a single newline that was just typed, or -1 for none.
        // onTextChanged sets it and afterTextChanged uses it up.
        private int newlineIndex = -1;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            ChatHost chatHost = ChatInputController.this.chatHost;
            if (chatHost != null) {
                // Reset on every change, so a newline index from an earlier edit can never be
                // deleted later.
                newlineIndex = -1;
                // Typing status is on whenever the trimmed text is non-empty and off once the
                // field is blank.
                if (chatHost.isTypingStatusEnabled()) {
                    App.getAppState().setTyping(ChatInputController.this.chatHost.getProfile(), !TextUtils.isEmpty(s.toString().trim()));
                }
                // Only a change that inserts exactly one character counts. Pasting "a\nb" has
                // count 3, so it is left in the field and nothing is sent.
                if (count == 1 && s.charAt(start) == '\n') {
                    newlineIndex = start;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // With the preference off, the newline stays in the text and only the buttons are
            // refreshed.
            if (newlineIndex >= 0 && App.getPreferences().getBoolean("preference_send_message_by_enter", AppPreferences.sendByEnterDefault)) {
                // Removing the newline is itself an edit, so this watcher runs again for it; that
                // nested pass finds no newline and refreshes the buttons.
                s.delete(newlineIndex, newlineIndex + 1);
                newlineIndex = -1;
                // Enter in a blank field only removes the newline. Text such as "hi" followed by
                // Enter sends "hi".
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    sendMessage();
                }
            } else {
                onTextUpdated();
            }
        }
    };
    protected ChatHost chatHost;
    protected EditText inputField;
    /**
     * Launch extras that carry shared content or a prefilled message, read once in onCreateView.
     * The shared-content keys are removed after use.
     */
    Bundle initialExtras;
    /**
     * When true, the landscape IME flags are skipped and the keyboard may take the full screen.
     */
    boolean imeActionSuppressed = false;
    /**
     * True while the field is empty and cleared after any non-empty update. This limits the hint
     * animation to the change from empty to one character.
     */
    private boolean canAnimateHint = true;
    /**
     * Puts the window back into resize mode with the keyboard state hidden. It is posted after
     * panel switches and also run directly when the view is created and destroyed.
     */
    private final Runnable resetInputModeTask = new Runnable() {
        @Override
        public void run() {
            Activity activity = chatHost.getChatActivity();
            if (activity != null) {
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        }
    };
    /**
     * Runs after showKeyboard. Besides restoring resize mode, it resets the input mode, so the
     * host no longer counts any panel as open once the keyboard is up.
     */
    private final Runnable showKeyboardTask = new Runnable() {
        @Override
        public void run() {
            Activity activity = chatHost.getChatActivity();
            if (activity != null) {
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
            applyInputMode(false, ChatInputMode.InputAction.RESET);
        }
    };

    /**
     * For blank text (whitespace only counts as blank) it shows the tinted action icon, otherwise
     * the untinted send icon. Push-to-talk is visible only for blank text when the subclass offers
     * it.
     */
    private void updateSendButton() {
        boolean textEmpty = TextUtils.isEmpty(getText().trim());
        int emptySendColor = ThemeUtils.getThemeColor(sendButton.getContext(), R.attr.chatEmptySendIconColor, R.color.icq_icon_inactive);
        if (textEmpty) {
            sendButton.setImageResource(R.drawable.ic_chat_message_action_black);
            sendButton.setColorFilter(emptySendColor);
        } else {
            sendButton.setImageResource(R.drawable.ic_chat_message_action_send_black);
            sendButton.clearColorFilter();
        }

        pttButton.setVisibility(textEmpty && isPttAvailable() ? View.VISIBLE : View.GONE);
    }

    protected abstract boolean isPttAvailable();

    /**
     * Clears both delayed window tasks so an older scheduled restore cannot undo a mode that was
     * just chosen.
     */
    private void cancelKeyboardTasks() {
        DatabaseGuard.removeCallbacks(resetInputModeTask);
        DatabaseGuard.removeCallbacks(showKeyboardTask);
    }

    /**
     * Called after each edit that did not end in an Enter send, and can be overridden to add more
     * work.
     */
    protected void onTextUpdated() {
        updateSendButton();
        updateLeftButton();
    }

    protected void onInputTouched() {

    }

    /**
     * Adds a newline only between entries, so the result never starts with a blank line.
     */
    private static void appendNewlineIfNotEmpty(StringBuilder text) {
        if (text.length() > 0) {
            text.append('\n');
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.chat_message_controller, container, false);

        // Starts the window in resize mode before any panel is shown.
        resetInputModeTask.run();

        leftButton = rootView.findViewById(R.id.left_button);

        pttButton = rootView.findViewById(R.id.ptt_button);
        AppUtils.setVisible(pttButton, isPttAvailable());

        sendButton = rootView.findViewById(R.id.send_message);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });

        inputField = rootView.findViewById(R.id.edit_chat_field);
        inputField.addTextChangedListener(textSyncWatcher);
        // Runs the sync once by hand so text already in the field goes through the same handling
        // as later edits.
        textSyncWatcher.afterTextChanged(inputField.getText());

        inputField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On finger-up while any panel is open, the touch switches back to the keyboard.
                // Returning false lets the EditText still place the cursor.
                if (event.getAction() == MotionEvent.ACTION_UP && chatHost != null) {
                    if (chatHost.getInputMode().isKeyboardPanelOpen() || chatHost.getInputMode().isPttPanelOpen()
                            || chatHost.getInputMode().isImageSearchPanelOpen()) {
                        showKeyboard();
                    }
                    onInputTouched();
                }
                return false;
            }
        });

        int imeType;
        Resources resources = chatHost.getChatActivity().getResources();
        // Only in landscape on screens denser than DENSITY_LOW, and when not suppressed, does the
        // IME get told not to go fullscreen or show its extract view.
        if (AppUtils.isLandscape(resources) && resources.getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_LOW && !imeActionSuppressed) {
            imeType = EditorInfo.IME_ACTION_SEND | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        } else {
            imeType = EditorInfo.IME_ACTION_SEND;
        }
        inputField.setImeOptions(imeType);


        // Becomes true once shared content has been sent or saved as a draft, which skips the
        // plain prefilled message below.
        boolean textIsPotentiallyHandled = false;

        IMContact contact = chatHost.getContact();
        if (initialExtras != null) {
            // Shared content is applied only on a fresh launch, so reopening the chat from recent
            // apps does not send or save it again.
            if (!AppUtils.isLaunchedFromHistory(chatHost.getChatActivity().getIntent())) {
                StringBuilder textFromExternal = new StringBuilder();

                ArrayList<ExternalContentUtils.TextData> textData = initialExtras.getParcelableArrayList("external_text");
                if (textData != null) {
                    // Non-empty text items are joined with single spaces and empty ones are
                    // skipped: "a", "", "b" gives "a b".
                    for (ExternalContentUtils.TextData data : textData) {
                        String content = data.getContent();
                        if (!TextUtils.isEmpty(content)) {
                            if (textFromExternal.length() > 0) {
                                textFromExternal.append(" ");
                            }
                            textFromExternal.append(content);
                        }
                    }
                    initialExtras.remove("external_text");
                }

                ArrayList<ExternalContentUtils.MailData> mailData = initialExtras.getParcelableArrayList("external_mail");
                if (mailData != null) {
                    StringBuilder mailContent = new StringBuilder();

                    for (ExternalContentUtils.MailData data : mailData) {
                        // Depends only on the list size, so it has the same value for every item.
                        boolean oneMailOnly = mailData.size() == 1;

                        {
                            StringBuilder contactText = new StringBuilder();
                            ArrayList<String> emails = data.getContent().emails;
                            String emailsJoined = TextUtils.join(" ", emails);
                            String userName = data.getContent().name;
                            String phoneNumber = data.getContent().phone;

                            boolean isNumberEmpty = TextUtils.isEmpty(phoneNumber);
                            boolean isEmailEmpty = TextUtils.isEmpty(emailsJoined);
                            boolean isNameEmpty = TextUtils.isEmpty(userName);

                            // A single contact with only one filled field is shared without a label
                            if (oneMailOnly && !isEmailEmpty && isNameEmpty && isNumberEmpty) {
                                contactText = contactText.append(emailsJoined);
                            } else if (oneMailOnly && isEmailEmpty && !isNameEmpty && isNumberEmpty) {
                                contactText = contactText.append(userName);
                            } else if (oneMailOnly && isEmailEmpty && isNameEmpty && !isNumberEmpty) {
                                contactText = contactText.append(phoneNumber);
                            } else {
                                Context context = chatHost.getChatActivity();
                                if (!isEmailEmpty) {
                                    appendNewlineIfNotEmpty(contactText);
                                    contactText.append(context.getString(R.string.attached_contacts_label_mail, emailsJoined));
                                }
                                if (!isNameEmpty) {
                                    appendNewlineIfNotEmpty(contactText);
                                    contactText.append(context.getString(R.string.attached_contacts_label_name, userName));
                                }
                                if (!isNumberEmpty) {
                                    appendNewlineIfNotEmpty(contactText);
                                    contactText.append(context.getString(R.string.attached_contacts_label_cell_number, phoneNumber));
                                }
                            }

                            // Each contact's block is separated from the previous one by a
                            // newline, and contacts with no filled fields add nothing.
                            if (!TextUtils.isEmpty(contactText)) {
                                appendNewlineIfNotEmpty(mailContent);
                                mailContent.append(contactText);
                            }
                        }
                    }

                    // The contact text follows any shared plain text on a new line.
                    if (!TextUtils.isEmpty(mailContent)) {
                        appendNewlineIfNotEmpty(textFromExternal);
                        textFromExternal.append(mailContent);
                    }
                    initialExtras.remove("external_mail");
                }

                IMContact externalContact = chatHost.getContact();
                if (textFromExternal.length() > 0 && externalContact != null) {
                    textIsPotentiallyHandled = true;

                    // Plain shared text alone is sent right away. As soon as contact data is
                    // present, everything goes into the draft so the user can review it before
                    // sending.
                    if (textData != null && mailData == null) {
                        ContactActions.sendTextToContact(externalContact, textFromExternal.toString(), chatHost);
                    } else {
                        DraftStorage.saveDraft(externalContact, textFromExternal.toString());
                    }
                }
            }

            // Falls back to a prefilled message, saved as a draft. Unlike the shared-content keys,
            // this key is not removed from the extras.
            if (!textIsPotentiallyHandled) {
                String textToSend = initialExtras.getString("chat_message");
                if (contact != null && !TextUtils.isEmpty(textToSend)) {
                    DraftStorage.saveDraft(contact, textToSend);
                }
            }
        }
        updateSendButton();

        // With a hardware keyboard attached, setInputText(null) leaves the text as it is but
        // focuses the field and brings up input.
        if (contact != null && !contact.isReadOnly() && resources.getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
            setInputText(null);
        }

        return rootView;
    }

    public final void setChatHost(ChatHost chatHost) {
        this.chatHost = chatHost;
    }

    /**
     * Does nothing until a host is set, so the input mode is only recorded while attached to a
     * host.
     */
    protected final void applyInputMode(boolean isEditing, int inputAction) {
        if (chatHost != null) {
            chatHost.getInputMode().setPanelOpen(isEditing, inputAction);
        }
    }

    /**
     * Shows the keyboard icon only when push-to-talk is the single panel open; any other state
     * shows the push-to-talk icon, which opens that panel.
     */
    public void updatePttButton() {
        if (chatHost == null || chatHost.getInputMode() == null) {
            return;
        }

        int iconResId;
        View.OnClickListener listener;

        if (chatHost.getInputMode().isPttPanelOpen() && !chatHost.getInputMode().isKeyboardPanelOpen()
                && !chatHost.getInputMode().isImageSearchPanelOpen()) {
            iconResId = R.drawable.chat_message_action_keyboard_black;
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isSendBlocked()) {
                        return;
                    }

                    showKeyboard();
                }
            };
        } else {
            iconResId = R.drawable.ic_chat_message_action_ptt_black;
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isSendBlocked()) {
                        return;
                    }

                    new StatEvent(StatCategory.Ptt_Action).param(StatParam.Ptt.Type, StatValue.Ptt.PttClick).send();

                    cancelKeyboardTasks();

                    // Uses the same window-mode steps as the panel button, but records PTT as the
                    // open panel.
                    chatHost.getChatActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING |
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
                    AppUtils.requestFocusSafe(inputField);
                    applyInputMode(true, ChatInputMode.InputAction.PTT);
                    DatabaseGuard.postDelayed(resetInputModeTask, 150L);
                }
            };
        }
        pttButton.setImageResource(iconResId);
        pttButton.setOnClickListener(listener);
    }

    public void updateLeftButton() {
        if (chatHost == null || chatHost.getInputMode() == null) {
            return;
        }
        // For an empty field, the left button toggles only between keyboard and panel, and any
        // scale left by an interrupted hint animation is reset.
        if (TextUtils.isEmpty(getText().trim())) {
            canAnimateHint = true;
            int iconResId;
            View.OnClickListener leftButtonListener;
            leftButton.clearAnimation();
            leftButton.setScaleX(1.0f);
            leftButton.setScaleY(1.0f);
            // The keyboard icon shows only when the keyboard panel is the single one open.
            if (chatHost.getInputMode().isKeyboardPanelOpen() && !chatHost.getInputMode().isPttPanelOpen()
                    && !chatHost.getInputMode().isImageSearchPanelOpen()) {
                iconResId = R.drawable.chat_message_action_keyboard_black;
                leftButtonListener = keyboardClickListener;
            } else {
                iconResId = R.drawable.ic_chat_message_action_panel_black;
                leftButtonListener = panelClickListener;
            }
            leftButton.setOnClickListener(leftButtonListener);
            leftButton.setImageResource(iconResId);
        } else {
            View.OnClickListener listener;
            // With text typed, the keyboard icon is the default and is kept while image search is
            // open. The image search icon appears while the keyboard panel is open, and the panel
            // icon otherwise.
            int resId = R.drawable.chat_message_action_keyboard_black;
            if (chatHost.getInputMode().isImageSearchPanelOpen()) {
                listener = keyboardClickListener;
            } else if (chatHost.getInputMode().isKeyboardPanelOpen()) {
                listener = imageSearchClickListener;
                resId = R.drawable.ic_image_search_action_black;
                // Draws attention to image search once, until it has been used
                if (!App.getPreferences().getBoolean("native_image_search_clicked", false) && getText().trim().length() == 1 && canAnimateHint) {
                    final ScaleCurve scaleCurve = new ScaleCurve(300.0f, 0.0f, 1.0f);
                    // The animator's own value is unused; it only supplies timing. At fraction
                    // 0.5, the curve is read at 150 of its 300 range, and that value sets both
                    // scales.
                    ValueAnimator animator = ValueAnimator.ofInt(0);
                    animator.setDuration(300L);
                    animator.setInterpolator(new LinearInterpolator());

                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float scale = scaleCurve.valueAt(animation.getAnimatedFraction() * 300.0f);
                            leftButton.setScaleX(scale);
                            leftButton.setScaleY(scale);
                        }
                    });
                    animator.start();
                }
            } else {
                listener = panelClickListener;
                resId = R.drawable.ic_chat_message_action_panel_black;
            }
            leftButton.setOnClickListener(listener);
            leftButton.setImageResource(resId);
            // From here until the field is emptied again, further edits do not replay the hint.
            canAnimateHint = false;
        }
    }

    /**
     * Blocked when there is no contact or ContactActions.checkContactAllowed refuses. chatHost must be set.
     */
    protected boolean isSendBlocked() {
        IMContact contact = chatHost.getContact();
        return contact == null || !ContactActions.checkContactAllowed(contact, chatHost.getChatActivity());
    }

    public final EditText getInputField() {
        return inputField;
    }

    /**
     * Safe to call before the view exists. The send button is refreshed directly because the text
     * watchers may be detached while paused.
     */
    public final void clearInput() {
        if (inputField == null) {
            return;
        }
        inputField.setText("");
        updateSendButton();
    }

    /**
     * Sends only a key-down for delete, which the field handles like one press of backspace at the
     * cursor.
     */
    public final void sendBackspace() {
        KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
        inputField.dispatchKeyEvent(keyEvent);
    }

    protected void sendMessage() {
        if (isSendBlocked()) {
            return;
        }

        // For blank text, sending hides the panels and the keyboard between the host's before and
        // after hooks instead of sending.
        String text = getText();
        if (TextUtils.isEmpty(text.trim())) {
            chatHost.beforeEmptySend();

            chatHost.getInputMode().hidePanels();
            setKeyboardVisible(false);

            chatHost.afterEmptySend();
            return;
        }

        // The text is sent untrimmed, so the length statistic counts surrounding whitespace too.
        if (trySendText(text)) {
            chatHost.onMessageSent();
            final int length = text.length();
            new StatEvent(StatCategory.Chat_Messages).intParam(StatParam.ChatMessage.Length, length).send();

            IMContact contact = chatHost.getContact();
            if (contact != null && contact.isLiveChat()) {
                new StatEvent(StatCategory.Livechats_Chat_Message_send).send();
            }
        } else {
            // The typed text stays in the field when sending fails, because trySendText clears it
            // only on success.
            Toast.makeText(chatHost.getChatActivity(), R.string.toast_nomessagesinservice, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Acts only while image search is open. It clears both the field and the stored draft, then
     * resets the input mode.
     */
    public final void finishImageSearch() {
        if (chatHost.getInputMode().isImageSearchPanelOpen()) {
            chatHost.onMessageSent();
            inputField.setText("");
            DraftStorage.saveDraft(chatHost.getContact(), "");
            updateSendButton();
            applyInputMode(false, ChatInputMode.InputAction.RESET);
        }
    }

    protected boolean trySendText(String text) {
        IMContact contact = chatHost.getContact();
        // Clears the field only after a successful send; a null contact or a refused send leaves
        // the text in place.
        if (contact != null && ContactActions.sendTextToContact(contact, text, chatHost)) {
            clearInput();

            return true;
        }

        return false;
    }

    public void setInputText(String text) {
        // Read-only contacts get neither text nor keyboard. A null or empty text leaves the field
        // unchanged but still brings up input below.
        IMContact contact = chatHost.getContact();
        if (contact != null && contact.isReadOnly()) {
            return;
        }

        if (!TextUtils.isEmpty(text)) {
            try {
                inputField.setText(text);
                // Any ArrayIndexOutOfBoundsException raised here is logged with the text, and the
                // keyboard handling still goes ahead.
                inputField.setSelection(text.length());
            } catch (ArrayIndexOutOfBoundsException e) {
                DebugUtils.logException(new IllegalStateException("Can't set text:" + text, e));
            }
        }

        ChatInputMode chatInputMode = chatHost != null ? chatHost.getInputMode() : null;
        // While a panel is open, showKeyboard switches from it; otherwise focus and the soft input
        // are simply requested.
        if (chatInputMode != null && (chatInputMode.isKeyboardPanelOpen() || chatInputMode.isPttPanelOpen()
                || chatInputMode.isImageSearchPanelOpen())) {
            showKeyboard();
        } else {
            setKeyboardVisible(true);
        }
    }

    public final void showKeyboard() {
        cancelKeyboardTasks();

        // Holds the layout still while the keyboard is forced up. showKeyboardTask restores resize
        // mode and resets the panels 150 ms later.
        chatHost.getChatActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        AppUtils.forceShowKeyboard(inputField);
        DatabaseGuard.postDelayed(showKeyboardTask, 150L);
    }

    /**
     * Showing requests focus first, so the soft input attaches to this field.
     */
    public final void setKeyboardVisible(boolean visible) {
        if (visible) {
            AppUtils.requestFocusSafe(inputField);
            AppUtils.showSoftInput(inputField);
        } else {
            AppUtils.hideSoftInput(inputField);
        }
    }

    /**
     * Returns "" before the view is created, so callers such as updateSendButton need no null
     * check.
     */
    public final String getText() {
        if (inputField == null) {
            return "";
        }
        return inputField.getText().toString();
    }

    public final void onDestroy() {
        // Removes the pending tasks first, then restores resize mode right away, so no delayed
        // task runs after destruction.
        cancelKeyboardTasks();
        resetInputModeTask.run();

        setKeyboardVisible(false);
    }

    public void onPause() {
        if (inputField == null) {
            return;
        }

        IMContact contact = chatHost.getContact();
        if (contact != null) {
            // Saves the text as it is, including an empty string, so clearing the field also
            // clears the stored draft.
            DraftStorage.saveDraft(contact, getText());
        }

        // Detaching here means that setting the draft text in onResume cannot trigger typing
        // status or an Enter send.
        inputField.removeTextChangedListener(sendOnEnterWatcher);
    }

    public void onResume() {
        if (inputField == null) {
            return;
        }

        IMContact contact = chatHost.getContact();
        if (contact != null) {
            // The draft must not be null, since its length places the cursor at the end.
            String text = contact.getDraft();
            inputField.setText(text);
            inputField.setSelection(text.length());
        }

        // Attached only after the draft is restored. The buttons are then refreshed by hand,
        // because the restore bypassed this watcher.
        inputField.addTextChangedListener(sendOnEnterWatcher);
        updateSendButton();
        updateLeftButton();
    }

    public View getView() {
        return rootView;
    }

}
