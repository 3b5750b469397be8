/*
 * Displays a pushed message's title, text and image, taken from a serialized CloudMessage when the
 * "sender" extra is "dialog" or from a string map when it is "notification".
 */
package com.ixbeza.nikipoo.ui.activities;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.model.CloudMessage;
import com.ixbeza.nikipoo.ui.custom.GeneralToolbar;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

public class RawPageActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_raw_page);
        GeneralToolbar.manage(this, "پیام جدید");

        TextView tvTitle = findViewById(R.id.tvarpTitle);
        TextView tvMessage = findViewById(R.id.tvarpMessage);
        ImageView ivImage = findViewById(R.id.ivarpImage);

        // Any failure, such as a missing "sender" extra or payload, is printed and leaves the
        // views as the layout defines them; any other sender value shows nothing.
        try {
            if (getIntent().getStringExtra("sender").equals("dialog")) {
                CloudMessage message = (CloudMessage) getIntent().getSerializableExtra("cloudMessage");

                tvTitle.setText(message.getDisplayTitle());
                tvMessage.setText(message.getFullText());
                Picasso.get().load(message.getDisplayImage()).into(ivImage);
            } else if (getIntent().getStringExtra("sender").equals("notification")) {
                // The map is read by the keys display_title, full_text and display_image, and
                // Picasso loads the image into ivImage asynchronously.
                HashMap<String, String> messageMap = (HashMap<String, String>) getIntent().getSerializableExtra("map");

                tvTitle.setText(messageMap.get("display_title"));
                tvMessage.setText(messageMap.get("full_text"));
                Picasso.get().load(messageMap.get("display_image")).into(ivImage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
