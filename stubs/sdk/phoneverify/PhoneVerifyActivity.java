// A plain stand-in for the sign-in service's phone verification (not the real service): it returns the number typed into it.
package phoneverify;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Asks for a phone number. "Verify" returns RESULT_OK with the number in EXTRA_PHONE_NUMBER;
 * back returns RESULT_CANCELED without data.
 */
public class PhoneVerifyActivity extends Activity {

    public static final String EXTRA_PHONE_NUMBER = "phone_number";

    protected EditText numberEdit;
    protected Button verifyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(this);
        title.setText("Enter your phone number with its country code");
        root.addView(title);

        numberEdit = new EditText(this);
        numberEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        numberEdit.setHint("+91 98765 43210");
        root.addView(numberEdit);

        verifyButton = new Button(this);
        verifyButton.setText("Verify");
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onVerify();
            }
        });
        root.addView(verifyButton);

        setContentView(root);
        setResult(RESULT_CANCELED);
    }

    protected void onVerify() {
        Intent data = new Intent();
        data.putExtra(EXTRA_PHONE_NUMBER, numberEdit.getText().toString().trim());
        setResult(RESULT_OK, data);
        finish();
    }

    public EditText getNumberEdit() {
        return numberEdit;
    }

    public Button getVerifyButton() {
        return verifyButton;
    }
}
