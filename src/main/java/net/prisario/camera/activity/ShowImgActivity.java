/*
 * Displays one bitmap in an ImageView, taken from the shared BitmapCache when present and
 * otherwise decoded from the file whose path came in the intent.
 */
package net.prisario.camera.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.camera.black.kilo.R;

import net.prisario.core.camera.BitmapCache;

/**
 * Shows the picture just taken: the bitmap from BitmapCache "bitmap", else its file.
 */
public class ShowImgActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_img);
        // BitmapCache keeps an entry until it is replaced, so whatever was last put under "bitmap"
        // is shown ahead of the file.
        Bitmap bitmap = BitmapCache.get("bitmap");
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("filePath"));
        }
        ((ImageView) findViewById(R.id.iv_show_img)).setImageBitmap(bitmap);
    }
}
