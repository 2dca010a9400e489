/*
 * Incoming call activity showing the caller and two buttons. Accept answers through App.getVoip()
 * and opens the call screen; decline drops all calls; either way this screen finishes.
 */
package ru.pelraro.instantmessanger.flat.voip;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.IntentHelper;
import ru.pelraro.instantmessanger.R;
import ru.pelraro.voip.VoipCall;
import ru.pelraro.voip.VoipUi;

/**
 * The incoming call screen: who calls, accept or decline. Accepting opens the call screen.
 */
public class IncomingCallBaseActivity extends Activity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.incoming_call);
        VoipCall call = App.getVoip().getCall();
        ((TextView) findViewById(R.id.incall_name)).setText(call != null ? call.getContact().getName() : getIntent().getStringExtra("contact_id"));
        findViewById(R.id.incall_accept).setOnClickListener(this);
        findViewById(R.id.incall_decline).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.incall_accept) {
            // Video is answered only when the intent carries EXTRA_VIDEO as true; a missing extra
            // answers with audio only.
            App.getVoip().acceptCall(getIntent().getBooleanExtra(IntentHelper.EXTRA_VIDEO, false));
            VoipUi.openCall();
        } else {
            // Any click that is not accept counts as decline and drops every call.
            App.getVoip().dropAllCalls();
        }
        // Finishing after both branches keeps the incoming screen from lingering beneath the call
        // screen.
        finish();
    }
}
