/*
 * Lists Contact rows that each show a title, a value and a round icon, and opens the matching app
 * when a row is tapped. Binding fills the texts and icon from the item at its position. The click
 * handler reads the adapter's items and activity directly, and it chooses a Utils launcher by
 * comparing the row's trimmed title against fixed titles. No listener is involved: taps are
 * handled entirely inside the adapter.
 */
package com.ixbeza.nikipoo.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.model.Contact;
import com.ixbeza.nikipoo.utils.CircleTransform;
import com.ixbeza.nikipoo.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ContactUsAdapter extends RecyclerView.Adapter<ContactUsAdapter.CategoryViewHolder> {

    /**
     * Read both during binding and at tap time, so a change to this list affects what a later tap
     * opens.
     */
    private ArrayList<Contact> items;
    private Activity activity;
    private LayoutInflater inflater;

    public ContactUsAdapter(AppCompatActivity activity, ArrayList<Contact> items) {
        this.activity = activity;
        this.items = items;
        // The activity is kept for the inflater and as the context passed to every Utils launcher
        // on tap.
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Unlike the other cells, these keep the sizes from the layout file; nothing is resized
        // here.
        FrameLayout view = (FrameLayout) inflater.inflate(R.layout.item_contact, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        Contact model = items.get(position);

        holder.tvTitle.setText(model.getTitle());
        holder.tvValue.setText(model.getValue());
        if (model.getPic() != null && !model.getPic().isEmpty()) {
            // The icon goes through CircleTransform before display. A null or empty pic makes no
            // request and clears the row's earlier icon.
            Picasso.get().load(model.getPic()).transform(new CircleTransform()).into(holder.ivIcon);
        } else {
            Picasso.get().cancelRequest(holder.ivIcon);
            holder.ivIcon.setImageDrawable(null);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // One view type, so any row holder can be reused for any contact.
        return 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        /**
         * Title is the label that picks the launcher on tap; value is the text handed to that
         * launcher.
         */
        public TextView tvTitle, tvValue;
        public ImageView ivIcon;

        public CategoryViewHolder(View v) {
            super(v);
            tvTitle = v.findViewById(R.id.tvicTitle);
            tvValue = v.findViewById(R.id.tvicValue);
            ivIcon = v.findViewById(R.id.ivicIcon);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The model is looked up at click time, so the row acts on whatever item is
                    // now at that position. A tap while the list is being laid out, when the row
                    // has no position, does nothing.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    Contact model = items.get(getAdapterPosition());
                    // The contact's title decides which app opens its value
                    if (model.getTitle().trim().equals("تلفن")) {
                        Utils.launchTelephone(activity, model.getValue());
                    } else if (model.getTitle().trim().equals("اینستاگرام")) {
                        Utils.launchInstagram(activity, model.getValue());
                    } else if (model.getTitle().trim().equals("تلگرام")) {
                        Utils.launchTelegram(activity, model.getValue());
                    } else if (model.getTitle().trim().equals("آدرس ایمیل") || model.getTitle().trim().equals("پشتیبانی")) {
                        Utils.launchEmail(activity, model.getValue());
                    } else {
                        // A title matching none of the fixed ones passes its value to
                        // Utils.launchActionView.
                        Utils.launchActionView(activity, model.getValue());
                    }
                }
            });
        }
    }
}
