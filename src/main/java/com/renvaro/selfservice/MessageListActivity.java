package com.renvaro.selfservice;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import com.renvaro.business.messaging.Message;
import com.renvaro.business.messaging.MessageManager;
import com.renvaro.selfservice.centralbeds.R;

/**
 * The user's messages, newest first; a message is opened by a tap and deleted from its context menu.
 */
public class MessageListActivity extends ListActivity {

    private View contextView;

    @Override
    protected void onResume() {
        super.onResume();
        setListAdapter(new MessageListAdapter(this, MessageManager.Instance.getMessages()));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        contextView = view;
        menu.add(R.string.message_delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = getListView().getPositionForView(contextView);
        Message message = (Message) getListAdapter().getItem(position);
        MessageManager.Instance.deleteMessage(message.getUuid());
        onResume();
        return true;
    }
}
