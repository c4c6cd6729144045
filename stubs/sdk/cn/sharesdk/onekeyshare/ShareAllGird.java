// Stand-in for the share SDK's one-key share screen ShareAllGird (the real SDK can't be had
// here). There are no share platforms: it shows the title, text, image and link it is handed
// in its Intent extras ("title", "text", "imagePath", "url"), built in code.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;

public class ShareAllGird extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int pad = (int) (12 * getResources().getDisplayMetrics().density);

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(this);
        title.setTag("title");
        title.setTextSize(20);
        title.setText(intent.getStringExtra("title"));
        content.addView(title);

        TextView text = new TextView(this);
        text.setTag("text");
        text.setPadding(0, pad, 0, pad);
        text.setText(intent.getStringExtra("text"));
        content.addView(text);

        // The image is read from the file path; a missing or unreadable file shows no image.
        String imagePath = intent.getStringExtra("imagePath");
        Bitmap image = TextUtils.isEmpty(imagePath) || !new File(imagePath).isFile()
                ? null : BitmapFactory.decodeFile(imagePath);
        if (image != null) {
            ImageView imageView = new ImageView(this);
            imageView.setTag("image");
            imageView.setAdjustViewBounds(true);
            imageView.setImageBitmap(image);
            content.addView(imageView);
        }

        String url = intent.getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            TextView link = new TextView(this);
            link.setTag("url");
            link.setPadding(0, pad, 0, 0);
            link.setText(url);
            content.addView(link);
        }

        ScrollView scroll = new ScrollView(this);
        scroll.addView(content);
        setContentView(scroll);
    }
}
