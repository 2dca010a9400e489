/*
 * Builds a full-screen chat host around a ChatInputController. onCreate resolves the contact from
 * the intent and creates the controller through the createInput hook. It hands the controller
 * itself and the intent extras, then adds the controller's view at the bottom. The lifecycle
 * callbacks are forwarded to the controller. As ChatHost, the activity answers every activity call
 * with itself and every contact call with the one contact. The send hooks do nothing.
 */
package ru.pelraro.instantmessanger.flat.chat;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;

import ru.pelraro.components.AppComponents;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.icq.ICQProfile;

/**
 * The chat screen: the input bar for the contact named by the "contact_id" extra. Shared text in
 * the extras ("external_text", "external_mail", "chat_message") prefills or sends through it.
 */
public class ChatActivity extends Activity implements ChatHost {
    /**
     * Each activity instance owns its mode object, and getInputMode always returns that same one.
     */
    final ChatInputMode inputMode = new ChatInputMode();
    ChatInputController input;
    IMContact contact;

    /**
     * This is a hook for subclasses. The default reports push-to-talk as available only on devices
     * that declare a microphone.
     */
    protected ChatInputController createInput() {
        return new ChatInputController() {
            @Override
            protected boolean isPttAvailable() {
                return getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This may be null, and later calls see that null through getContact and getProfile.
        contact = findContact(getIntent().getStringExtra("contact_id"));
        FrameLayout root = new FrameLayout(this);
        setContentView(root);
        // The host and extras are set before onCreateView is called, so both are in place when the
        // view is built.
        input = createInput();
        input.setChatHost(this);
        input.initialExtras = getIntent().getExtras();
        // The bar fills the width and sits at the bottom of an otherwise empty frame.
        root.addView(input.onCreateView(getLayoutInflater(), root),
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    static IMContact findContact(String contactId) {
        // There are three null cases: no profiles component, no current profile, or no
        // "contact_id" extra. Only when all three are present is the profile asked for the
        // contact.
        ICQProfile profile = AppComponents.profiles == null ? null : AppComponents.profiles.getCurrentProfile();
        return profile == null || contactId == null ? null : profile.findContact(contactId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        input.onResume();
    }

    @Override
    protected void onPause() {
        // The controller is paused and destroyed before the activity is, which is the reverse of
        // onResume, where the activity resumes first.
        input.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        input.onDestroy();
        super.onDestroy();
    }

    @Override
    public ChatInputMode getInputMode() {
        return inputMode;
    }

    @Override
    public Activity getChatActivity() {
        return this;
    }

    @Override
    public Activity getHostActivity() {
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public IMContact getContact() {
        return contact;
    }

    /**
     * getProfile and getChatProfile both return the chat's contact, so typing status and the
     * active chat refer to the same contact here.
     */
    @Override
    public IMContact getProfile() {
        return contact;
    }

    @Override
    public IMContact getChatProfile() {
        return contact;
    }

    @Override
    public boolean isTypingStatusEnabled() {
        // When findContact gave null, typing status is off.
        return contact != null;
    }

    @Override
    public void beforeEmptySend() {
    }

    @Override
    public void afterEmptySend() {
    }

    @Override
    public void onMessageSent() {
    }
}
