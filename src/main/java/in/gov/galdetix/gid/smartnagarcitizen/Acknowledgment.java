/*
 * Shows a static screen from the about layout under the acknowledgment title, with an Up arrow in
 * the action bar. Selecting any options item, the Up arrow included, finishes the activity and
 * returns to the previous screen.
 */
package in.gov.galdetix.gid.smartnagarcitizen;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

public class Acknowledgment extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle(getResources().getString(R.string.title_activity_acknowledgment));
        setupDrawer();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        this.finish();//finishing activity
        return super.onOptionsItemSelected(menuItem);
    }

    void setupDrawer() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

}
