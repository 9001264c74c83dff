/*
 * Full-screen image viewer: an ImageView built in code becomes the whole content, and the screen
 * title comes from the intent. Glide loads the image asynchronously and shows the app placeholder
 * until it arrives.
 */
package com.zalralor.devpackage;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalralor.helpers.Utils;

/**
 * Shows the image at extra thumbnail, titled by extra title.
 */
public class PhotoViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView image = new ImageView(this);
        setContentView(image);
        setTitle(getIntent().getStringExtra("title"));
        Glide.with(this).load(getIntent().getStringExtra("thumbnail")).placeholder(Utils.getPlaceholderId()).into(image);
    }
}
