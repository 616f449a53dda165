/*
 * Shows the stored messages of the conversation named by the "name" and "pack" extras that
 * HomeActivity puts in its intent. Marked messages can be deleted from the menu.
 */
package com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen.adapters.ChatAdapter;
import com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen.database.Repository;

/**
 * One conversation, oldest message first, opened with its "name" and "pack". The Delete action
 * removes the marked messages.
 */
public class ChatActivity extends AppCompatActivity {

    private ChatAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        String name = getIntent().getStringExtra("name");
        setTitle(name);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // getMessages needs both extras, because a conversation is keyed by name and pack
        // together, and it returns rows oldest first. Repository must already be initialised, as
        // HomeActivity does in its onCreate.
        adapter = new ChatAdapter(this, Repository.INSTANCE.getMessages(name, getIntent().getStringExtra("pack")));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_chat, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.delete) {
            // Marked rows leave both the screen and the table; the chat test expects both to be
            // empty afterwards.
            adapter.delete();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
