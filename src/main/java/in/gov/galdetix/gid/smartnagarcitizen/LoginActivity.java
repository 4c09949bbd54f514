package in.gov.galdetix.gid.smartnagarcitizen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

/**
 * Signs the citizen in: name, email, mobile and city are stored in LoginPrefs, with the
 * city's server base URL as userCityURL, and LoginKey marks the user as signed in.
 */
public class LoginActivity extends AppCompatActivity {

    EditText etName, etEmail, etMobile;
    Spinner spinnerCity;
    Button signInButton;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle(getResources().getString(R.string.title_activity_login));
        prefs = getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
        initialiseView();
    }

    void initialiseView() {
        etName = findViewById(R.id.etName);
        etEmail = findViewById(R.id.etEmail);
        etMobile = findViewById(R.id.etMobile);
        spinnerCity = findViewById(R.id.spinnerCity);
        signInButton = findViewById(R.id.signInButton);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = etName.getText().toString().trim();
                String email = etEmail.getText().toString().trim();
                String mobile = etMobile.getText().toString().trim();
                // Nothing is stored while a field is empty.
                if (name.isEmpty() || email.isEmpty() || mobile.isEmpty()) {
                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.toast_fill_all_fields), Toast.LENGTH_LONG).show();
                    return;
                }
                // The city's base URL stands at the same position as the city in its array.
                int city = spinnerCity.getSelectedItemPosition();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("UserName", name);
                editor.putString("UserEmail", email);
                editor.putString("UserMobile", mobile);
                editor.putString("userCity", getResources().getStringArray(R.array.cities)[city]);
                editor.putString("userCityURL", getResources().getStringArray(R.array.city_urls)[city]);
                editor.putBoolean("LoginKey", true);
                editor.apply();
                startActivity(new Intent(LoginActivity.this, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            }
        });
    }
}
