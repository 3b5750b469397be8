/*
 * Shows a list of contact entries in a RecyclerView, with loading, empty and error panes laid over
 * it. onCreate binds the views, hooks the reload button and then builds the list: getContacts
 * fills contacts with one entry made in code, hands it to ContactUsAdapter and picks the pane from
 * whether the list is empty. The reload button and the ToView callback updateView both end in the
 * same adapter rebuild and manageState call, and both reuse contacts as getContacts last left it.
 */
package com.ixbeza.nikipoo.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.model.Contact;
import com.ixbeza.nikipoo.presenter.ToPresenter;
import com.ixbeza.nikipoo.presenter.ToView;
import com.ixbeza.nikipoo.ui.adapters.ContactUsAdapter;
import com.ixbeza.nikipoo.ui.custom.GeneralToolbar;

import java.util.ArrayList;

public class ContactUsActivity extends BaseActivity implements View.OnClickListener, ToView {

    public static final int STATE_LOADING = 0;
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_NO_ITEM = 2;
    public static final int STATE_ERROR = 3;

    private LinearLayout llLoading;
    private LinearLayout llNoItem;
    private LinearLayout llError;
    private Button btnReload;
    private RecyclerView recyclerView;
    /**
     * Replaced with a new list on each getContacts call; the adapter built in setAdapter is given
     * this list.
     */
    private ArrayList<Contact> contacts;
    private ToPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        setWidgetReferences();
        setWidgetListeners();
        setupActivity();
    }

    private void setWidgetReferences() {
        recyclerView = findViewById(R.id.rcvfcu);
        llLoading = findViewById(R.id.llLoading);
        llNoItem = findViewById(R.id.llNoItem);
        llError = findViewById(R.id.llError);
        btnReload = findViewById(R.id.btnReload);
    }

    private void setWidgetListeners() {
        btnReload.setOnClickListener(this);
    }

    private void setupActivity() {
        GeneralToolbar.manage(this, "تماس با ما");
        getContacts();
    }

    /**
     * Builds a fresh one-item list each time, so a reload never duplicates entries; with that one
     * item the empty check below always picks STATE_SUCCESS.
     */
    private void getContacts() {
        Contact contact = new Contact();
        contact.setId("1");
        contact.setTitle("پشتیبانی");
        contact.setPic("http://icons.iconarchive.com/icons/graphicloads/100-flat/256/email-2-icon.png");
        contact.setValue("support@mail.example");

        contacts = new ArrayList<>();
        contacts.add(contact);
        setAdapter();
        manageState(contacts.isEmpty() ? STATE_NO_ITEM : STATE_SUCCESS);
    }

    private void setAdapter() {
        // A new adapter and layout manager are set on every call, so the rows reflect whatever the
        // contacts field holds at that moment.
        recyclerView.setAdapter(new ContactUsAdapter(this, contacts));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Shows at most one of the three panes; STATE_LOADING leaves the empty pane as it was, and an
     * unknown value changes nothing.
     */
    private void manageState(int state) {

        if (state == STATE_LOADING) {
            llLoading.setVisibility(View.VISIBLE);
            llError.setVisibility(View.INVISIBLE);
        } else if (state == STATE_SUCCESS) {
            llLoading.setVisibility(View.INVISIBLE);
            llNoItem.setVisibility(View.INVISIBLE);
            llError.setVisibility(View.INVISIBLE);
        } else if (state == STATE_NO_ITEM) {
            llLoading.setVisibility(View.INVISIBLE);
            llNoItem.setVisibility(View.VISIBLE);
            llError.setVisibility(View.INVISIBLE);
        } else if (state == STATE_ERROR) {
            llLoading.setVisibility(View.INVISIBLE);
            llNoItem.setVisibility(View.INVISIBLE);
            llError.setVisibility(View.VISIBLE);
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

    @Override
    public void onClick(View view) {
        if (view == btnReload) {
            manageState(STATE_LOADING);
            getContacts();
        }
    }

    @Override
    public void updateView(int request, int response, Object... objects) {
        if (request == 1) {
            setAdapter();
            manageState(contacts.isEmpty() ? STATE_NO_ITEM : STATE_SUCCESS);

        } else if (request == 3) {
            manageState(STATE_ERROR);
        }
    }
}
