/*
 * Launcher activity that shows the app's name as a centred text. On first creation it reads the
 * integer "start for" extra and starts CallActivity_ or IncallActivity_ on top of itself.
 */
package ru.pelraro.instantmessanger.flat.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import ru.pelraro.instantmessanger.R;
import ru.pelraro.instantmessanger.flat.voip.CallActivity_;
import ru.pelraro.instantmessanger.flat.voip.IncallActivity_;

/**
 * The launcher: hosts the main screen (not in this tree, so a plain screen with the app's name) and
 * opens the call screens asked for with the "start for" extra (2 call, 3 incoming call).
 */
public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(R.string.app_name);
        title.setGravity(Gravity.CENTER);
        setContentView(title);
        // Skipped on recreation, such as a rotation, so a call screen is not opened twice for the
        // same intent.
        if (savedInstanceState == null) {
            // A missing extra reads as 0, which, like any value other than 2 or 3, opens nothing.
            switch (getIntent().getIntExtra("start for", 0)) {
                case 2:
                    // The builder's public intent field is passed as it is, without extra flags.
                    startActivity(CallActivity_.intent(this).intent);
                    break;
                case 3:
                    startActivity(IncallActivity_.intent(this).intent);
                    break;
            }
        }
    }
}
