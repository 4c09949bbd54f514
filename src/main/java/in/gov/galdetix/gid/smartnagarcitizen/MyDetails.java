/*
 * Shows the logged-in user's name, email, mobile and submission count, read from the "LoginPrefs"
 * shared preferences. onCreate opens those preferences before initialiseView, because
 * initialiseView reads them at once. The logout handler marks the user as logged out, blanks the
 * fields and returns to HomeActivity. Any options-menu selection, including the up arrow that
 * setupDrawer enables, closes the screen.
 */
package in.gov.galdetix.gid.smartnagarcitizen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class MyDetails extends AppCompatActivity {

    ActionBarDrawerToggle mDrawerToggle;
    TextView tvName,tvEmail,tvMobile,tvTotal;
    Button logoutButton;
    SharedPreferences.Editor editor;
    SharedPreferences prefs;

    void initialiseView(){
        setTitle(getResources().getString(R.string.title_activity_my_account));
        tvName = findViewById(R.id.tvName);
        tvName.setText(prefs.getString("UserName","Invalid User"));

        tvEmail = findViewById(R.id.tvEmail);
        tvEmail.setText(prefs.getString("UserEmail","Invalid Email"));

        tvMobile = findViewById(R.id.tvMobile);
        tvMobile.setText(prefs.getString("UserMobile","Invalid Mobile"));

        tvTotal = findViewById(R.id.tvTotal);
        // The int is turned into a String because setText(int) would treat the number as a
        // resource id.
        tvTotal.setText(Integer.valueOf(prefs.getInt("TotalSubmission",0)).toString());

        logoutButton = findViewById(R.id.logoutButton);
        // The button starts hidden, so its handler runs only after something makes it visible.
        logoutButton.setVisibility(View.INVISIBLE);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mark the user as logged out and clear the shown details
                editor = prefs.edit();
                // Only the login flag changes; the stored name, email and mobile remain, and apply
                // writes them asynchronously.
                editor.putBoolean("LoginKey",false);
                editor.apply();
                tvEmail.setText("");
                tvName.setText("");
                tvMobile.setText("");
                tvTotal.setText("");
                Toast.makeText(MyDetails.this,getResources().getString(R.string.toast_logging_out),Toast.LENGTH_LONG).show();
                // CLEAR_TOP removes activities stacked above an existing HomeActivity, and finish
                // removes this one.
                startActivity(new Intent(MyDetails.this,HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_details);
        prefs =  getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
        initialiseView();
        setupDrawer();
    }

    /**
     * Every item finishes the activity before the default handling runs.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i("MY ","onOptionsItemSelected");
        finish();

        return super.onOptionsItemSelected(item);
    }

    void setupDrawer(){
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

}
