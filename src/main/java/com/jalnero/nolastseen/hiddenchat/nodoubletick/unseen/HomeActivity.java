/*
 * Lists one row per stored conversation and opens the chat screen for a tapped row. The list field
 * is shared with MainAdapter, so loadList refills it in place and then notifies the adapter.
 * loadList runs on create, after a row delete and on each local "Msg" broadcast. onResume and
 * onPause record in SharedPref whether this screen is in front, and the menu's checkable item
 * stores the bubble setting there.
 */
package com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen.adapters.MainAdapter;
import com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen.database.Repository;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversation list. It reloads on every local "Msg" broadcast, and its menu switches the
 * bubble on and off.
 */
public class HomeActivity extends AppCompatActivity implements MainAdapter.OnItemClick {

    /**
     * This is the same object the adapter renders, so replacing it instead of refilling it would
     * leave the adapter showing the old list.
     */
    private List<Model> list = new ArrayList<>();
    private MainAdapter adapter;
    private SharedPref sharedPref;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadList();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        // Opens the database before loadList and before any later screen reads from it.
        Repository.INSTANCE.init(this);
        sharedPref = new SharedPref(this);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MainAdapter(this, list, this);
        recyclerView.setAdapter(adapter);
        loadList();
        // Registered after the first load, so a broadcast cannot arrive before the adapter exists;
        // onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("Msg"));
    }

    private void loadList() {
        // Emptying first keeps a reload from duplicating rows: with three conversations plus one
        // new one, the list holds four, not seven.
        adapter.clearList();
        list.addAll(Repository.INSTANCE.getConversations());
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sharedPref.setAppLaunch(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sharedPref.setAppLaunch(false);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onItemClicked(int position) {
        Model model = list.get(position);
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("name", model.getName());
        intent.putExtra("pack", model.getPack());
        startActivity(intent);
    }

    @Override
    public void OnItemDeleteClicked(int position) {
        Model model = list.get(position);
        // Removes every row with that name and pack, then reloads so the row disappears.
        Repository.INSTANCE.deleteConversation(model.getName(), model.getPack());
        loadList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        menu.findItem(R.id.bubble).setChecked(sharedPref.getBubble());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.bubble) {
            // The checked state is flipped first and then stored, so the saved value is the new
            // state.
            item.setChecked(!item.isChecked());
            sharedPref.setBubble(item.isChecked());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
