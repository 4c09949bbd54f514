/*
 * Shows one image with its timestamp, both taken from the launching intent's "ImagePath" and
 * "ImageTime" extras. The menu is inflated from menu_image_preview, and every item falls through
 * to the default handling.
 */
package in.gov.galdetix.gid.smartnagarcitizen;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

public class ImagePreview extends AppCompatActivity {
    ImageView imageView;
    TextView tvDate;
    ImageNode imageNode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        initialiseView();
    }
    void initialiseView() {
        // getExtras() is null when the intent carries no extras, so launching without them throws
        // at the first getString.
        Bundle bundle = getIntent().getExtras();
        tvDate = findViewById(R.id.dateView);
        tvDate.setText(bundle.getString("ImageTime"));
        imageView = findViewById(R.id.imagePreview);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 3;
        // decodeFile returns null when the path is missing or cannot be decoded, which leaves the
        // view empty.
        Bitmap bitmapImage = BitmapFactory.decodeFile(bundle.getString("ImagePath"));
        imageView.setImageBitmap(bitmapImage);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_image_preview, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }
}
