/*
 * Shows the static help layout under the help title with an enabled Up button. Selecting any
 * options item, Up included, finishes the activity.
 */
package in.gov.galdetix.gid.smartnagarcitizen;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

public class HelpActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        setTitle(getResources().getString(R.string.title_activity_help));
        setupDrawer();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Because this finishes for every item ID, any menu entry on this screen also closes it.
        this.finish();
        return super.onOptionsItemSelected(menuItem);
    }

    void setupDrawer(){
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }



}
